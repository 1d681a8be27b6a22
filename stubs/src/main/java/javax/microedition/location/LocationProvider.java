/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls, plus the device side: the receiver moves along
 * a track (standin.gps.Track) given by the system property "location.track" (the points) or
 * "location.fixes" (a file of them), at "location.speed" m/s or one point per interval, and reports
 * where it is once per interval (1 s by default), staying at the last point; a point "-" is a lost
 * fix. Without a track it reports itself temporarily unavailable. With "location.gps" set to "off"
 * the phone has no receiver and getInstance fails.
 */
package javax.microedition.location;

import standin.gps.Track;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;

    private LocationListener listener;
    private Thread worker;

    private LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        if ("off".equals(System.getProperty("location.gps"))) {
            throw new LocationException("no location receiver");
        }
        return new LocationProvider();
    }

    /** Interval in seconds, -1 for the default; timeout and maximum age are not used. */
    public void setLocationListener(LocationListener l, int interval, int timeout, int maxAge) {
        // Any interval of 0 or below gets fixes every second here, where in JSR-179 an interval of
        // 0 asks for provider state changes only and one below -1 is refused with
        // IllegalArgumentException.
        final long period = interval > 0 ? interval * 1000L : 1000L;
        synchronized (this) {
            listener = l;
            worker = null;
            if (l == null) {
                return;
            }
            final Thread me = new Thread() {
                public void run() {
                    feed(this, period);
                }
            };
            worker = me;
            me.setDaemon(true);
            me.start();
        }
    }

    private void feed(Thread me, long period) {
        Track track = Track.fromSystemProperties(period);
        if (track.isEmpty()) {
            send(me, null, TEMPORARILY_UNAVAILABLE);
            return;
        }
        long start = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            double[] p = track.at(now - start);
            Location fix = p == null ? new Location(null, Float.NaN, Float.NaN, now)
                    : new Location(new QualifiedCoordinates(p[0], p[1], Float.NaN, 10, Float.NaN),
                            (float) p[2], (float) p[3], now);
            if (!send(me, fix, AVAILABLE)) {
                return;
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Hands one fix (or a state change when fix is null) to the listener while me is current. */
    private boolean send(Thread me, Location fix, int state) {
        LocationListener l;
        synchronized (this) {
            if (worker != me) {
                return false;
            }
            l = listener;
        }
        if (fix != null) {
            l.locationUpdated(this, fix);
        } else {
            l.providerStateChanged(this, state);
        }
        return true;
    }
}
