package unnamed;

/**
 * This Class searches with help of Newton Raphson's method for the root of a
 * function.
 */
public final class NewtonRootFinder extends RealFunction
{

    private Function expression;
    private static double defaultGuess = 5.0;

    public NewtonRootFinder(Function expression)
    {
        this.expression = expression;
    }

    public final double valueAt(double x)
    {
        try
        {
            // For example, bounds of -10 and 10 give a middle of 0.
            double middle = GraphCanvas.yMin + (GraphCanvas.yMax - GraphCanvas.yMin) / 2.0;
            // start in the middle of the visible range when that is a usable number
            double startGuess = MathUtils.isFinite(middle) ? middle : defaultGuess;
            int decimalPlaces = Settings.getDecimalPlaces();
            // The iteration cap comes from the graph height setting. If that value is zero or
            // negative, the loop never runs and the start guess is returned, rounded.
            int maxIterations = Settings.getGraphHeight();
            // For example, 3 decimal places give a tolerance of 0.001.
            double tolerance = MathUtils.power(0.1, decimalPlaces);
            Function derivative = new PartialDerivativeY(expression);
            double guess = startGuess;
            for (int i = 0; i < maxIterations; i++)
            {
                double slope = derivative.evaluate(x, guess);
                if (slope == 0.0 && i == 0)
                {
                    // flat start point: move away from it once
                    guess = startGuess + 10.0;
                    slope = derivative.evaluate(x, guess);
                }
                double next = guess - expression.evaluate(x, guess) / slope;
                double step = Math.abs(guess - next);
                if (step < tolerance)
                {
                    guess = next;
                    break;
                }
                // still taking large steps after a few iterations: treat as diverging
                if (i > 5 && step > 0.1)
                {
                    return Double.NaN;
                }
                guess = next;
            }
            // If the cap is reached without meeting the tolerance, the last guess is still
            // returned.
            return MathUtils.roundToDecimals(guess, decimalPlaces);
        } catch (EvaluationException ee)
        {
            // An evaluation failure yields NaN, the same result as divergence.
            return Double.NaN;
        }
    }

    public final Function toExpression()
    {
        return expression;
    }
}
