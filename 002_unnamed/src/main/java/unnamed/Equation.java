package unnamed;

/**
* Provides methods that all 'equation' types (simple function graphs, parametric curves,
* implicit function graphs etc.) must implement
*/
public interface Equation
{
	/**
	 * Converts this Equation to a Function for use in derivatives, integrals and compositions.
	 */
	Function toExpression();
}
