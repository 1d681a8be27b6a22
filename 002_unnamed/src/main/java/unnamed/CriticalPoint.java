package unnamed;

/**
 * A critical point of one or two equations. When only an interval is known,
 * the coordinates are computed the first time they are needed.
 */
public final class CriticalPoint {

    /** The interval in which the point is searched. */
    private double lowerBound, upperBound;

    /** The function whose root is searched within the interval. */
    private Function expression;

    /** The function the point lies on. */
    private Equation function;

    /**
     * NaN in both coordinates means not yet computed; computeRoot tests exactly this.
     */
    private double xValue = Double.NaN, yValue = Double.NaN;

    /**
     * Zero-based equation indices: one entry for a point on one equation, two for a point shared
     * by two.
     */
    private final int[] indices;

    private final String label;

    /**
     * Creates a point with known coordinates.
     * @param f
     * @param xValue
     * @param yValue
     * @param indices
     * @param label
     */
    public CriticalPoint(final Equation f,
            final double xValue, final double yValue, final int[] indices,
            final String label) {

        // The coordinates are used as given; computeRoot skips this point unless both are NaN and
        // f is a RealFunction.
        this.xValue = xValue;
        this.yValue = yValue;
        this.indices = indices;
        this.function = f;
        this.label = label;
    }

    /**
     * The coordinates stay NaN until the first getX or getY call.
     */
    public CriticalPoint(final RealFunction function, final Function expression,
            final double lowerBound, final double upperBound, final int[] indices,
            final String label) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.indices = indices;
        this.label = label;
        this.function = function;
        this.expression = expression;
    }

    /**
     * Once either coordinate is set, later calls do nothing, so the root is searched at most once
     * per successful computation.
     */
    private void computeRoot() {
        if (Double.isNaN(xValue) && Double.isNaN(yValue) &&
                this.function instanceof RealFunction) {
            try {
                int decimals = Settings.getDecimalPlaces();
                if (expression == null) {
                    bisect();
                    return;
                }
                // Tolerance is 0.1^(decimals+1). For 3 decimals that is 0.0001, one place finer
                // than the rounding below.
                double root = MathUtils.bisect(expression, lowerBound,
                        upperBound, MathUtils.power(0.1, decimals + 1));
                xValue = MathUtils.roundToDecimals(root, decimals);
                // y is evaluated at the unrounded root and rounded afterwards.
                yValue = MathUtils.roundToDecimals(((RealFunction) function).valueAt(root), decimals);
            } catch (EvaluationException ex) {
                // If evaluation fails, the point falls back to the interval midpoint.
                bisect();
            }
        }
    }

    /**
     * Midpoint of the interval, not rounded to the decimal setting.
     */
    private void bisect() {
        xValue = (lowerBound + upperBound) / 2.0;
        yValue = ((RealFunction) function).valueAt(xValue);
    }

    /**
     * Indices are stored zero-based and shown one-based, e.g. {0,2} gives "1,3". Any other length
     * gives null.
     */
    public String getIndexText() {
        if (indices.length == 1) {
            return "" + (indices[0] + 1);
        } else if (indices.length == 2) {
            return "" + (indices[0] + 1) + "," + (indices[1] + 1);
        }
        return null;
    }

    /**
     * Returns the color of the parent equation, or the blend of both parent
     * colors when the point belongs to two equations.
     * @return RgbColor
     */
    public RgbColor getColor() {
        // The index reads the standard color array directly, so an index past its end throws.
        if (indices.length == 1) {
            return RgbColor.getStandardColors()[indices[0]];
        } else if (indices.length == 2) {
            return RgbColor.getStandardColors()[indices[0]].blend(RgbColor.getStandardColors()[indices[1]]);
        }
        return null;
    }

    /**
     * Triggers the lazy root search before reading.
     */
    public double getX() {
        computeRoot();
        return xValue;
    }

    public double getY() {
        computeRoot();
        return yValue;
    }

    /**
     * Never returns null; a missing label becomes "".
     */
    public String getName() {
        return label != null ? label : "";
    }

    /**
     * What kind of point this is; the table shows it under the point.
     */
    public String getDescription() {
        return label;
    }
}
