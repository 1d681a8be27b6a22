/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls, plus the device side: the receiver reads its
 * fixes from a text file named by the system property "location.fixes", one fix a line,
 * "latitude longitude [course speed]" in degrees, degrees and m/s; a line "-" is a lost fix. It
 * sends the lines to the listener one per interval (1 s by default) and then keeps the last one.
 * With "location.gps" set to "off" the phone has no receiver and getInstance fails.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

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
        Vector fixes = readFixes(System.getProperty("location.fixes"));
        if (fixes.isEmpty()) {
            send(me, null, TEMPORARILY_UNAVAILABLE);
            return;
        }
        for (int i = 0; i < fixes.size(); i++) {
            if (!send(me, (Location) fixes.elementAt(i), AVAILABLE)) {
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

    private static Vector readFixes(String file) {
        Vector fixes = new Vector();
        if (file == null) {
            return fixes;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    String[] f = line.trim().split("[\\s,]+");
                    if (f.length == 1 && f[0].equals("-")) {
                        fixes.addElement(new Location(null, Float.NaN, Float.NaN, System.currentTimeMillis()));
                    } else if (f.length >= 2) {
                        float course = f.length > 2 ? Float.parseFloat(f[2]) : Float.NaN;
                        float speed = f.length > 3 ? Float.parseFloat(f[3]) : Float.NaN;
                        fixes.addElement(new Location(new QualifiedCoordinates(Double.parseDouble(f[0]),
                                Double.parseDouble(f[1]), Float.NaN, 10, Float.NaN), course, speed,
                                System.currentTimeMillis()));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            System.err.println("location stand-in: " + e);
        }
        return fixes;
    }
}
