package unnamed;

/** 
 * A Function that returns the numeric integral of the given Function
 * with respect to x from the specified start to end points.
 */
public final class Integral extends Function
{	
	// The Function to be evaluated.
	private RealFunction integrand;
	// The function to integrate from
	private Function lowerBound;
	// The function to integrate to
	private Function upperBound;
	
	/**
	 * Constructs a definite integral of the specified Function.
	 * @param lowerBound the function to integrate from
	 * @param upperBound the function to integrate to
	 * @param g the function to integrate
	 */
	public Integral( Function lowerBound, Function upperBound, RealFunction g )
	{
		this.integrand = g;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * Constructs a definite integral of the specified Function.
	 * @param lowerBound the function to integrate from
	 * @param upperBound the function to integrate to
	 * @param g the function to integrate
	 */
	public Integral( Function lowerBound, Function upperBound, Function g )
	{
		this.integrand = new FunctionAdapter( g );
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	// Performs the numerical integration and returns the result, by the midpoint rule
	// with Settings.getGraphHeight() intervals
	public final double integrate( double x1 )
	{
		// Both bounds are evaluated at x, with t fixed at 0.
		double lower = lowerBound.evaluate( x1, 0 );
		double upper = upperBound.evaluate( x1, 0 );
		int interval = Settings.getGraphHeight();
		
		// Example: lower 0, upper 2 and 100 intervals give a width of 0.02. Reversed bounds give a
		// negative width and therefore a negated sum.
		double intervalSize = ((upper-lower) / interval);
		double result = 0.0D;
		
		// degenerate case
		if ( intervalSize == 0.0D ) return 0.0D;
		
		double n = lower;
		for ( int i=0; i<interval; i++ )
		{
			// Midpoint rule: in the example above, the samples fall at 0.01, 0.03, and so on.
			result += integrand.valueAt( n + intervalSize/2 ) * intervalSize;
			n += intervalSize;
		}
		
		return result;
	}
	
	/** Returns the value of the integral for the given x.
	 */
	public final double evaluate( double x, double t )
	{
		return integrate( x );
	}
}
