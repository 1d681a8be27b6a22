/*
 * Growable list of ints whose backing array and count are public; add appends, growing capacity to
 * one and a half times plus four.
 */
package unnamed;

public final class IntArrayList {
    
    public int[] values = new int[0];
    public int size = 0;

    
    public void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            final int[] newNodes = new int[capacity];
            if (size > 0) {
                System.arraycopy(values, 0, newNodes, 0, capacity > size ? size : capacity);
            }
            values = newNodes;
        }
        // Sets the logical size to the requested capacity even when no growth happened, which is
        // why add saves its index first.
        size = capacity;
    }
    
    public boolean add(int value) {
        
        final int index = size;
        
        // Expand array if necessary
        if (size == values.length) {
            ensureCapacity(size * 3 / 2 + 4);
        }
        
        values[index] = value;
        size = index + 1;
        return true;
        
    }
    
}
