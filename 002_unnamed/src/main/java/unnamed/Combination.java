/*
 * Evaluates the combination count C(n,m) at a point from two operand functions, returning NaN when
 * either operand is negative or non-finite, or when n is smaller than m.
 */
package unnamed;

/**
 * The combination function, C(n,m), is n!/(m! (n-m)!).
 */
public final class Combination extends BinaryOperation {

    public Combination(Function leftOperand, Function rightOperand) {
        super(leftOperand, rightOperand);
    }


    public double evaluate(double x, double y) {

        double n = child.evaluate(x, y);
        double m = rightOperand.evaluate(x, y);
        if (m < 0 || n < 0 || n < m || !MathUtils.isFinite(m) || !MathUtils.isFinite(n)) {
            return Double.NaN;
        }
        double c = MathUtils.factorial(m);
        double p = 1;
        // Multiplies only the m falling factors n(n-1)...(n-m+1) instead of the whole n!; for n=5,
        // m=2, p=5*4=20, then 26 gives 20/2!=10.
        for (int i = 0; i < m; i++) {
            p = p * (n - i);
        }
        c = p / c;
        return c;
    }
}
