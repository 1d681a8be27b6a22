/*
 * Represents one node of a spatial tile tree: it decodes special configuration records as they
 * arrive and answers range queries over its children. afterRecord turns the string-table,
 * dataset-info and configuration records into schema settings and the root's bounds. onLoaded then
 * picks up the tree record, whose rows give each child's slot, packed corner coordinates and
 * level. search and requestMissing both lock the shared TileDataset, cancel its pending loads and
 * walk the intersecting children recursively. The first collects loaded nodes and counts absent
 * ones, and the second gathers CacheKey2 requests for absent children. createChild builds a child
 * from the same tree rows.
 */
package unnamed;

public class QuadNode extends Cluster {
    protected int[] minXY, maxXY;
    ClassTable tree;
    /**
     * The deepest level below this node. search and collectMissing stop once their target level is
     * not below it.
     */
    int depth;

    QuadNode(TileDataset schema, QuadNode parent, short offset) {
        super(schema, parent, offset);
        depth = schema.defaultLevel;
        minXY = new int[schema.tileSize];
        maxXY = new int[schema.tileSize];
    }

    void afterRecord(int index) throws DataException {
        short typ = records[index].descriptor.typeCode;
        TileDataset tds = schema;
        if (typ == -15) { // string table record
            ClassTable data = records[index];
            stringTable = new ObjectList();
            // lens holds end offsets into b, and each string runs from the previous end. For b
            // "abcde" and lens {2,5}, the table gets "ab" and "cde".
            int start = 0;
            int[] lens = (int[]) data.values[0];
            char[] b = (char[]) data.values[1];
            if (b != null) {
                for (int t : lens) {
                    stringTable.add(new String(b, start, t - start));
                    start = t;
                }
            }
            data.values = null;
        } else if (typ == tds.padding && tds.hasHiddenFlag()) {
            ClassTable data = records[index];
            int[] i = (int[]) data.values[0];
            // At least five ints are needed. They are read as minX, maxX, minY, maxY in that order
            // and stored on the root node, not on this one.
            if (data.counts[0] < 5) {
                throw new DataException("Data format error, missing dataset info items.");
            }
            QuadNode n = (QuadNode) tds.root;
            n.minXY[0] = i[0];
            n.minXY[1] = i[2];
            n.maxXY[0] = i[1];
            n.maxXY[1] = i[3];
            Integer.toString(i[4]);
            // Nine or more ints add a base and a scale per axis. A tenth int supplies the
            // revision, which otherwise stays 0.
            if (data.counts[0] >= 9) {
                int[] base = new int[2];
                int[] scale = new int[2];
                base[0] = i[5];
                base[1] = i[6];
                scale[0] = i[7];
                scale[1] = i[8];
                int revision = 0;
                if (data.counts[0] > 9) {
                    revision = i[9];
                }
                tds.configure(2, 0, base, scale, revision);
            }
            data.values = null;
        } else if (typ == tds.depth) {
            ClassTable data = records[index];
            TypeDescriptor config = tds.getClassAt(tds.depth);
            depth = data.cursor(1, config.getComponentIndex("rootLevel"), this).getShort();
            final short dim = data.cursor(1, config.getComponentIndex("dimension"), this).getShort();
            minXY = new int[dim];
            maxXY = new int[dim];
            Cursor xs = data.cursor(1, config.getComponentIndex("resolutionNumerator"), this);
            Cursor ys = data.cursor(1, config.getComponentIndex("resolutionDenominator"), this);
            int[] base = new int[dim];
            int[] scale = new int[dim];
            for (short i0 = 0; i0 < dim; ++i0) {
                base[i0] = xs.advance(i0).getInt();
                scale[i0] = ys.advance(i0).getInt();
            }
            int revision = 0;
            data.cursor(1, config.getComponentIndex("longName"), this).getString();
            short maxLevelAt = config.getComponentIndex("classMaxLevels");
            // Properties and bounds are read only when the descriptor has enough components beyond
            // classMaxLevels. Shorter descriptors keep revision 0 and leave the root bounds as
            // they were.
            if (config.getComponentCount() > maxLevelAt + 3) {
                short propAt = config.getComponentIndex("properties");
                Cursor properties;
                if ((properties = data.cursor(1, propAt, this)).getSize() > 0) {
                    int len = properties.getSize();
                    for (int i0 = 0; i0 < len; ++i0) {
                        Cursor item = properties.advance(i0);
                        String name = item.seek("name").getString();
                        if (name.equals("date")) {
                            item.seek("value").getString();
                        } else if (name.equals("_dsver_")) {
                            revision = Integer.parseInt(item.seek("value").getString());
                        }
                    }
                }
                if (config.getComponentCount() > propAt + 5) {
                    Cursor bounds = data.cursor(1, config.getComponentIndex("bounds"), this);
                    int[] b = (int[]) bounds.getObject((short) 0);
                    // bounds is a flat array starting at step: the first half holds the minimum
                    // coordinates and the second half the maximums. With step 0 and 4 entries, the
                    // minimums are b[0],b[1] and the maximums b[2],b[3].
                    final int step = bounds.getStart();
                    final int entries = bounds.getSize();
                    QuadNode n = (QuadNode) tds.root;
                    n.minXY[0] = b[step];
                    n.minXY[1] = b[step + 1];
                    n.maxXY[0] = b[step + entries / 2];
                    n.maxXY[1] = b[step + (entries / 2) + 1];
                }
            }
            tds.configure(dim, depth, base, scale, revision);
            // Every class first gets tds.defaultLevel after configure, and then the classMaxLevels
            // list overrides selected classes by classId. Swapping these two loops would lose the
            // overrides.
            for (int i0 = 0; i0 < tds.classes.size; ++i0) {
                ((TypeDescriptor) tds.classes.items[i0]).offset = (short) tds.defaultLevel;
            }
            Cursor levels = data.cursor(1, maxLevelAt, this);
            for (int i0 = 0; i0 < levels.getSize(); ++i0) {
                Cursor level = levels.advance(i0);
                tds.getClassAt(level.seek("classId").getShort()).offset = (short) level.seek("maxLevel").getInt();
            }
            data.values = null;
        }
    }

