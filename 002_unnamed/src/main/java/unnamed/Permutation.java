package unnamed;

/**
 * The permutation function, P(n,m).
 * Returns n!/(n-m)!
 */
public final class Permutation extends BinaryOperation {

    public Permutation(Function leftOperand, Function rightOperand) {
        super(leftOperand, rightOperand);
    }


    public double evaluate(double x, double y) {
        double n = child.evaluate(x, y);
        double m = rightOperand.evaluate(x, y);
        // Negative operands, or m larger than n, give NaN instead of a product.
        if (m < 0 || n < 0 || n < m || !MathUtils.isFinite(m) || !MathUtils.isFinite(n)) {
            return Double.NaN;
        }
        // Multiplies the top m factors. For n=5, m=2 this gives 4*5 = 20. For m=0 the loop is
        // empty and the result is 1.
        double p = 1;
        for (double i = n - m + 1; i <= n; i++) {
            p = p * i;
        }
        return p;
    }
}
