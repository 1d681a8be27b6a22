/*
 * Returns the cosine of the child's value at (x, y), which Math.cos reads as radians.
 */
package unnamed;

/**
 * Mathematical cosine function.
 */
public final class Cosine extends UnaryFunction {

    public Cosine(Function child) {
        super(child);
    }


    public double evaluate(double x, double y) {
        return Math.cos(child.evaluate(x, y));
    }
}
