package unnamed;

/**
 * Represents the function f(x) = x.
 */
public final class IdentityFunction extends Function {
    /**
     * Evaluates with the current x-value.
     *
     * @param x The current x-value
     * @param y not used
     *
     * @return x
     */
    public final double evaluate(double x, double y) {
        // y is ignored, and x is always returned unchanged.
        return x;
    }
}
