package unnamed;

/**
 * A parametric x(t), y(t) function.
 */
public final class ParametricCurve implements DerivableExpression {
    /** The x(t) function. */
    private Function xFunction;

    /** The y(t) function. */
    private Function yFunction;

    /**
     * Creates a new x(t), y(t) function.
     * @param xFunction The x(t) function.
     * @param yFunction The y(t) function.
     */
    public ParametricCurve(Function xFunction, Function yFunction) {
        this.xFunction = xFunction;
        this.yFunction = yFunction;
    }

    /**
     * Gets the x and y values of the curve at a t-value.
     * @param t The t-value.
     * @return The point (x(t), y(t)).
     */
    public final Point pointAt(double t) {
        // The parameter t is passed as the x argument, with y fixed at 0, for both component
        // functions.
        double xt = xFunction.evaluate(t, 0);
        double yt = yFunction.evaluate(t, 0);
        return new Point(xt, yt);
    }

    /**
     * Only x(t) is returned; the y(t) function is not part of the result.
     */
    public final Function toExpression() {
        return xFunction;
    }
}
