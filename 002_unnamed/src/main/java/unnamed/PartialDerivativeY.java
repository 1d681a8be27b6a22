package unnamed;

/**
 * A partial derivative function that takes the partial derivative to y.
 */
public final class PartialDerivativeY extends Function {
    /** The function to calculate the partial derivative to y of. */
    private Function inner;

    /**
     * Creates a new partial derivative function which calculates the partial derivative to y of
     * another function.
     * @param inner The other function.
     */
    public PartialDerivativeY(Function inner) {
        this.inner = inner;
    }

    /**
     * Central difference in y with step 2^-defaultPrecision. For example, a precision of 10 gives
     * a step of 1/1024, evaluated at y ± 1/2048.
     */
    public final double evaluate(double x, double y) {
        // Difference quotient of the y-direction.
        double difference = MathUtils.power(2, -Settings.defaultPrecision);
        double high = inner.evaluate(x, y + difference / 2);
        double low = inner.evaluate(x, y - difference / 2);
        return (high - low) / difference;
    }
}
