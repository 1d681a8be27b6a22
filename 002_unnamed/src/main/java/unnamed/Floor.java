package unnamed;

/**
 * Floor Mathematical function
 */
public final class Floor extends UnaryFunction {

    public Floor(Function child) {
        super(child);
    }


    /**
     * NaN, infinities and -0.0 pass through unchanged; -1.5 gives -2.
     */
    public double evaluate(double x, double y) {
        return Math.floor(child.evaluate(x, y));
    }
}
