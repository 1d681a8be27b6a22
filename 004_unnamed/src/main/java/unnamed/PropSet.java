/*
 * Keeps an ordered map of identifier names to DataObjects in two parallel arrays that grow
 * together. Lookups are linear in size, keys must pass Tokenizer.isIdentifier, and asText prints
 * the entries in insertion order.
 */
package unnamed;

public final class PropSet extends DataObject {
    public String[] keys = new String[4];
    public DataObject[] values = new DataObject[4];
    public int size = 0;

    /**
     * A missing name returns data as the default, except "get", which reads value as an index into
     * insertion order.
     */
    public final DataObject lookup(String name, DataObject value, DataObject data) {
        int i = indexOf(name);
        if (i < 0) {
            if (!name.equals("get")) {
                return data;
            }
            i = value.toInt();
        }
        return values[i];
    }

    public final void putIndexed(int i, DataObject o) {
        setEntry(Integer.toString(i), o);
    }

    /**
     * Replaces the value of an existing key in place, so it keeps its position; a new key is
     * appended at the end.
     */
    public final void setEntry(String name, DataObject value) {
        if (!Tokenizer.isIdentifier(name)) {
            throw new IllegalArgumentException(new StringBuffer().append("illegal characters in ").append(name).toString());
        }
        int i = indexOf(name);
        if (i < 0) {
            append(name, value);
        } else {
            values[i] = value;
        }
    }

    /**
     * Appends without a duplicate check, so calling it directly with an existing name adds a
     * second entry that indexOf never reaches.
     */
    public final void append(String name, DataObject value) {
        if (!Tokenizer.isIdentifier(name)) {
            throw new IllegalArgumentException(new StringBuffer().append("illegal characters in ").append(name).toString());
        }
        if (values.length == size) {
            // Capacity grows as 3 + 1.5 times the old length: 4 becomes 9, then 16.
            int newLength = 3 + (values.length * 3) / 2;
            DataObject[] tmp = new DataObject[newLength];
            if (size > 0) {
                System.arraycopy(values, 0, tmp, 0, values.length);
            }
            values = tmp;
            String[] tmp1 = new String[newLength];
            if (size > 0) {
                System.arraycopy(keys, 0, tmp1, 0, keys.length);
            }
            keys = tmp1;
        }
        int i = size++;
        keys[i] = name;
        values[i] = value;
    }

    private int indexOf(String name) {
        int i = 0;
        while (true) {
            if (i >= size) {
                return -1;
            }
            if (keys[i].equals(name)) {
                return i;
            }
            i++;
        }
    }

    /**
     * Produces {name:value,...}, with each value given by its own asText.
     */
    public final String asText() {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(keys[i]);
            sb.append(':');
            sb.append(values[i].asText());
        }
        sb.append('}');
        return sb.toString();
    }

    protected final String getTypeName() {
        return "ISPropSet";
    }
}
