/*
 * Walks every row of the level-typed record across the QuadNodes in owner, in list order, and
 * loads each row into a renderer. seekNext skips nodes without such a record, so data is set
 * whenever routeIndex is still inside the list. When filtering is on, each row is projected into
 * rowBuf and colBuf and kept only if it overlaps the xs/ys shape.
 */
package unnamed;

final class RouteCursor extends Cursor2 {
    final ObjectList owner;
    int routeIndex;
    private int segIndex;
    private final short level;
    private ClassTable data;
    private final int index;
    private final TileDataset dataset;
    private final int[] xs, ys;
    private final boolean clipped, filtered;
    private final int[] rowBuf, colBuf;

    public RouteCursor(ObjectList owner, short level, int cell, TileDataset ds,
            int[] xs, int[] ys, boolean clipped, boolean filter) {
        this.owner = owner;
        this.routeIndex = 0;
        this.segIndex = 0;
        this.level = level;
        this.index = cell;
        this.data = null;
        this.dataset = ds;
        this.xs = xs;
        this.ys = ys;
        this.clipped = clipped;
        this.filtered = filter;
        if (filter) {
            rowBuf = new int[xs.length];
            colBuf = new int[xs.length];
        } else {
            rowBuf = null; colBuf = null;
        }
        seekNext();
    }

    /**
     * Returns false once all nodes are used. Otherwise it fills c with the next row and returns
     * true; when filtered, rows that fail the overlap test are skipped first.
     */
    public final boolean moveTo(AbstractRenderer c) {
        while (true) {
            if (routeIndex >= owner.size) {
                return false;
            }
            // A finished node resets segIndex and moves on to the next node holding the record
            // before the loop retries.
            if (segIndex >= data.counts[0]) {
                segIndex = 0;
                ++routeIndex;
                seekNext();
            } else {
                c.assign(data, (QuadNode) owner.items[routeIndex],
                        (short) 0, segIndex, (short) 0, null);
                ++segIndex;
                if (!filtered) {
                    return true;
                }
                c.blit(rowBuf, colBuf);
                if (GeoMap.overlapsRect(xs, ys, rowBuf, colBuf)) {
                    break;
                }
            }
        }
        return true;
    }

    public final TileDataset getOwner() {
        return dataset;
    }

    public final int getIndex() {
        return index;
    }

    public final void reset() {
        routeIndex = 0;
        segIndex = 0;
        data = null;
        seekNext();
    }

    private void seekNext() {
        for (; routeIndex < owner.size; ++routeIndex) {
            final short l = level;
            QuadNode n = (QuadNode) owner.items[routeIndex];
            data = n.findRecordByType(l);
            if (data != null) {
                break;
            }
        }
        // Bounds are computed only for filtered cursors, and only on the node just selected.
        if (routeIndex < owner.size && filtered) {
            ((Subdivision) owner.items[routeIndex]).computeBounds();
        }
    }

    public final TypeDescriptor getEntry() {
        return dataset.getClassAt(level);
    }

    public final boolean isValid() {
        return clipped;
    }

    /**
     * A new renderer is made on every call, and the dataset's hidden flag chooses its kind.
     */
    public final AbstractRenderer getCurrent() {
        return dataset.hasHiddenFlag() ? (AbstractRenderer) new SegmentEncoder() : new ResultNode();
    }
}
