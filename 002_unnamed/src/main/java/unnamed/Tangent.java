package unnamed;

/**
 * The tangent goniometric function.
 */
public final class Tangent extends UnaryFunction {

    public Tangent(Function child) {
        super(child);
    }

    /**
     * Radians. Near pi/2 the result is very large but finite, since pi/2 is not exact in double.
     */
    public double evaluate(double x, double y) {
        return Math.tan(child.evaluate(x, y));
    }
}
