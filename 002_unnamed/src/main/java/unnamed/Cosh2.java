package unnamed;

/* 
 * class to return the hyperbolic cosine of a child function
 */
public final class Cosh2 extends UnaryFunction
{
	public Cosh2( Function child )
	{
		// The child is built as (e^c + e^-c)/2, so evaluate only forwards to that tree.
		super(
			new Quotient(
				new Addition(
					new Power( new EulerFunction(), child ),
					new Power( new EulerFunction(), new Negate( child ) ) ),
				new Constant( 2 ) ) );
	}

	public double evaluate( double x, double t )
	{
		return child.evaluate( x, t );
	}
}
