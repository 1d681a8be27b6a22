/*
 * Evaluates to its x argument and ignores y, so every node above it sees the current x.
 */
package unnamed;

/**
 * Represents the x variable: the parser's "x", and the upper bound x of a running integral.
 */
public class Integrator extends Function {
    public final double evaluate(double x, double y) {
        return x;
    }
}
