package unnamed;

/**
 * The ceiling of the specified function node. For example, <code>ceil(x)</code>
 * would represent the ceiling of the independent variable.
 */
public final class Ceiling extends UnaryFunction
{	
	/**
	 * Constructs a new ceiling function
	 * @param x the Function to take the ceiling of
	 */
	public Ceiling( Function x )
	{
		super( x );
	}

	public double evaluate( double x, double t )
	{
		// Rounds toward positive infinity: 1.2 gives 2, and -1.2 gives -1.
		return Math.ceil(child.evaluate( x, t ));
	}
}
