/*
 * Builds pi/2 minus ArcSine(child) as its own child and evaluates that, so an argument of 0 gives
 * pi/2.
 */
package unnamed;

/**
 * The arc cosine, pi/2 minus the arc sine.
 */
public final class ArcCosine extends UnaryFunction
{
	public ArcCosine( Function child )
	{
		super( new DifferenceFunction( new Constant( Math.PI / 2 ), new ArcSine( child ) ) );
	}

	public double evaluate( double x, double t )
	{
		return child.evaluate( x, t );
	}
}
