package unnamed;

/**
 * Equations that can also return a Point at x.
 */
public interface DerivableExpression extends Equation {
	/**
	 * Gets the derivative 2 at x.
	 */
	public Point derivative(double x);
}
