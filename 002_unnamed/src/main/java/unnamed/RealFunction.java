/*
 * Declares an Equation giving a Function expression and values at x.
 */
package unnamed;

public abstract class RealFunction implements Equation {
    public abstract Function toExpression();

    public abstract double valueAt(double x);
}
