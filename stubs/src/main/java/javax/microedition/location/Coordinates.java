/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls. See LocationProvider.
 */
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;

    /**
     * Altitude is dropped and no range check is made, where the JSR-179 constructor refuses an
     * out-of-range latitude or longitude with IllegalArgumentException.
     */
    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