    void onLoaded() {
        tree = findRecordByType(schema.stride);
        // With the hidden flag set and no level known, a node with children gets depth 99 and a
        // leaf gets depth 0.
        if (schema.hasHiddenFlag() && depth == 0) {
            if (children.length > 0) {
                depth = 99;
            } else {
                depth = 0;
            }
        }
    }

    /**
     * Column 1 of row n+1 points to another tree row, whose columns 2 and 3 hold the x and y
     * written into b. getMaxBounds reads the row just before that one.
     */
    protected final void getMinBounds(int n, int[] b) {
        final int wut = tree.getInt(n + 1, (short) 1);
        int x, y;
        b[0] = x = tree.getInt(wut, (short) 2);
        b[1] = y = tree.getInt(wut, (short) 3);
    }

    protected final void getMaxBounds(int n, int[] b) {
        final int wut = tree.getInt(n + 1, (short) 1);
        int x, y;
        b[0] = x = tree.getInt(wut - 1, (short) 2);
        b[1] = y = tree.getInt(wut - 1, (short) 3);
    }

    /**
     * Column 4 of the tree is a byte array indexed by child number. Java bytes are signed, so
     * stored values above 127 read as negative.
     */
    private int getLevelValue(int id) {
        return ((byte[]) tree.values[4])[id + 1 - 1];
    }

    private boolean hasTree() {
        if (tree != null && tree.size() > 4) {
            return true;
        }
        return false;
    }

    protected final int childCount() {
        return minXY.length;
    }

    // Called from within class synchronizations.
    private boolean collectMissing(int limit, final int[] lower, final int[] upper, ObjectList found) {
        // Adds a CacheKey2 for each absent child that intersects the box and may hold data at
        // limit, then recurses into loaded children. Returns true only when nothing was added
        // anywhere below.
        if (depth <= limit) {
            return true;
        }
        boolean allFound = true;
        // Without a tree record, every child is treated as reaching the limit, and recursion stops
        // one level earlier.
        boolean unbalanced = !hasTree();
        short count = (short) children.length;
        for (short lat = 0; lat < count; ++lat) {
            if (children[lat] == null) {
                if (unbalanced || getLevelValue(lat) >= limit) {
                    if (intersects(lower, upper, lat)) {
                        found.add(new CacheKey2(this, getFieldOffset(lat),
                                getFieldType(lat), lat));
                        allFound = false;
                    }
                }
            }
        }
        if (limit < (unbalanced ? depth - 1 : depth)) {
            for (int lon = 0; lon < count; ++lon) {
                // Column 0 of row lon+1 holds a one-based child slot, hence the minus one.
                int lat = (short) (tree.getInt(lon + 1, (short) 0) - 1);
                if (!unbalanced && getLevelValue(lon) < limit) {
                    continue;
                }
                if (children[lat] != null && intersects(lower, upper, lon)) {
                    if (!((QuadNode) children[lat]).collectMissing(limit, lower, upper, found)) {
                        allFound = false;
                    }
                }
            }
        }
        return allFound;
    }

    public final int[] getMinCoords() {
        return maxXY;
    }

    public final int[] getMaxCoords() {
        return minXY;
    }

