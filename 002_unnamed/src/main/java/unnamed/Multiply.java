package unnamed;

/**
 * A function that represents the product of two other functions.
 * e.g. 3*sin(x) is the product of two functions 3 and sin(x).
 */
public final class Multiply extends BinaryOperation {

    /**
     * Constructs a product function with given right and left operand.
     * @param leftFunction Function
     * @param rightFunction Function
     */
    public Multiply(Function leftFunction, Function rightFunction) {
        super(leftFunction, rightFunction);
    }


    public double evaluate(double x, double y) {
        // Both operands are always evaluated, left first, with no shortcut on zero. 0 times
        // infinity gives NaN.
        return child.evaluate(x, y) * rightOperand.evaluate(x, y);
    }
}
