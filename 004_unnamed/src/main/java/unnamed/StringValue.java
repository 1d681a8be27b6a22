package unnamed;

/** A string value. */
public final class StringValue extends DataObject {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public StringValue(boolean value) {
        this.value = value ? "true" : "false";
    }

    public final String toText() {
        return value;
    }

    public final double toDouble() {
        return Double.parseDouble(value);
    }

    public final int toInt() {
        return Integer.parseInt(value);
    }

    public final boolean toBoolean() {
        return value.equalsIgnoreCase("true");
    }

    public final String toString() {
        return value;
    }

    public final String asText() {
        // Inner quotes are not escaped.
        return "\"" + value + "\"";
    }

    protected final String getTypeName() {
        return "ISString";
    }
}
