/*
 * Evaluates the child at (x, y) and converts that radian value to degrees, so pi gives 180.
 */
package unnamed;

/**
 * Convert radians to degrees.
 */
public final class Degrees extends UnaryFunction {

    public Degrees(Function child) {
        super(child);
    }


    public double evaluate(double x, double y) {
        return Math.toDegrees(child.evaluate(x, y));
    }
}
