/*
 * Holds one dataset of typed records, stored as a tree of clusters under root, together with its
 * class table, a shared memory cache and a loader. A query goes through getIterator, which calls
 * getIteratorInternal repeatedly until the returned cursor has reached the requested scale. Each
 * call resolves the class and asks the root to request missing tiles. It then searches the root
 * for matching clusters and lets the cache trim itself by how much was touched. waitForRoot and
 * setLoaded form a wait and notify pair on lock, and the static registry must be set before any
 * instance is built.
 */
package unnamed;

import java.util.Hashtable;

public final class TileDataset {

    static Hashtable registry;

    final MemoryCache cache;
    final Object lock;
    public final String name;

    final ObjectList classes;

    public final TileLoader loader;

    public double tolerance;
    public DataStore projection;

    private int maxDepth;
    boolean cacheable;
    short loadState;
    String loadResult;

    private Cluster pendingTile;

    short minLevel;
    short maxLevel;
    public Cluster root;
    int flags;
    public boolean frozen = false;

    int quality = 0;
    public int defaultLevel = 0;
    public int tileSize = 2;

    private int[] numerators;
    private int[] denominators;


    boolean closed = false;
    byte approximationChoice;
    short stride;
    short depth;
    short padding;

    protected TileDataset(String name, TileLoader manager, MemoryCache cache) {

        lock = new Object();
        classes = new ObjectList();
        maxDepth = 20;
        cacheable = true;
        loadState = 1;
        loadResult = "";
        this.numerators = new int[]{1, 1};
        // The default ratio on each axis is 1 over 200000, until configure replaces these arrays.
        this.denominators = new int[]{200000, 200000};
        this.approximationChoice = 3;
        this.stride = 24;
        this.depth = 47;
        this.padding = 0;
        if (registry == null) {
            throw new RuntimeException("GeoDataset not initialized - make sure GeoDatabase.init() is called before using GeoDataset.");
        } else {
            this.loader = manager;
            this.name = name;
            flags = 0;
            this.cache = cache;
        }
    }

    final void setLoaded(String error) {
        synchronized (lock) {
            loadState = 2;
            loadResult = error;
            lock.notifyAll();
        }
    }

