/*
 * Evaluates base and exponent at the same (x, y) and combines them with MathUtils.power; the
 * grouping of chained powers such as 2^3^2 is the parser's concern.
 */
package unnamed;

/**
 * The left operand raised to the power of the right operand.
 */
public final class Power extends BinaryOperation {
    public Power(Function base, Function exponent) {
        super(base, exponent);
    }

    public final double evaluate(double x, double y) {
        return MathUtils.power(child.evaluate(x, y), rightOperand.evaluate(x, y));
    }
}
