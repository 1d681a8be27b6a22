package unnamed;

/**
 * Represents a logarithm function.
 */
public final class PowerFunction extends UnaryFunction {
    /**
     * The base for the logarithm.
     */
    private double base;

    /**
     * Constructs a function representing log(child[x]) with the given base.
     * 
     * @param base
     *            the base for the logarithm.
     * @param child
     *            the child to evaluate.
     */
    public PowerFunction(double base, Function child) {
        super(child);
        // evaluate passes this stored value as the first argument to MathUtils.logBase, with the
        // child's value as the second.
        this.base = base;
    }

    /**
     * Evaluates with the current x-value.
     * <code>MathUtils.logBase(base, child.evaluate(x, dx))</code>
     * 
     * @param x
     *            The current x-value
     * @param dx
     *            Passed on to the child
     * 
     * @return the value of this function
     */
    public final double evaluate(double x, double dx) {
        // dx is passed through unchanged, and the child's result goes straight into
        // MathUtils.logBase.
        return MathUtils.logBase(base, child.evaluate(x, dx));
    }
}
