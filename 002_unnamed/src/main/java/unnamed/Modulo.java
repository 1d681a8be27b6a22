/*
 * Evaluates both operands at the same (x, y) and applies Java's floating remainder, whose sign
 * follows the left operand: -7 % 3 gives -1, and a zero right operand gives NaN.
 */
package unnamed;

/**
 * The remainder of the left operand divided by the right operand.
 */
public final class Modulo extends BinaryOperation {
    public Modulo(Function leftHand, Function rightHand) {
        super(leftHand, rightHand);
    }

    public final double evaluate(double x, double y) {
        return child.evaluate(x, y) % rightOperand.evaluate(x, y);
    }
}
