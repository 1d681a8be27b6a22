/*
 * Replaces child with the tree (e^c - e^-c)/(e^c + e^-c), built once in the constructor, so
 * evaluate only delegates to it; the same child instance is shared by all four powers.
 */
package unnamed;

/**
 * The hyperbolic tangent, (e^x - e^-x) / (e^x + e^-x).
 */
public final class Coth extends UnaryFunction {

    public Coth(Function child) {
        super(new Quotient(
                new DifferenceFunction(new Power(new EulerFunction(), child), new Power(new EulerFunction(), new Negate(child))),
                new Addition(new Power(new EulerFunction(), child), new Power(new EulerFunction(), new Negate(child)))
        ));
    }


    public double evaluate(double x, double y) {
        return child.evaluate(x, y);
    }
}
