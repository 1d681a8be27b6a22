/*
 * Growable array list exposing its backing array and size directly; callers such as IdocParser
 * write into items after setSize. Slots from size up to the array length are kept null by setSize
 * and removeAt.
 */
package unnamed;

public final class ObjectList {
    public Object[] items;
    public int size;

    public ObjectList() {
        this.clear();
    }

    public final void clear() {
        this.items = new Object[0];
        this.size = 0;
    }

    /**
     * Growing beyond the array allocates exactly newSize and copies the live items; shrinking
     * keeps the array and nulls every slot from newSize on.
     */
    public final void setSize(final int newSize) {
        if (newSize > this.items.length) {
            final Object[] temp = new Object[newSize];
            if (this.size > 0) {
                final int n = (newSize > this.size) ? this.size : newSize;
                System.arraycopy(this.items, 0, temp, 0, n);
            }
            this.items = temp;
        } else if (newSize < this.items.length) {
            for (int i = newSize; i < this.items.length; ++i) {
                this.items[i] = null;
            }
        }
        this.size = newSize;
    }

    /**
     * Shifts later items left by one and nulls the freed last slot.
     */
    public final void removeAt(int index) {
        while (index < this.size - 1) {
            this.items[index] = this.items[index + 1];
            ++index;
        }
        --this.size;
        this.items[this.size] = null;
    }

    public final int indexOf(final Object item) {
        if (item == null) {
            for (int i = 0; i < this.size; ++i) {
                if (this.items[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < this.size; ++i) {
                if (item.equals(this.items[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty list.
     */
    public final Object peekLast() {
        return this.items[this.size - 1];
    }

    /**
     * Appends at the end. When full the array grows to (size + 1) * 3 / 2 + 4 slots, so 0 becomes
     * 5 and 5 becomes 13, while size is restored afterwards.
     */
    public final void add(final Object item) {
        final int position = this.size;
        if (this.items.length == this.size) {
            final int n2 = this.size * 3 / 2;
            if (this.items.length < n2 + 4) {
                // grow the backing array but keep the logical size
                final int size = this.size;
                this.setSize((this.size + 1) * 3 / 2 + 4);
                this.size = size;
            }
        }
        if (this.size > 0) {
            System.arraycopy(this.items, position, this.items, position + 1, this.size - position);
        }
        this.items[position] = item;
        ++this.size;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ObjectList)) {
            return false;
        }
        final ObjectList list = (ObjectList) obj;
        if (this.size != list.size) {
            return false;
        }
        for (int i = 0; i < this.size; ++i) {
            final Object o = this.items[i];
            final Object o2 = list.items[i];
            if (o == null) {
                if (o2 != null) {
                    return false;
                }
            } else if (o != o2 && !o.equals(o2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the java.util.List hash formula over the live items only.
     */
    @Override
    public final int hashCode() {
        int n = 1;
        for (int i = 0; i < this.size; ++i) {
            final Object o = this.items[i];
            n = 31 * n + ((o == null) ? 0 : o.hashCode());
        }
        return n;
    }
}
