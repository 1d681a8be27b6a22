package unnamed;

/**
 * Equations that can also return a Derivative2 at x.
 */
public interface DerivableExpression extends Equation {
	/**
	 * Gets the derivative 2 at x.
	 */
	public Derivative2 derivative(double x);
}
