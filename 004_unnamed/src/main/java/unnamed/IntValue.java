/*
 * Wraps an int as a DataObject, converting it to double, int, decimal text or boolean, where any
 * non-zero value is true.
 */
package unnamed;

public final class IntValue extends DataObject {
    
    private final int value;
    
    public IntValue(final int value) {
        this.value = value;
    }
    
    public double toDouble() {
        return value;
    }
    
    public int toInt() {
        return value;
    }
    
    public String toText() {
        return Integer.toString(value);
    }
    
    public boolean toBoolean() {
        return value != 0;
    }
    
    public String toString() {
        return "ISint:" + Integer.toString(value);
    }
    
    protected String getTypeName() {
        return "ISInteger";
    }
    
}
