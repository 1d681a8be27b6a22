/*
 * A script number that holds its value rounded to five decimals: roundToFiveDecimals scales by
 * 100000, adds 0.5, floors, and scales back down.
 */
package unnamed;

/**
 * A script number rounded to five decimals (about one metre in degrees).
 */
public final class RoundedNumber extends DoubleValue {
    public RoundedNumber(double value) {
        super(roundToFiveDecimals(value));
    }

    /**
     * Rounds half up: 12.3456789 gives 12.34568.
     */
    public static double roundToFiveDecimals(double value) {
        return Math.floor(value * 100000.0 + 0.5) / 100000.0;
    }
}
