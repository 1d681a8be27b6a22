package unnamed;

/*
 *  converts an angle from degrees to radians
 */
public final class ToRadians extends UnaryFunction
{	
	public ToRadians( Function child )
	{
		super( child );
	}

	public double evaluate( double x, double t )
	{
		// The child's value is read as degrees, so 180 becomes pi.
		return Math.toRadians(child.evaluate( x, t ) );
	}
}
