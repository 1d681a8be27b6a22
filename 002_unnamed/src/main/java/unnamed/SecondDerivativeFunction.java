/*
 * Estimates the second derivative from three values of the equation: one at x and one a step h on
 * either side of it. y is ignored, and valueAt and curvatureAt both return evaluate(x, 0).
 */
package unnamed;

/**
 * The second derivative to x of an equation, as the central second difference with step
 * 2^-defaultPrecision.
 */
public final class SecondDerivativeFunction extends Function {
    private RealFunction equation;

    public SecondDerivativeFunction(RealFunction equation) {
        this.equation = equation;
    }

    public final double evaluate(double x, double y) {
        // If defaultPrecision is 10, h is 2^-10, about 0.000977, and the division is by h squared,
        // about 9.5e-7; a smaller h makes the rounding in the numerator weigh more.
        double difference = MathUtils.power(2, -Settings.defaultPrecision);
        return (equation.valueAt(x + difference) - 2 * equation.valueAt(x) + equation.valueAt(x - difference))
                / (difference * difference);
    }

    public final double valueAt(double x) {
        return evaluate(x, 0);
    }

    public final double curvatureAt(double x) {
        return evaluate(x, 0);
    }
}
