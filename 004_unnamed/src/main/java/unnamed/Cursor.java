/*
 * A Cursor addresses one value in a ClassTable's column storage, where store.values holds one
 * array per component, index picks the column and slot picks the record row. Scalar getters cast
 * that column to its primitive array and read the entry at slot. Variable-length values such as
 * strings and nested arrays use an int column of cumulative end offsets, with the elements kept in
 * the following column. advance, withOffset and getChild build cursors for nested or referenced
 * values, while the *Into methods re-point a caller-supplied Cursor through assign instead of
 * allocating a new one.
 */
package unnamed;

/**
 * A position inside a table's column storage: a column index, a record slot
 * and the nesting depth of the type at that position.
 */
public class Cursor {
    ClassTable store;
    Cluster strings;
    short index;

    protected DefaultState owner;
    private short depth;
    protected int slot;

    public Cursor() {
    }

    Cursor(ClassTable cce, Cluster tu, short countOffset, int recordOffset, short depth, DefaultState owner) {
        store = cce;
        strings = tu;
        this.owner = owner;
        index = countOffset;
        this.depth = depth;
        slot = recordOffset;
    }

    /**
     * Re-points this cursor in place, which is how the *Into methods reuse a single Cursor object
     * across many reads.
     */
    final void assign(ClassTable cce, Cluster tu, short countOffset, int recordOffset, short depth, DefaultState owner) {
        store = cce;
        strings = tu;
        this.owner = owner;
        index = countOffset;
        this.depth = depth;
        slot = recordOffset;
    }

    final void assignFrom(Cursor other) {
        assign(other.store, other.strings, other.index, other.slot, other.depth, other.owner);
    }

    /**
     * At depth 0 the cursor sits on the table's root type. Otherwise it starts from the
     * component's value type and unwraps the first child's value type once for each level from the
     * component's order up to depth; for example, order 1 and depth 3 unwrap twice.
     */
    public final TypeDescriptor getNode() {
        if (depth == 0)
            return store.descriptor;
        TypeDescriptor node = store.descriptor.components[index].valueType;
        for (int i = store.descriptor.components[index].order; i < depth; i++) {
            node = node.components[0].valueType;
        }
        return node;
    }

    public final int getInt() {
        return ((int[]) store.values[index])[slot];
    }
    public final int getIntAt(short countOffset) {
        return ((int[])store.values[index + countOffset])[slot];
    }

    final void setInt(int i) {
        ((int[]) store.values[index])[slot] = i;
    }
    public final short getShort() {
        return ((short[]) store.values[index])[slot];
    }
    public final short getShortAt(short countOffset) {
        return ((short[])store.values[index+countOffset])[slot];
    }
    public final byte getByte() {
        return ((byte[]) store.values[index])[slot];
    }
    public final byte getByteAt(short countOffset) {
        return ((byte[])store.values[index + countOffset])[slot];
    }
    public final boolean getBoolean() {
        return ((boolean[]) store.values[index + 1])[slot];
    }
    final void setBoolean(boolean b) {
        ((boolean[]) store.values[index])[slot] = b;
    }

    public final long getLong() {
        // Passes the one-based record number, slot + 1, to strings.makeKey.
        return strings.makeKey(slot + 1);
    }

    /**
     * Offsets are cumulative end positions, so a row's size is its end minus the previous row's
     * end, and row 0 starts at 0. For example, offsets {3,5,9} at slot 2 give 9 - 5 = 4.
     */
    public final int getSize() {
        int[] dex = ((int[]) (store.values[index]));
        return (slot == 0) ? dex[slot] : dex[slot] - dex[slot - 1];
    }
    final int getSizeAt(int countOffset) {
        int[] dex = ((int[]) (store.values[(short)(index + countOffset)]));
        return (slot == 0) ? dex[slot] : dex[slot] - dex[slot - 1];
    }
    /**
     * Element rowOffset of this row lives at the row's start plus rowOffset in the next column.
     * For example, offsets {3,5} at slot 1 with rowOffset 2 give position 3 + 2 = 5, and the new
     * cursor is one level deeper.
     */
    public final Cursor advance(int rowOffset) {
        int[] offsets = ((int[]) (store.values[index]));
        int finalOffset = (slot == 0) ? rowOffset : offsets[slot - 1] + rowOffset;
        return new Cursor(store, strings, (short) (index + 1), finalOffset, (short) (depth + 1),owner);
    }
    final Cursor advanceInto(int rowOffset, Cursor other) {
        int[] offsets = ((int[]) (store.values[index]));
        int finalOffset = (slot == 0) ? rowOffset : offsets[slot - 1] + rowOffset;
        other.assign(store, strings, (short) (index + 1), finalOffset, (short) (depth + 1),owner);
        return other;
    }
    public final String getString() {
        int[] offsets = ((int[]) (store.values[index]));
        // Components with id 13 keep their characters inline, using an offset column followed by a
        // char column. Other ids store an index that strings resolves.
        if (store.descriptor.components[index].id != 13) {
            //indexed 'smart' string
            return strings.getString(offsets[slot]);
        } else {
            int stringStart = (slot == 0) ? 0 : offsets[slot - 1];
            int stringEnd = offsets[slot];
            int stringLen = stringEnd - stringStart;
            // A zero-length span returns the empty string without building a new String.
            if (stringLen > 0) {
                return new String(
                        ((char[]) store.values[index + 1])
                        , stringStart, stringLen);
            } else {
                return "";
            }
        }
    }
    public final String getStringAt(short countOffset) {
        int[] offsets = ((int[]) (store.values[index + countOffset]));
        if (store.descriptor.getComponentType(countOffset).typeCode
                == -25) {
            //indexed 'smart' string
            return strings.getString(offsets[slot]);
        } else {
            int stringStart = (slot == 0) ? 0 : offsets[slot - 1];
            int stringEnd = offsets[slot];
            int stringLen = stringEnd - stringStart;
            if (stringLen > 0) {
                return new String(
                        ((char[]) store.values[index + 1 + countOffset])
                        , stringStart, stringLen);
            } else {
                return "";
            }
        }
    }
    /**
     * Writes this row's start position into into[0] and returns the whole element column, so the
     * caller reads from that start; getSize gives how many elements to read.
     */
    final int [] readOffsets(int [] into) {
        int [] offsets = into;
        int[] myOffsets = ((int[]) (store.values[index]));
        offsets[0] = (slot == 0) ? 0 : myOffsets[slot - 1];
        return ((int[]) (store.values[index + 1]));
    }
    /** The last element of the array at this position. */
    final int getLastValue() {
        // offsets[slot] is the row's exclusive end, so subtracting one from it gives the position
        // of the last element.
        return ((int[]) store.values[index + 1])[((int[]) store.values[index])[slot] - 1];
    }
    public final int getStart() {
        int[] offsets = ((int[]) (store.values[index]));
        return (slot == 0) ? 0 : offsets[slot - 1];
    }
    final int getStartAt(int countOffset) {
        int[] myOffsets = ((int[]) (store.values[(short)(index + countOffset)]));
        return (slot == 0) ? 0 : myOffsets[slot - 1];
    }
    public final Object getObject(short countOffset) {
        return store.values[index + 1 + countOffset];
    }

