package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Geometry {

    public String baseUrl;
    private String scheme; // added as the scheme parameter of query strings
    double epsilon;


    public Geometry(String url, String schemaIdentifier) {
        // Guarantees a trailing slash.
        this.baseUrl = (url.endsWith("/")) ? url : (new StringBuffer(url).append('/')).toString();
        this.scheme = schemaIdentifier;
        this.epsilon = 1.e-5;
    }

    public final String toQueryString(Hashtable urlParams) {
        StringBuffer url = new StringBuffer();
        boolean first = true;
        // Order follows Hashtable enumeration, which is unspecified. Values are url-encoded; keys
        // are not.
        for (Enumeration e=urlParams.keys(); e.hasMoreElements();) {
            if (first) { first = false; }
            else { url.append('&'); }

            String key = (String)e.nextElement();
            String val = urlParams.get(key).toString();
            url.append(key).append('=').append(PathPoint.urlEncode(val));
        }
        // Added only when the caller gave no "scheme" key.
        if ((!urlParams.containsKey("scheme")) && this.scheme != null) {
            if (!first) url.append('&'); // if processed parameters
            url.append("scheme=").append(PathPoint.urlEncode(this.scheme));
        }
        return url.toString();
    }

    private Geometry() {
    }

    /**
     * Returns the square of the euclidean distance from the point (x,y) to its projection on the line through
     * (x0,y0) and (x1,y1).
     * 
     * @param x the first coordinate of the point
     * @param y the second coordinate of the point
     * @param x0 the first coordinate of the first point of the segment
     * @param y0 the second coordinate of the first point of the segment
     * @param x1 the first coordinate of the second point of the segment
     * @param y1 the second coordinate of the second point of the segment
     * @return the squared Euclidean distance
     */
    public static int squaredDistanceToSegment(int x, int y, int x0, int y0, int x1, int y1) {
        int c = x1-x0;
        int d = y1-y0;
        int a = (x-x0)*c+(y-y0)*d;
        int t;
        // When both segment points coincide, the result is the squared distance to (x0,y0).
        if ((t=c*c+d*d) != 0) {
            // a and t are halved together, so a/t stays roughly unchanged.
            while (Math.abs(a) > 36863) {
                a /= 2;    // scale down to keep the products below from overflowing
                if (Math.abs(t) > 2) {
                    // keep the divisor from reaching zero
                    t /= 2;
                }
            }
            // (c*a)/t is computed left to right, truncating toward zero.
            x0+=c*a/t;
            y0+=d*a/t;  // projection of the point on the line
        }
        int p=(x-x0);
        int q=(y-y0);
        return p*p+q*q;
    }


    /**
     * Tests whether two axis-aligned rectangles intersect.
     */
    public static boolean rectsIntersect(int xMin0, int yMin0, int xMax0, int yMax0, int xMin1, int yMin1, int xMax1, int yMax1) {
        // Touching edges count as intersecting.
        return !(xMin0 > xMax1 || xMax0 < xMin1 || yMin0 > yMax1 || yMax0 < yMin1);
    }


    /**
     * Subtracts two vectors and returns the result.
     */
    public static int[] subtractVectors(int[] A, int[] S) {
        // S must be at least as long as A; the result has A's length.
        int[] s = new int[A.length];
        for (int i=0; i<A.length; ++i) { s[i] = A[i]-S[i]; }
        return s;
    }


    /**
     * Adds two vectors and returns the result.
     */
    public static int[] addVectors(int[] A, int[] S) {
        int[] s = new int[A.length];
        for (int i=0; i<A.length; ++i) { s[i] = A[i]+S[i]; }
        return s;
    }


    /**
     * Scales a vector and returns the result.
     */
    public static int[] scaleVector(int[] A, int p) {
        int[] s = new int[A.length];
        for (int i = 0; i< A.length; ++i) {
            s[i] = A[i] * p;
        }
        return s;
    }


    public static int[] divideVector(int[] A, int d) {
        int[] s = new int[A.length];
        for (int i = 0; i< A.length; ++i) {
            // Integer division truncates toward zero; d = 0 throws ArithmeticException.
            s[i] = A[i] / d;
        }
        return s;
    }


    public static int squaredNorm(int[] v) {
        int tn = 0;
        for (int i=0; i<v.length; ++i) {
            // Each component must stay within 46340 in magnitude for its square to fit an int.
            tn += v[i]*v[i];
        }
        return tn;
    }
}
