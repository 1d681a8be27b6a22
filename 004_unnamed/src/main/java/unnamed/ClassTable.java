/*
 * Column store for one class's records. initialize and reset size values and counts from the
 * descriptor, readValues fills them from a bit stream, and the growth methods append entries one
 * column at a time. Each column's array type comes from its storage kind, so every accessor must
 * cast to the array type newArray made for that kind.
 */
package unnamed;

/**
 * The records of one class, stored by column: values[c] is one primitive array per component of
 * the descriptor, counts[c] the number of entries used in it. Rows are 1-based in the accessors.
 *
 * readValues reads one packed integer array (ImageFrame.decodeInts) per column, in column
 * order; the storage kind of the component (TypeRegistry.getAlignment of its id) gives the array
 * type. Offset columns (id 13) hold cumulative end positions into the columns nested under them.
 */
public final class ClassTable {
    public TypeDescriptor descriptor;
    public Object[] values;
    public int[] counts;

    final void initialize(TypeDescriptor type) {
        descriptor = type;
        reset();
    }

    /** Drops all rows and gives every column an empty array of its kind. */
    final void reset() {
        // Without a descriptor the table has no columns at all.
        int n = descriptor == null ? 0 : descriptor.getComponentArrayLength();
        values = new Object[n];
        counts = new int[n];
        for (int c = 0; c < n; c++) {
            values[c] = newArray(kindOf(c), 0);
        }
    }

    final int getColumnCount() {
        return values == null ? 0 : values.length;
    }

    final int size() {
        return getColumnCount();
    }

    private int kindOf(int column) {
        return TypeRegistry.getAlignment(descriptor.components[column].id);
    }

    /**
     * Kinds 2, 3 and 12 share short storage, and 4 and 5 share byte storage. Every kind not listed
     * here, such as 0, 1, 11 and 13, uses int.
     */
    private static Object newArray(int kind, int n) {
        switch (kind) {
            case 2: case 3: case 12: return new short[n];
            case 4: case 5: return new byte[n];
            case 6: return new boolean[n];
            case 8: return new char[n];
            case 9: return new float[n];
            case 10: return new double[n];
            default: return new int[n];
        }
    }

    /**
     * Reads every column from the stream: one packed array each. A double takes two values, the
     * high word first; a float is its IEEE bits.
     */
    final void readValues(BitStream bs) {
        for (int c = 0; c < getColumnCount(); c++) {
            int kind = kindOf(c);
            // The bit width passed is 8 times the kind's byte size from TypeRegistry, so the
            // values arrive as packed ints of that width.
            int[] v = ImageFrame.decodeInts(bs, 8 * TypeRegistry.getSize(kind));
            // A null array gives an empty column. A double column holds half as many values as
            // ints read: for example, 6 ints make 3 doubles.
            int n = v == null ? 0 : (kind == 10 ? v.length / 2 : v.length);
            Object a = newArray(kind, n);
            for (int i = 0; i < n; i++) {
                switch (kind) {
                    case 2: case 3: case 12: ((short[]) a)[i] = (short) v[i]; break;
                    case 4: case 5: ((byte[]) a)[i] = (byte) v[i]; break;
                    case 6: ((boolean[]) a)[i] = v[i] != 0; break;
                    case 8: ((char[]) a)[i] = (char) v[i]; break;
                    case 9: ((float[]) a)[i] = Float.intBitsToFloat(v[i]); break;
                    // The low word is masked to 32 bits so its sign does not spill into the high
                    // word; high 0x3FF00000 with low 0 gives the bits of 1.0.
                    case 10: ((double[]) a)[i] = Double.longBitsToDouble((long) v[2 * i] << 32 | v[2 * i + 1] & 0xffffffffL); break;
                    default: ((int[]) a)[i] = v[i];
                }
            }
            values[c] = a;
            counts[c] = n;
        }
    }

    final short getShort(int row, short column) {
        // Rows are 1-based, so row 1 reads index 0.
        return ((short[]) values[column])[row - 1];
    }

    final int getInt(int row, short column) {
        return ((int[]) values[column])[row - 1];
    }

    final Cursor cursor(int row, int column, Cluster cluster) {
        // The cursor takes the 0-based index, hence row - 1.
        return new Cursor(this, cluster, (short) column, row - 1, (short) 0, null);
    }

    /** Sets the column's count, growing its array to hold that many entries. */
    final void setCount(int column, int count) {
        ensureCount(column, count);
        counts[column] = count;
    }

    /** Grows the column's array to hold at least count entries; the count itself stays. */
    final void ensureCount(int column, int count) {
        Object a = values[column];
        int length = lengthOf(a);
        if (length < count) {
            // Grows to at least double the old length: length 4 and count 5 give a new array of 8.
            // Only the counts[column] entries in use are copied.
            Object b = newArray(kindOf(column), Math.max(count, length * 2));
            System.arraycopy(a, 0, b, 0, counts[column]);
            values[column] = b;
        }
    }

    private static int lengthOf(Object a) {
        if (a instanceof int[]) return ((int[]) a).length;
        if (a instanceof short[]) return ((short[]) a).length;
        if (a instanceof byte[]) return ((byte[]) a).length;
        if (a instanceof boolean[]) return ((boolean[]) a).length;
        if (a instanceof char[]) return ((char[]) a).length;
        if (a instanceof float[]) return ((float[]) a).length;
        return ((double[]) a).length;
    }

    /** Adds one entry at the end of the column. */
    final void growCapacity(int column) {
        setCount(column, counts[column] + 1);
    }

    /**
     * Needs a count of at least 1, as after growCapacity, and writes the entry that call just
     * added.
     */
    final void setLastInt(int column, int value) {
        ((int[]) values[column])[counts[column] - 1] = value;
    }

    final void setLastBoolean(int column, boolean value) {
        ((boolean[]) values[column])[counts[column] - 1] = value;
    }
}
