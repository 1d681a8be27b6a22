/*
 * Applies MathUtils.factorial to the child's result, so negative or non-finite values give NaN.
 */
package unnamed;

public final class FactorialFunction extends UnaryFunction {
	public FactorialFunction(Function child) {
		super(child);
	}

	public final double evaluate(double d, double i) {
		return MathUtils.factorial(child.evaluate(d, i));
	}
}