    /**
     * Works like readOffsets, but returns the boolean column two places after index instead of the
     * one directly after it.
     */
    final boolean [] getBooleans(int [] into) {
        int [] offsets = into;
        int[] myOffsets = ((int[]) (store.values[index]));
        offsets[0] = (slot == 0) ? 0 : myOffsets[slot - 1];
        return ((boolean[]) (store.values[index + 2]));
    }
    final boolean hasStore() {
        return store != null;
    }

    /**
     * Changes this row's element count by newSize minus the current size, then adjusts the count
     * of every nested column inside this component's range by the same amount.
     */
    final void resize(int newSize) {
        ClassTable cce = store;
        int total = cce.descriptor.getNestedCount(index);
        int change = newSize - getSize();

        for (int j = index + 1; j <= index + total; j++) {
            cce.setCount(j, cce.counts[j] + change);
            // For id 13 columns, the new trailing offsets all get the previous last end, so each
            // added string is empty. The jump on j skips that string's own nested columns.
            if (cce.descriptor.components[(short) j].id == 13) {
                //fill in the new stuff.
                int[] elseOffsets = (int[]) cce.values[j];
                int simpleStart;
                // When the column holds no more entries than were just added, the new offsets
                // start from zero.
                if (cce.counts[j] > change)
                    simpleStart = elseOffsets[cce.counts[j]- 1 - change];
                else
                    simpleStart = 0;
                for (int i = 0; i < change; i++) {
                    elseOffsets[cce.counts[j] - i - 1] = simpleStart;
                }
                j += cce.descriptor.getNestedCount((short) j);
            }
        }
        int[] offsets = (int[]) (cce.values[index]);
        // Moves this row's end by the change and gives every later slot that same end, so those
        // rows read as empty.
        offsets[slot] += change;
        for (int i = slot + 1; i < cce.counts[index]; i++) {
            offsets[i] = offsets[slot];
        }

    }

    /**
     * The referenced column holds a one-based record number, and zero means no reference, so the
     * method returns null. The target table is found from the component's default type code, and
     * slot - 1 turns the number into a zero-based row at column 0, depth 0, with no owner.
     */
    public final Cursor getChild(short countOffset) {
        int slot;
        if ((slot = getIntAt(countOffset)) == 0)
            return null;
        TypeDescriptor cre = store.descriptor.components[(short) (index + countOffset)].defaultValue;
        ClassTable table = strings.findRecordByType(cre.typeCode);
        return new Cursor(table, strings, (short) 0, slot - 1, (short) 0,null);
    }

    final Cursor childInto(Cursor other) {
        int slot;
        if ((slot = getInt()) == 0)
            return null;
        TypeDescriptor cre = store.descriptor.components[index].defaultValue;
        ClassTable table = strings.findRecordByType(cre.typeCode);
        other.assign(table, strings, (short) 0, slot - 1, (short) 0, null);
        return other;
    }
    
    final Cursor descendInto(Cursor other) {
        int slot;
        if ((slot = getInt()) == 0)
            return null;
        TypeDescriptor cre = store.descriptor.components[index].defaultValue;
        ClassTable table = strings.findRecordByType(cre.typeCode);
        other.assign(table, strings, (short) 0, slot - 1, (short) 0, null);
        return other;
    }

    public final Cursor withOffset(int countOffset) {
        // An offset of zero keeps the same column one level deeper, as when stepping into an
        // element type. Any other offset moves to a member column at depth 1.
        return new Cursor(store, strings, (short) (index + countOffset), slot, ((countOffset == 0) ? (short) (depth + 1) : (short) 1),owner);
    }
    final Cursor nestInto(Cursor other) {
        other.assign(store, strings, index, slot, (short) (depth + 1), owner);
        return other;
    }
    public final Cursor seek(String memberName) {
        // Looks the name up in the current node's components. An unknown name throws
        // IllegalArgumentException.
        TypeDescriptor cre = getNode();
        short childOffset;
        // 32767 marks a member name that was not found
        if ((childOffset = cre.getComponentIndex(memberName)) == 32767)
            throw new IllegalArgumentException();
        return withOffset(childOffset);
    }

    /**
     * This is true for a cursor made with the no-argument constructor until assign gives it a
     * table.
     */
    public final boolean isEmpty() {
        return store == null;
    }
}
