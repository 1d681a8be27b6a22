/*
 * Immutable holder that pairs a type table with an index and a count, each set once.
 */
package unnamed;

public final class ClassSlot {

    public final TypeDescriptor table;
    public final int index;
    public final int count;

    public ClassSlot(TypeDescriptor table, int index, int count) {
        this.table = table;
        this.index = index;
        this.count = count;
    }
}
