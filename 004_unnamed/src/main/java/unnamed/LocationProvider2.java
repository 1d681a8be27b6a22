/*
 * Keeps one shared position source for the app. getInstance tries to build GpsSensor by reflection
 * and falls back to this base class when that fails. updateLocation stores the newest fix with its
 * arrival time, and hasRecentFix measures that age against fixTimeoutMillis. setActive switches
 * the state, calls the onStateChange hook that a subclass can override to drive a receiver, drops
 * the fix when switching off, and then broadcasts the change. notifyListeners works on a snapshot
 * of the listener Vector, so listeners can register, or fail, during a broadcast without
 * disturbing the others.
 */
package unnamed;

import java.util.Vector;

/**
 * The position source of the app, a singleton. Where the phone has a location API, the instance
 * is a GpsSensor, loaded by name; otherwise it is this base, which Bluetooth GPS receivers feed
 * through NmeaParser. Listeners get "GPS location update event" (the TrackPoint, or null when the
 * fix is lost), "GPS activated event" and "GPS deactivated event" as the event's last argument.
 */
public class LocationProvider2 {
    /** A fix older than this is no longer recent. */
    public static long fixTimeoutMillis = 30000L;
    /**
     * Created lazily under the class lock in getInstance and never reassigned afterwards, so the
     * first outcome holds for the rest of the run.
     */
    private static LocationProvider2 instance;

    private final Vector listeners = new Vector();
    private TrackPoint lastFix;
    private long lastFixTime;
    private boolean active;

    public static synchronized LocationProvider2 getInstance() {
        if (instance == null) {
            try {
                // Catching Throwable covers linkage errors such as NoClassDefFoundError as well as
                // ClassNotFoundException and the instantiation exceptions.
                instance = (LocationProvider2) Class.forName("unnamed.GpsSensor").newInstance();
            } catch (Throwable e) {
                // No location API or no receiver: Bluetooth GPS devices feed the base.
                instance = new LocationProvider2();
            }
        }
        return instance;
    }

    public final void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    /** Stops the updates at shutdown. */
    public final void stop() {
        setActive(false);
        listeners.removeAllElements();
    }

    /** True when the fixes come from the phone's own receiver. */
    public boolean isSimulated() {
        return false;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean on) {
        // A call with the current state does nothing, so the hook and the listeners only ever see
        // real transitions.
        if (active == on) {
            return;
        }
        active = on;
        onStateChange(on);
        if (!on) {
            // Cleared after the hook has run, so hasRecentFix is false from now until the next
            // updateLocation.
            lastFix = null;
        }
        notifyListeners(on ? "GPS activated event" : "GPS deactivated event", null);
    }

    public final boolean hasRecentFix() {
        // Example with the default 30000 ms: a fix stored 29999 ms ago counts as recent, and one
        // stored 30000 ms ago does not.
        return lastFix != null && System.currentTimeMillis() - lastFixTime < fixTimeoutMillis;
    }

    public final TrackPoint getLastFix() {
        return lastFix;
    }

    /** Takes a new fix, or null when the fix is lost, and tells the listeners. */
    public final void updateLocation(TrackPoint fix) {
        lastFix = fix;
        // The time is stamped even for a null fix, but hasRecentFix still answers false because
        // lastFix is null.
        lastFixTime = System.currentTimeMillis();
        notifyListeners("GPS location update event", fix);
    }

    /** Starts or stops the receiver. */
    protected void onStateChange(boolean enabled) {
    }

    private void notifyListeners(Object event, Object param) {
        Object[] copy;
        // The copy is taken under the Vector's own lock and the loop runs outside it, so a
        // listener that calls addListener or stop does not change the array being walked.
        synchronized (listeners) {
            copy = new Object[listeners.size()];
            listeners.copyInto(copy);
        }
        for (int i = 0; i < copy.length; i++) {
            try {
                ((Listener) copy[i]).event(event, this, null, param);
            } catch (Throwable t) {
                // A failing listener is logged and skipped, and the remaining listeners are still
                // notified.
                Logger.logError("GPS listener", t);
            }
        }
    }
}
