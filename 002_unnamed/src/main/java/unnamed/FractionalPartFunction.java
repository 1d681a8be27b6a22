package unnamed;

/**
 * Represents a function that evaluates the fractional part of a function.
 * 
 */
public final class FractionalPartFunction extends UnaryFunction {
    /**
     * Constructs a fractional part function representing frac(child[x]).
     * 
     * @param child
     *            the child of which to find the fractional part.
     */
    public FractionalPartFunction(Function child) {
        super(child);
    }

    /**
     * Evaluates with the current x-value.
     * <code>child.evaluate(x, dx) - Math.floor(child.evaluate(x, dx))</code>
     * 
     * @param x
     *            The current x-value
     * @param dx
     *            Passed on to the child
     * 
     * @return the fractional part of the child's value
     */
    public final double evaluate(double x, double dx) {
        // The child is evaluated once and the result reused for both terms.
        double y = child.evaluate(x, dx);
        // For finite y the result lies in [0, 1). Negative values count up from the floor, so
        // -1.25 gives 0.75. An infinite y gives NaN.
        return y - Math.floor(y);
    }
}
