/*
 * Adds the values of its two operands, each evaluated at the same x and y.
 */
package unnamed;

/**
 * The sum of two operands.
 */
public final class Addition extends BinaryOperation {
    public Addition(Function leftHand, Function rightHand) {
        super(leftHand, rightHand);
    }

    public final double evaluate(double x, double y) {
        return child.evaluate(x, y) + rightOperand.evaluate(x, y);
    }
}
