/*
 * An immutable pair of coordinates that the curve classes return for one parameter value.
 */
package unnamed;

/**
 * A point (x, y) of a curve.
 */
public final class Point {
    private final double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }
}
