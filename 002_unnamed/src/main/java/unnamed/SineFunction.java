package unnamed;

/**
 * The sine function.
 */
public final class SineFunction extends UnaryFunction {

    /**
     * Creates a sine function with the given operand.
     * @param child The operand.
     */
    public SineFunction(Function child) {
        super(child);
    }

    public final double evaluate(double x, double y) {
        double inner = child.evaluate(x, y);
        // The argument is taken in radians, as Math.sin expects.
        return Math.sin(inner);
    }
}
