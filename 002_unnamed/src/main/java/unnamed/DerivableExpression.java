package unnamed;

/**
 * Equations that can also return a Point at x.
 */
public interface DerivableExpression extends Equation {
	/**
	 * Gets the point at x.
	 */
	public Point pointAt(double x);
}
