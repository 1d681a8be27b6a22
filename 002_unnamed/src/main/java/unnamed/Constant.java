/*
 * Returns its stored value for every x and y. setValue changes that value in place, which ArcSine
 * uses to retarget its residual tree.
 */
package unnamed;

/**
 * A number. Its value can be set again, so a tree that holds it can be reused for other values.
 */
public final class Constant extends Function {
    private double value;

    public Constant(double value) {
        this.value = value;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    public final double evaluate(double x, double y) {
        return value;
    }
}
