/*
 * Holds a value with a level between 0 and maxValue that rises along a quarter sine wave over 300
 * ms. Age is measured once, at construction, so the level never changes afterwards; copy() builds
 * a new instance from the same timestamp, which re-measures the age.
 */
package unnamed;

public final class FadingValue {
    public final Object value;
    private final long timestamp;
    private final long elapsed;
    public final int maxValue;

    public static FadingValue create(Object value, int maxValue) {
        return new FadingValue(value, maxValue, System.currentTimeMillis());
    }

    /**
     * A timestamp of 0 makes elapsed the whole clock value, so the result is stale at once and its
     * current value is maxValue, which is 0.
     */
    public static FadingValue empty() {
        return new FadingValue(null, 0, 0L);
    }

    public final FadingValue copy() {
        return new FadingValue(value, maxValue, timestamp);
    }

    private FadingValue(Object value, int maxValue, long timestamp) {
        this.value = value;
        this.maxValue = maxValue;
        this.timestamp = timestamp;
        this.elapsed = System.currentTimeMillis() - timestamp;
    }

    public final boolean isStale() {
        return getAgeFraction() > 1.0;
    }

    public final double getCurrentValue() {
        double ageFraction = getAgeFraction();
        if (ageFraction > 1.0) {
            return maxValue;
        }
        // Example: elapsed 150 ms gives fraction 0.5, and with maxValue 100 this returns 100 *
        // sin(pi/4), about 70.7.
        return maxValue * Math.sin(ageFraction * 3.141592653589793 / 2.0);
    }

    private double getAgeFraction() {
        return elapsed / 300.0;
    }
}
