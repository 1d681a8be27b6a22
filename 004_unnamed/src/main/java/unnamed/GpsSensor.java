/*
 * Feeds positions from the platform's default location provider into the LocationProvider2 base
 * through updateLocation. Enabling registers this object as the provider's listener, and disabling
 * removes it. Each valid fix becomes a TrackPoint, while an invalid fix or a provider state other
 * than AVAILABLE clears the position with null.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class GpsSensor extends LocationProvider2 implements LocationListener {
    private final LocationProvider provider;

    public GpsSensor() {
        try {
            // A null criteria asks JSR-179 for a default provider; a LocationException is rethrown
            // unchecked, keeping only its message.
            provider = LocationProvider.getInstance(null);
        } catch (LocationException lx) {
            throw new RuntimeException(lx.getMessage());
        }
    }

    public final boolean isSimulated() {
        return (true);
    }

    protected final void onStateChange(boolean enabled) {
        try {
            // The three -1 values request the provider's default interval, timeout and maximum
            // age; passing null as the listener stops updates.
            provider.setLocationListener(enabled ? this : null, -1, -1, -1);
            if (enabled) { ReportLogger.report("activating gps", null,null); }
        } catch (SecurityException ex) {
            // ignore missing permissions
        }
    }

    public void locationUpdated(LocationProvider provider, Location location) {
        try {
            if (!location.isValid()) {
                updateLocation((TrackPoint) null);
                return;
            }
            Coordinates coords = location.getQualifiedCoordinates();
            double lng = coords.getLongitude();
            double lat = coords.getLatitude();
            // Casting NaN, which getCourse gives when the course is unknown, yields 0 in Java;
            // other courses are truncated to whole degrees.
            int heading = (int) location.getCourse();
            float speed = location.getSpeed();
            TrackPoint p = new TrackPoint(lng, lat, heading, speed, location.getTimestamp());
            updateLocation(p);
            
        } catch (Throwable t) {
            // Every failure is logged and swallowed, so it does not escape into the provider's
            // callback.
            Logger.logError("GPS error", t);
        }
    }

    public void providerStateChanged(LocationProvider provider, int state) {
        try {
            if (state != LocationProvider.AVAILABLE) {
                // receiver is not available, reset location
                updateLocation((TrackPoint) null);
            }
        } catch (Throwable t) {
            Logger.logError("GPS error", t);
        }
    }
}
