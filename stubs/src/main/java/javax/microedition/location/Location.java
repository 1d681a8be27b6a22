/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls. See LocationProvider.
 */
package javax.microedition.location;

/** One fix: coordinates in degrees, course in degrees (NaN if unknown), speed in m/s. */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final float course;
    private final float speed;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, float course, float speed, long timestamp) {
        this.coordinates = coordinates;
        this.course = course;
        this.speed = speed;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getCourse() {
        return course;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
