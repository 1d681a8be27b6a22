/*
 * Gives the absolute value of its child's result for the same arguments.
 */
package unnamed;

public final class AbsFunction extends UnaryFunction {
	public AbsFunction(Function child) {
		super(child);
	}

	public final double evaluate(double d, double i) {
		return Math.abs(child.evaluate(d, i));
	}
}
