package unnamed;

/**
 * Instances of this class represent double precision numeric values.
 */
public class DoubleValue extends DataObject {
    final double value;

    /**
     * Builds an instance with the given values.
     */
    public DoubleValue(double value) {
        this.value = value;
    }

    public final double toDouble() {
        return value;
    }

    /**
     * Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public final int toInt() {
        return (int) value;
    }

    public String toText() {
        return Double.toString(value);
    }

    /**
     * Values printed in exponent form, such as 1.0E10, are quoted; plain forms like 12.5 are not.
     */
    public String asText() {
        String r = toText();
        return (r.indexOf('E') >= 0) ? '\"' + r + '\"' : r; 
    }
    
    /**
     * NaN is not equal to 0, so NaN converts to true.
     */
    public final boolean toBoolean() {
        return (value != 0);
    }
    
    protected final String getTypeName() {
        return "ISDouble";
    }
}
