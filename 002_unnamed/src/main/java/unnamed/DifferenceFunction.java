package unnamed;

/**
 * Represents a binary operation on two functions of taking the difference of two functions.
 *
 */
public final class DifferenceFunction extends BinaryOperation {
    /**
     * Constructs a difference function representing left[x] - right[x].
     *
     * @param left The left operand (minuend).
     *
     * @param right The right operand (subtrahend).
     */
    public DifferenceFunction(Function left, Function right) {
        super(left, right);
    }
    /**
     * Evaluates this function including its operands with the current x-value.
     * <code>left.evaluate(x, dx) - right.evaluate(x, dx)</code>
     *
     * @param x The current x-value
     * @param dx Passed on to both operands
     *
     * @return The difference between the evaluation of the left and right operands with the given x-value.
     */
    public final double evaluate(double x, double dx) {
        // Java evaluates the left operand before the right. Both receive the same x and dx.
        return child.evaluate(x, dx) - rightOperand.evaluate(x, dx);
    }
}
