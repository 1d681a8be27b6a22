/*
 * Stand-in device data (not part of any program): the path that a stand-in GPS receiver moves along,
 * used by the phone's GPS (the JSR-179 stand-in, javax.microedition.location.LocationProvider) and by
 * the Bluetooth GPS receiver (standin.gps.BluetoothGps). A track is text: points separated by new
 * lines or ';', each "latitude longitude [course speed]" (degrees, degrees, degrees, m/s; blanks or
 * commas between), or "-" for a moment without a fix. With a speed (m/s, > 0) the receiver moves
 * along the points at that speed, course from the way it goes; without one it is at one point per
 * period, in turn. After the last point it stays there.
 */
package standin.gps;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Track {
    /** Metres per degree of latitude. */
    private static final double METRES_PER_DEGREE = 111320.0;

    /** One point: latitude, longitude, course and speed (NaN when not given); null for "-". */
    private final List<double[]> points = new ArrayList<double[]>();
    private final double speed;
    private final long period;

    public Track(String text, double speed, long periodMillis) {
        for (String line : text.split("[;\\r\\n]+")) {
            String[] f = line.trim().split("[\\s,]+");
            if (f.length == 1 && f[0].equals("-")) {
                points.add(null);
            } else if (f.length >= 2) {
                points.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        f.length > 2 ? Double.parseDouble(f[2]) : Double.NaN,
                        f.length > 3 ? Double.parseDouble(f[3]) : Double.NaN });
            }
        }
        this.speed = speed;
        this.period = periodMillis;
    }

    /**
     * The track named by the system properties: "location.track" (the points themselves), else the
     * file "location.fixes"; the speed from "location.speed". An empty track when neither is set.
     */
    public static Track fromSystemProperties(long periodMillis) {
        String spec = System.getProperty("location.track");
        if (spec == null && System.getProperty("location.fixes") != null) {
            spec = "@" + System.getProperty("location.fixes");
        }
        return parse(spec, Double.parseDouble(System.getProperty("location.speed", "0")), periodMillis);
    }

    /** spec: the points, or "@file" (also a plain path of an existing file); null: no points. */
    public static Track parse(String spec, double speed, long periodMillis) {
        String text = "";
        try {
            if (spec != null && spec.startsWith("@")) {
                text = new String(Files.readAllBytes(new File(spec.substring(1)).toPath()), StandardCharsets.UTF_8);
            } else if (spec != null && new File(spec).isFile()) {
                text = new String(Files.readAllBytes(new File(spec).toPath()), StandardCharsets.UTF_8);
            } else if (spec != null) {
                text = spec;
            }
        } catch (Exception e) {
            System.err.println("GPS track: " + e);
        }
        return new Track(text, speed, periodMillis);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /**
     * Where the receiver is the given time after it started: {latitude, longitude, course, speed}
     * (course and speed NaN when unknown), or null when it has no fix then.
     */
    public double[] at(long millis) {
        if (points.isEmpty()) {
            return null;
        }
        // Only without a speed are a point's own course and speed columns used; when moving they
        // are ignored and worked out from the legs.
        if (speed <= 0) {
            double[] p = points.get((int) Math.min(millis / period, points.size() - 1));
            return p == null ? null : p.clone();
        }
        double left = speed * millis / 1000.0;
        double[] from = null;
        for (double[] to : points) {
            if (to == null) {
                continue; // moving along the points, a lost fix has no place
            }
            if (from != null) {
                double dy = (to[0] - from[0]) * METRES_PER_DEGREE;
                // Legs are measured on a flat map (111320 m per degree, longitude scaled by the
                // cosine of the leg's start latitude), not along the great circle a receiver's
                // positions follow.
                double dx = (to[1] - from[1]) * METRES_PER_DEGREE * Math.cos(Math.toRadians(from[0]));
                double length = Math.sqrt(dx * dx + dy * dy);
                double course = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
                if (left < length) {
                    double f = left / length;
                    return new double[] { from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f,
                            course, speed };
                }
                left -= length;
                from = new double[] { to[0], to[1], course, 0 };
            } else {
                from = new double[] { to[0], to[1], Double.NaN, 0 };
            }
        }
        return from;
    }
}
