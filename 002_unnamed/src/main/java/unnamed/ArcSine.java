/*
 * Finds the arc sine by bisecting a residual tree, whose Constant target is set to the argument
 * before each search. A caught EvaluationException gives NaN.
 */
package unnamed;

/**
 * The arc sine, found like ArcTangent: sin(y) = value is solved by bisection on [-pi/2, pi/2].
 */
public final class ArcSine extends UnaryFunction
{
	private Function residual;
	private Constant target;

	public ArcSine( Function child )
	{
		super( child );
		target = new Constant( 0 );
		residual = new DifferenceFunction( new SineFunction( new Integrator() ), target );
	}

	public double evaluate( double x, double t )
	{
		double value = this.child.evaluate( x, t );
		// the ends of the interval are no sign change, so they are answered directly
		if ( value == 1 ) return Math.PI / 2;
		if ( value == -1 ) return -Math.PI / 2;
		try
		{
			// The target must be set before bisecting, since residual reads it. Every call on this
			// object shares that one Constant.
			target.setValue( value );
			return MathUtils.bisect( residual, -Math.PI/2, Math.PI/2, MathUtils.power( 0.1, Settings.getDecimalPlaces() ) );
		}
		catch ( EvaluationException e )
		{
			return Double.NaN;
		}
	}
}
