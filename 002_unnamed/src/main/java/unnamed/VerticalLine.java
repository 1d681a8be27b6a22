/*
 * Maps a parameter t onto the vertical span of the shared Viewport. x comes from the position
 * expression at (0, 0), so it does not depend on t.
 */
package unnamed;

/**
 * The equation x = c. Its points run from the bottom of the view (t = 0) to the top (t = 1) and on.
 */
public final class VerticalLine implements DerivableExpression {
    private Function position;

    public VerticalLine(Function position) {
        this.position = position;
    }

    public final Point pointAt(double t) {
        // With yMin -10 and a y range of 20, t = 0.5 gives y = 0 and t = 1 gives y = 10; t is not
        // clamped.
        return new Point(position.evaluate(0, 0), Viewport.yMin + t * Viewport.yRange());
    }

    public final Function toExpression() {
        return position;
    }
}
