package unnamed;

/**
 * A function that returns the value of pi.
 */
public final class PiFunction extends Function
{
	/**
	 * Evaluates this function
	 * @return the value of pi
	 */
	public double evaluate( double x, double t )
	{
		// Both x and t are ignored, so the value is the same at every point.
		return Math.PI;
	}
}
