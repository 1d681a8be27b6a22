package unnamed;

import java.io.InputStream;

/**
 * 缓存键
 */
final class CacheKey2 {
    final QuadNode owner;
    final int level;
    final int row;
    final short classId;
    int pending;
    InputStream stream;
    QuadNode parent;
    SpriteBase cursor;
    SpriteBase nextCursor;

    CacheKey2(QuadNode node, int level, int row, short classId) {
        owner = node;
        this.level = level;
        this.row = row;
        this.classId = classId;
    }

    /**
     * Equality uses level, row and the identity of owner.schema.root only; classId and the mutable fields
     * are ignored. Both owners must be non-null.
     */
    final boolean sameKey(CacheKey2 other) {
        if (level == other.level && row == other.row && (owner.schema.root == other.owner.schema.root))
            return true;
        else
            return false;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof CacheKey2)) return false;
        else return sameKey((CacheKey2) o);
    }

    public final int hashCode() {
        // Built from the same fields as sameKey, so equal keys hash equally.
        return level ^ row ^ owner.schema.root.hashCode();
    }
}
