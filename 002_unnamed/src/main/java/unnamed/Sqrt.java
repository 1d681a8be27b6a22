package unnamed;

/**
 * Square root function
 */
public final class Sqrt extends UnaryFunction {

    public Sqrt(Function child) {
        super(child);
    }


    /**
     * A negative argument gives NaN rather than an exception, e.g. sqrt(-4).
     */
    public double evaluate(double x, double y) {
        return Math.sqrt(child.evaluate(x, y));
    }
}
