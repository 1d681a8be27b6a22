/*
 * Declares a cursor over renderers, with an index, a validity flag and an owning dataset.
 * isAtOrBefore combines the index and validity checks, and isEmpty returns false unless a subclass
 * overrides it.
 */
package unnamed;

public abstract class Cursor2 {

    Cursor2() {
    }

    public abstract AbstractRenderer getCurrent();

    public abstract boolean moveTo(AbstractRenderer value) throws DataException;

    public abstract int getIndex();

    /**
     * True only when the cursor is valid and its index is at most limit.
     */
    public final boolean isAtOrBefore(int limit) {
        if (getIndex() <= limit && isValid()) {
            return true;
        }
        return false;
    }

    public abstract void reset();

    public abstract boolean isValid();

    public abstract TileDataset getOwner();

    public abstract TypeDescriptor getEntry();

    public boolean isEmpty() {
        return false;
    }

}
