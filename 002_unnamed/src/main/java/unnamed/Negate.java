package unnamed;

/**
 * Negates a single function, returns (-f(x, y)).
 */
public final class Negate extends UnaryFunction {

    public Negate(Function child) {
        super(child);
    }


    public double evaluate(double x, double y) {
        // Multiplying by -1 keeps NaN as NaN, and 0.0 becomes -0.0.
        return -1 * child.evaluate(x, y);
    }
}
