/*
 * Tracks loaded clusters in order of use and evicts them to keep their summed size under a limit
 * that is tuned by free heap. add and moveToFront both place clusters at the list tail and return
 * a cursor to that position. trim removes from the head, so the least recently added or moved
 * cluster goes first, and evictDataset drops every cluster that belongs to one dataset. Every
 * method synchronizes on the cache.
 */
package unnamed;

final class MemoryCache {
    private final DoublyLinkedList entries = new DoublyLinkedList();
    private int totalSize;
    private int accessCount;
    private int lastSize = 0;
    private int lastTrim = 0;
    private int limit;

    public MemoryCache() {
        // The limit is in kilobytes; trim turns it into a byte count by shifting left by 10.
        this.limit = 1000;
        this.totalSize = 0;
        this.accessCount = 0;
    }

    final synchronized void setLimit(int kb) {
        limit = kb;
    }

    private synchronized int getLimit() {
        return limit;
    }

    final synchronized int getAccessCount() {
        return accessCount;
    }

    final synchronized ListCursor add(Cluster node, ListCursor iter) {
        accessCount++;
        totalSize += node.totalSize();
        if (iter == null) {
            // New cluster
            entries.addLast(node);
            iter = entries.listIterator(entries.getSize() - 1);
        } else {
            iter.setValue(node);
            // When a cursor is given, its slot is overwritten in place and a copy of that cursor
            // is returned.
            iter = iter.copy();
        }
        return iter;
    }

    final synchronized ListCursor moveToFront(ListCursor iter) {
        accessCount++;
        if (iter != null) {
            Object obj = iter.getCurrent();
            iter.remove();
            entries.addLast(obj);
            iter = entries.listIterator(entries.getSize() - 1);
            return iter;
        } else {
            return null;
        }
    }

    final synchronized void trim(int fetchCount) {
        // Does nothing when the total size has not changed since the previous trim.
        if (lastSize == totalSize) return;
        if (fetchCount >= lastTrim) {
            // lastTrim is the entry count that trim never goes below; it jumps to fetchCount plus
            // 2, or else decays toward fetchCount: 20 and 10 give 19.
            lastTrim = fetchCount + 2;
        } else {
            lastTrim = (9 * lastTrim + fetchCount) / 10;
        }

        lastSize = totalSize;

        int limit = getLimit();
        int freeK = (int) (Runtime.getRuntime().freeMemory() / 1000);
        if (freeK < 300) {
            Runtime.getRuntime().gc();
            freeK = (int) (Runtime.getRuntime().freeMemory() / 1000);
        }

        // In kb:
        if (freeK > 300) {
            // Example with limit 1000: 700 K free gives min(1500, 1200) = 1200, while 100 K free
            // gives max(500, 900) = 900.
            limit = Math.min(3 * limit / 2, limit + (freeK - 300) / 2);
        } else {
            limit = Math.max(limit / 2, limit - (300 - freeK) / 2);
        }

        int maxSize = limit << 10;

        while ((totalSize > maxSize) && (entries.getSize() > lastTrim)) {
            Cluster clusterNode = (Cluster) entries.getFirst();
            totalSize -= clusterNode.totalSize();

            clusterNode.clearCache();
            clusterNode.parent.removeChild(clusterNode);
            entries.removeFirst();

        }
    }

    final synchronized void evictDataset(TileDataset geoDataset) {
        ListCursor iter = entries.listIterator(0);
        while (iter.hasNext()) {
            Cluster clusterNode = (Cluster) iter.getCurrent();
            if (clusterNode.schema == geoDataset) {
                iter.remove();
                totalSize -= clusterNode.totalSize();
                clusterNode.clearCache();
                clusterNode.parent.removeChild(clusterNode);
            }
        }
    }
}
