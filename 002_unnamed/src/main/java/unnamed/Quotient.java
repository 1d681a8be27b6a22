package unnamed;

/**
 * The quotient of two operands.
 */
public final class Quotient extends BinaryOperation {
    /**
     * Creates a new quotient of the left-hand operand and the right-hand operand.
     * @param leftHand The left-hand operand.
     * @param rightHand The right-hand operand.
     */
    public Quotient(Function leftHand, Function rightHand) {
        super(leftHand, rightHand);
    }

    public final double evaluate(double x, double y) {
        // This is double division, so a zero divisor gives Infinity or NaN instead of throwing.
        return child.evaluate(x, y) / rightOperand.evaluate(x, y);
    }
}
