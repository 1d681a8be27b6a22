/*
 * Read-only window of length ints starting at offset in a shared array; get shifts the index by
 * offset and is checked only against the whole array.
 */
package unnamed;

public final class IntArraySlice {
    
    private final int[] values;
    private final int offset;
    public final int length;
    
    public IntArraySlice(final int[] values, final int offset, final int length) {
        this.length = length;
        this.values = values;
        this.offset = offset;
    }
    
    public final int get(final int index) {
        return values[index + offset];
    }
    
}
