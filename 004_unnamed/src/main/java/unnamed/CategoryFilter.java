/*
 * A DelegatingNode that wraps another node's record stream. It keeps a 32-bit mask of enabled
 * categories, one bit per value, and checks it as each record arrives.
 */
package unnamed;

/**
 * Passes on only the records whose category, the value of one attribute, is enabled. All 32
 * categories start enabled; values outside 0..31 always pass.
 */
public final class CategoryFilter extends DelegatingNode {
    private final short attributeIndex;
    /**
     * -1 has all 32 bits set, so every category starts enabled.
     */
    private int enabledBits = -1;

    public CategoryFilter(short attributeIndex) {
        super(null);
        this.attributeIndex = attributeIndex;
    }

    public final void setCategoryEnabled(short category, boolean enabled) {
        if (enabled) {
            enabledBits |= 1 << category;
        } else {
            // Clearing category 3, for example, ANDs the mask with ~8 and leaves the other bits as
            // they were.
            enabledBits &= ~(1 << category);
        }
    }

    public final void setIncluded(short category, boolean included) {
        setCategoryEnabled(category, included);
    }

    public final boolean moveTo(AbstractRenderer renderer) throws DataException {
        // Keeps pulling records from the delegate until one passes; it returns false only once the
        // delegate runs out.
        while (delegate.moveTo(renderer)) {
            int value = valueOf(renderer);
            if (value < 0 || value >= 32 || (enabledBits & 1 << value) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Reads the attribute by its storage: int, short (also enumerations) or byte. */
    private int valueOf(AbstractRenderer renderer) {
        // Signature codes 0 and 1 are read as int, and 4 and 5 as byte; any other code falls
        // through to a short read.
        switch (renderer.getNode().getComponentType(attributeIndex).getSignatureCode()) {
            case 0: case 1:
                return renderer.getIntAt(attributeIndex);
            case 4: case 5:
                return renderer.getByteAt(attributeIndex);
            default:
                return renderer.getShortAt(attributeIndex);
        }
    }
}