    final int waitForRoot() {
        synchronized (lock) {
            // State 1 means waiting; setLoaded sets 2 and wakes this thread. If setLoaded runs
            // inside the unregister call on this same thread, the state is already 2 and the wait
            // is skipped.
            loadState = 1;

            loader.unregister(this);

            if (loadState == 1) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    Logger.logError("Interrupted while waiting for tileLoader.getRoot()", ex);
                }
            }
            return loadState;
        }
    }


    public final TypeDescriptor getClassAt(short id) {

        // Non-negative ids index this dataset's classes; negative ids are global type codes, and
        // an unknown one throws IndexOutOfBoundsException.
        if (id >= 0) {
            return (TypeDescriptor) classes.items[id];
        } else {
            TypeDescriptor type = TypeRegistry.getTypeByCode(id);
            if (type == null) {
                throw new IndexOutOfBoundsException();
            }
            return type;
        }
    }

    public final TypeDescriptor getClassByName(String clazz) {
        TypeDescriptor type = findClass(clazz);
        if (type == null) {
            // Unknown names throw here, so callers never receive null.
            throw new IllegalArgumentException(clazz);
        }
        return type;
    }

    final short resolveClassId(String clazz) throws DataException {
        TypeDescriptor type = getClassByName(clazz);
        if (type == null) {
            throw new DataException("Unknown class name " + clazz);
        }
        return type.typeCode;
    }

    final boolean hasSparseFlag() {
        // Tests bit 16 of flags; the hidden and dense checks below test bits 25 and 26.
        return (flags & 0x10000) != 0 ? true : false;
    }

    public final boolean hasHiddenFlag() {
        return (flags & (0x01 << 25)) != 0 ? true : false;
    }

    public final boolean hasDenseFlag() {
        return (flags & (0x01 << 26)) != 0 ? true : false;
    }


    final synchronized void setPendingTile(Cluster param) {
        pendingTile = param;
    }

    private synchronized void releasePending() {
        if (pendingTile == null) return;
        ((QuadNode) root).attachChild(pendingTile, 0, null);
        pendingTile = null;
    }

    final void configure(int scale, int depth, int[] stepRatios, int[] units, int q) {
        this.tileSize = scale;
        defaultLevel = depth;
        // The arrays are kept as passed, not copied, and supply getRatio with its numerator and
        // denominator for each axis.
        numerators = stepRatios;
        denominators = units;
        quality = q;
    }

    final TypeDescriptor findClass(String name0) {
        for (int i = 0; i < classes.size; i++) {

            // The first non-null class whose name matches exactly wins; otherwise the global type
            // registry is asked.
            if (classes.items[i] == null || !((TypeDescriptor) classes.items[i]).name.equals(name0)) {
                continue;
            }

            return (TypeDescriptor) classes.items[i];
        }

        return TypeRegistry.findType(name0);
    }

    public final Cursor2 getIterator(String typeName, int[] query, int[] size, int scale) throws DataException {
        int waitTime = 0;
        int currentLevel = 0;
        int sleepTime = 5;
        SpriteBase cursor = new SpriteBase();
        Cursor2 geoCursor;
        while (!(geoCursor = getIteratorInternal(typeName, query, size, scale, cursor)).isAtOrBefore(scale)) {
            int newLevel = ((RouteCursor) geoCursor).routeIndex;
            // The wait clock restarts whenever the cursor's route index grows, so the 20 second
            // timeout measures time spent without progress.
            if (newLevel > currentLevel) {
                waitTime = 0;
                currentLevel = newLevel;
            }
            if (waitTime > 20000) {
                throw new DataException("Timeout in getIterator (level=" + geoCursor.getIndex() + ")");
            }
            if (closed) {
                throw new DataException("Dataset closed");
            }
            try {
                Thread.sleep(sleepTime);
                waitTime += sleepTime;
                if (waitTime > 50) {
                    // Polling starts at 5 ms and moves to 50 ms once more than 50 ms have passed;
                    // after eleven sleeps of 5 ms the total is 55.
                    sleepTime = 50;
                }
            } catch (Exception ignored) {
            }
        }
        return geoCursor;
    }

    public final Cursor2 getIteratorInternal(String typeName, int[] query, int[] bounds, int scale, SpriteBase cursor) throws DataException {

        int requestedScale = scale;
        short descriptorId = resolveClassId(typeName);

        if (cursor == null) {
            cursor = new SpriteBase();
        }

        // A class is visible down to its own offset. In a non-cacheable dataset without the hidden
        // flag, defaultLevel is the bound instead. The hidden flag clamps deeper requests to that
        // bound.
        int maxVisibleScale = !cacheable && !hasHiddenFlag() ? defaultLevel : getClassAt(descriptorId).offset;

        if (hasHiddenFlag() && scale > maxVisibleScale) {
            scale = maxVisibleScale;
        }

        boolean finished = true;
        if (!frozen && !hasDenseFlag()) {
            // Frozen and dense datasets request nothing and count as finished; dense ones instead
            // attach any pending tile.
            finished = ((QuadNode) root).requestMissing(scale, query, bounds, cursor);
        }

        if (hasDenseFlag()) {
            releasePending();
        }

        ObjectList results = new ObjectList();
        int[] tempResults = new int[1];
        int effectiveScale = scale;

        boolean withinExtents = GeoMap.overlapsRect(query, bounds, ((QuadNode) root).getMaxCoords(), ((QuadNode) root).getMinCoords());

        if (scale <= maxVisibleScale && withinExtents) {
            int accessBefore = cache.getAccessCount();
            ((QuadNode) root).search(results, scale, query, bounds, maxDepth, cache, tempResults);
            // The result scale is the depth of the first cluster found, unless nothing was found
            // or a finished search ran in a hidden dataset; it is then raised to at least the
            // requested scale.
            effectiveScale = results.size != 0 && (!finished || !hasHiddenFlag()) ? ((QuadNode) results.items[0]).depth : requestedScale;
            if (!hasDenseFlag()) {
                finished = finished || (tempResults[0] == 100);
                // Expected fetches are the accesses made during the search, times 2 to the power
                // of the scale gap, times 1.2; a gap of 1 and 10 accesses give 24.
                cache.trim((int) ((float) (1 << effectiveScale - scale) * 1.2F * (float) (cache.getAccessCount() - accessBefore)));
            }
        }

        if (effectiveScale < requestedScale) {
            effectiveScale = requestedScale;
        }

        return new RouteCursor(results, descriptorId, effectiveScale, this, query, bounds, finished, cacheable);
    }


    public final double getRatio(int axisIndex) {
        // With the default arrays this gives 1 / 200000 = 0.000005.
        return (double) this.numerators[axisIndex] / (double) this.denominators[axisIndex];
    }

    public final int getClassRank(String id) {
        return this.getClassByName(id).offset;
    }

    public final int[] getSteps() {
        return ((QuadNode) this.root).getMaxCoords();
    }

    public final int[] getMinLevels() {
        return ((QuadNode) this.root).getMinCoords();
    }

    public static final int log2(int value) {
        int exponent;
        // Returns the position of the highest set bit: 8 and 10 both give 3, 1 and 0 give 0, and
        // negative values give 0.
        for (exponent = 0; exponent < 32; ++exponent) {
            // (value / 2^exponent)
            int v = value >> exponent;
            if (v > 1) {
                continue;
            }
            break;
        }
        return exponent;
    }

    /**
     * The filter of an overlay class: its records pass by their "category" attribute, every
     * category enabled until the layer's "set" turns some off.
     */
    public final CategoryFilter getFilter(String className) {
        return new CategoryFilter(getClassByName(className).getComponentIndex("category"));
    }

    public final void resetLevel() {
        // maxDepth is passed to the root search as its depth bound; this sets it to 0 in place of
        // the initial 20.
        maxDepth = 0;
    }

    public final void setMode() {
        // approximationChoice starts at 3.
        this.approximationChoice = 1;
    }


    public final void release(boolean flag) {
        // Drops this dataset's clusters from the shared cache; only a true flag also notifies the
        // loader.
        cache.evictDataset(this);
        if (!flag) {
            return;
        } else {
            loader.onSourceChanged(this);
        }
    }
}