    /**
     * Fills shared with intersecting loaded nodes that carry data and writes the found percentage
     * into out[0]. For example, 3 nodes collected with an estimated 1 still missing give
     * 100*3/(1+3) = 75, and no missing nodes give 100. The list is then reordered by ascending
     * depth.
     */
    protected void search(ObjectList shared, int level, final int[] lower, final int[] upper,
            int band, MemoryCache cache, int[] out) {
        if (level > depth) {
            return;
        }
        synchronized (schema) {
            schema.loader.cancelFor(schema);
            out[0] = 100;
            int found = searchLevel(shared, level, lower, upper, cache); // Reports percentage.
            out[0] = found == 0 ? 100 : 100 * shared.size / (found + shared.size);
        }
        if (shared.size > 1) {
            // Order the found nodes by ascending depth.
            int min = 31;
            // min starts at 31 and max at 0, and depths of 31 or more never raise max. Nodes with
            // such depths, like the 99 set in onLoaded, are never matched and drift to the tail.
            int max = 0;
            for (int i = 0, s = shared.size; i < s; ++i) {
                int at = ((QuadNode) shared.items[i]).depth;
                if (at < 31 && at > max) {
                    max = at;
                }
                if (at < min) {
                    min = at;
                }
            }
            if (max > min) {
                int pos = 0;
                // One pass per depth value moves the matching nodes to the front. Depths {3,1,2}
                // become {1,3,2} after depth 1 and {1,2,3} after depth 2.
                for (int i = min; i <= max; ++i) {
                    for (int j = pos, t = shared.size; j < t; ++j) {
                        if (((QuadNode) shared.items[j]).depth == i) {
                            Object temp = shared.items[pos];
                            shared.items[pos++] = shared.items[j];
                            shared.items[j] = temp;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an estimate of the nodes still missing. Loaded intersecting children are searched
     * recursively, and each absent one counts as 1 << (d-1-level), so d=5 and level 2 count 4.
     */
    private int searchLevel(ObjectList found, int level, final int[] lower, final int[] upper,
            MemoryCache c) {
        boolean hasOnlyChildren = false;
        int pending = 0;
        int d = depth;

        Cluster co = this;
        for (int i = 0; i < co.records.length; ++i) {
            ClassTable rec = co.records[i];
            short ty = rec.descriptor.typeCode;
            // A record whose type code lies past the configuration type marks this node as
            // carrying data, so the node is added to the result.
            if (ty >= (short) (schema.depth + 1)) {
                hasOnlyChildren = true;
                break;
            }
        }
        if (hasOnlyChildren) {
            found.add(this);
        }
        if (d > level) {
            short count = (short) children.length;
            for (int i = 0; i < count; ++i) {
                short lat = (short) (tree.getInt(i + 1, (short) 0) - 1);
                QuadNode x = (QuadNode) children[lat];
                if (intersects(lower, upper, i)) {
                    if (x != null) {
                        pending += x.searchLevel(found, level, lower, upper, c);
                    } else {
                        pending += 1 << d - 1 - level;
                    }
                }
            }
        }
        cache = c.moveToFront(cache);
        return pending;
    }

    /**
     * Under the schema lock, pending loads are cancelled, missing children are collected and a
     * fresh request is sent with the listener. The result is true when nothing was missing.
     */
    protected final boolean requestMissing(int detail, final int[] lower, final int[] upper, SpriteBase listener) {
        ObjectList need = new ObjectList();
        synchronized (schema) {
            schema.loader.cancelFor(schema);
            boolean res = collectMissing(detail, lower, upper, need);
            schema.loader.request(need, detail, lower, upper, listener);
            return res;
        }
    }

    Cluster createChild(short c) {
        QuadNode ret = new QuadNode(schema, this, c);
        ret.level = getFieldOffset(c);
        if (ret.level == level) {
            int[] tile = computeRange(c);
            ret.offset = tile[0];
            ret.stride = tile[1];
        }
        // Depth comes from the tree's level byte when a tree exists; otherwise it is inherited
        // from this node.
        if (hasTree()) {
            ret.depth = getLevelValue(c);
        } else {
            ret.depth = depth;
        }
        int[] ur = ret.minXY, ll = ret.maxXY;
        getMaxBounds(c, ur);
        getMinBounds(c, ll);
        return ret;
    }

    /**
     * The rows before and at the column-1 pointer give the child's corners, and the test is
     * half-open. A child spanning x 10..20 misses a query whose lower x is 20 but meets one whose
     * upper x is 10.
     */
    protected final boolean intersects(final int[] lower, final int[] upper, int located) {
        int wut = tree.getInt(located + 1, (short) 1);
        boolean in;
        int x0 = tree.getInt(wut - 1, (short) 2);
        int y0 = tree.getInt(wut - 1, (short) 3);
        int x1 = tree.getInt(wut, (short) 2);
        int y1 = tree.getInt(wut, (short) 3);
        in = x0 <= upper[0] && x1 > lower[0] && y0 <= upper[1] && y1 > lower[1];
        return in;
    }
}
