/*
 * Immutable position fix holding accuracy, heading and timestamp, plus raw coordinates. The public
 * constructor sets the raw coordinates equal to the given ones, while the package constructor lets
 * them differ.
 */
package unnamed;

public final class TrackPoint {
    final double rawLatitude;
    final double rawLongitude;
    final public double latitude;
    final public double longitude;
    final public int accuracy;
    final public float heading;
    final public long timestamp;

    public TrackPoint(double d, double d2, int n, float f, long l) {
    this(d, d2, n, f, d, d2, l);
    }

    TrackPoint(double d, double d2, int n, float f, double d3, double d4, long l) {
    this.latitude = d;
    this.longitude = d2;
    this.accuracy = n;
    this.heading = f;
    this.rawLatitude = d3;
    this.rawLongitude = d4;
    this.timestamp = l;
    }

    /**
     * Formats as latitude,longitude : accuracy : heading, for example 59.5,18.0 : 10 : 90.0; the
     * raw values and the timestamp are left out.
     */
    final public String toString() {
	StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(this.latitude);
    stringBuffer.append(",");
    stringBuffer.append(this.longitude);
    stringBuffer.append(" : ");
    stringBuffer.append(this.accuracy);
    stringBuffer.append(" : ");
    stringBuffer.append(this.heading);
	return stringBuffer.toString();
    }
}
