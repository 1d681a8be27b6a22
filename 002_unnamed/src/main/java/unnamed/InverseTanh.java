/*
 * Builds one tree at construction, 0.5 times a PowerFunction with base e of (1+child)/(1-child),
 * and evaluate simply delegates to that tree.
 */
package unnamed;

public final class InverseTanh extends UnaryFunction
{	
	public InverseTanh( Function child )
	{
		super(
			new Multiply(
				new Constant( 0.5 ),
				new PowerFunction(
					Math.E,
					new Quotient(
						new Addition( new Constant(1), child ),
						new DifferenceFunction( new Constant( 1 ), child ) ) ) ) );
	}

	public double evaluate( double x, double t )
	{
		return child.evaluate( x, t );
	}
}
