/*
 * Evaluates to the constant e and ignores both arguments.
 */
package unnamed;

public final class EulerFunction extends Function {
	public final double evaluate(double d, double i) {
		return Math.E;
	}
}
