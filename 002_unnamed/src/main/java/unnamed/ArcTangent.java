/*
 * Computes an arctangent by root-finding: each evaluation stores the child's value in a shared
 * Constant, then bisects the residual, the tangent of the x argument minus that Constant.
 */
package unnamed;

public final class ArcTangent extends UnaryFunction
{	
	private Function residual;
	private Constant target;
	
	public ArcTangent( Function child )
	{
		super( child );
		target = new Constant( 0 );
		residual = new DifferenceFunction(
			new Tangent( new Integrator() ),
			target );
	}

	public double evaluate( double x, double t )
	{
		try
		{
			double evaluatedChild = this.child.evaluate( x, t );
			// This must come before the bisect call, because residual reads this Constant whenever
			// it is evaluated.
			target.setValue( evaluatedChild );
			int decimalPlaces = Settings.getDecimalPlaces();
			
			// solve tan(y) = value by bisection on (-pi/2, pi/2) to 'decimalPlaces' digits
			return MathUtils.bisect( residual, -Math.PI/2, Math.PI/2, MathUtils.power( 0.1, decimalPlaces ) );
		}
		catch ( EvaluationException e )
		{
			e.printStackTrace();
			return Double.NaN;
		}
	}
}
