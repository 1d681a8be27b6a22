/*
 * Builds the formula's tree once, in the constructor, around child, and hands it to the superclass
 * as the new child. evaluate only runs that tree, so the given child is evaluated twice per call;
 * the parser tests expect acosh(2) within 1e-4 of ln(2 + sqrt(3)).
 */
package unnamed;

/**
 * The inverse hyperbolic cosine, ln(x + sqrt(x*x - 1)).
 */
public final class InverseCosh extends UnaryFunction {
    public InverseCosh(Function child) {
        super(new PowerFunction(Math.E, new Addition(child,
                new Sqrt(new DifferenceFunction(new Multiply(child, child), new Constant(1.0))))));
    }

    public final double evaluate(double x, double y) {
        return child.evaluate(x, y);
    }
}
