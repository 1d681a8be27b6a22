package unnamed;

/**
 * A rounding operation.
 * The function evaluates to the child function but the decimals are rounded
 * disposing of the decimal part.
 */
public final class Rounding extends Function {

    /** The operand of the function. */
    private Function operand;


    public Rounding(Function operand) {
        this.operand = operand;
    }


    /**
     * Rounds to zero decimals; how ties are rounded is up to MathUtils.roundToDecimals.
     */
    public double evaluate(double x, double y) {
        return MathUtils.roundToDecimals(operand.evaluate(x, y), 0);
    }
}
