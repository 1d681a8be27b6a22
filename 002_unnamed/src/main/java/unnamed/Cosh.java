/*
 * Replaces child with the expression tree (e^c - e^-c)/2, built once in the constructor, so
 * evaluate only delegates to that tree.
 */
package unnamed;

/**
 * The hyperbolic sine, (e^x - e^-x) / 2.
 */
public final class Cosh extends UnaryFunction {

    public Cosh(Function child) {
        super(new Quotient(
                new DifferenceFunction(new Power(new EulerFunction(), child), new Power(new EulerFunction(), new Negate(child))),
                new Constant(2.0)));
    }

    public double evaluate(double x, double y) {
        return child.evaluate(x, y);
    }
}
