package unnamed;

public final class PolarCurve implements DerivableExpression {
    private Function function; // The polar equation of the curve.

    public PolarCurve(Function function) {
        this.function = function;
    }

    public final Function toExpression() {
        return function;
    }

    /**
     * Here x is the angle t. The function is evaluated with y fixed at 0, and the Cartesian point
     * on the curve is returned.
     */
    public final Point pointAt(double x) {
        double r = function.evaluate(x, 0);

        // Equation is (x(t), y(t)) = r(t).(cos(t), sin(t))

        double xt = r * Math.cos(x);
        double yt = r * Math.sin(x);

        return new Point(xt, yt);
    }
}
