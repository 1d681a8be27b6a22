/*
 * Estimates the x derivative as (f(x + h/2) - f(x - h/2)) / h, with h = 2^-defaultPrecision, from
 * either a Function or a RealFunction. When an equation is set it is used and y is ignored. For f
 * = x^2 at x = 1 with defaultPrecision 10, h = 1/1024 and the quotient is (4/2048) / (1/1024) = 2.
 */
package unnamed;

/**
 * The derivative to x of a function or an equation, as the central difference quotient with step
 * 2^-defaultPrecision, like PartialDerivativeY does in y.
 */
public final class Derivative extends Function {
    private Function inner;
    private RealFunction equation;

    public Derivative(Function inner) {
        this.inner = inner;
    }

    public Derivative(RealFunction equation) {
        this.equation = equation;
    }

    public final double evaluate(double x, double y) {
        double difference = MathUtils.power(2, -Settings.defaultPrecision);
        if (equation != null) {
            return (equation.valueAt(x + difference / 2) - equation.valueAt(x - difference / 2)) / difference;
        }
        return (inner.evaluate(x + difference / 2, y) - inner.evaluate(x - difference / 2, y)) / difference;
    }

    public final double valueAt(double x) {
        return evaluate(x, 0);
    }

    public final double slopeAt(double x) {
        return evaluate(x, 0);
    }

    public Function[] children() {
        // The equation form has no Function child and never depends on y.
        return inner != null ? new Function[] {inner} : new Function[0];
    }

    public boolean dependsOnY() {
        return inner != null && inner.dependsOnY();
    }
}
