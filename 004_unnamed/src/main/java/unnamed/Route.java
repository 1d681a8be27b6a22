/*
 * Holds a route decoded from a bit stream into a RouteInfo table: one row per segment with
 * bounding box, level, and accumulated length and time. Segment data is fetched lazily. loadRange
 * and getSegment reserve a RoutePart slot and ask DataLoader2 for it, with this route as the
 * callback. event decodes the arriving bytes into the part and notifies every registered listener,
 * while error frees the slot so the part can be requested again. Each constructed route takes a
 * DataStore reference through initRouteInfo, which close gives back once.
 */
package unnamed;

public final class Route implements Listener {
    private final ClassTable table;
    private final RoutePart[] segments;
    private final String routeId;
    private final int firstLeaf, leafCount, accLengthIndex, accTimeIndex;
    private final double scale;
    private final String baseUrl;
    private volatile ImmutableArray listeners = ImmutableArray.empty();
    private volatile boolean closed = false;
    public static final Object ROUTE_LOADED_EVENT = "Route Data Loaded Event";
    private static TypeDescriptor routeInfo = null;

    Route(String baseUrl, String routeId, double d, byte[] b) {
        initRouteInfo();
        if (!baseUrl.endsWith("/")) {
            baseUrl += '/';
        }
        this.baseUrl = baseUrl;
        table = new ClassTable();
        table.initialize(routeInfo);

        this.routeId = routeId;
        this.scale = d;

        BitStream s = new BitStream();
        s.load(b, 0, b.length);
        table.readValues(s);
        // The route totals come from the last row's acc_length and acc_time columns.
        accLengthIndex = readValue(table.counts[0] - 1, 5);
        accTimeIndex = readValue(table.counts[0] - 1, 6);

        // Level-0 rows count toward firstLeaf and all others toward leafCount. With three level-0
        // rows and five level-1 rows, firstLeaf is 3 and leafCount is 5.
        int firstLeaf = 0, leafCount = 0;
        for (int i = 0; i < table.counts[0]; i++) {
            if (readShort(i) != 0) {
                ++leafCount;
                continue;
            }
            ++firstLeaf;
        }
        this.firstLeaf = firstLeaf;
        this.leafCount = leafCount;
        segments = new RoutePart[table.counts[0]];
    }

    private static synchronized void initRouteInfo() {
        DataStore.init();
        if (routeInfo != null) {
            return;
        }
        // The order of these components fixes the attribute numbers readValue uses: 0-3 are the
        // box, 4 the level, and 5 and 6 the accumulated length and time.
        TypeDescriptor t = new TypeDescriptor("RouteInfo", (short) 1);
        t.addNamedComponents("xmin", TypeRegistry.getType(0));
        t.addNamedComponents("ymin", TypeRegistry.getType(0));
        t.addNamedComponents("xmax", TypeRegistry.getType(0));
        t.addNamedComponents("ymax", TypeRegistry.getType(0));
        t.addNamedComponents("level", TypeRegistry.getType(2));
        t.addNamedComponents("acc_length", TypeRegistry.getType(0));
        t.addNamedComponents("acc_time", TypeRegistry.getType(0));
        routeInfo = t;
    }

    public final double getScale() {
        return scale;
    }

    public final void addListener(Listener l) {
        synchronized (listeners) {
            listeners = listeners.append(l);
        }
    }

    public final int getAccLengthIndex() {
        return accLengthIndex;
    }

    public final int getAccTimeIndex() {
        return accTimeIndex;
    }

    public final int getBound(int index) {
        if (index < 0 || index > 1) {
            return -1;
        }
        return index == 0 ? firstLeaf : leafCount;
    }

    public final synchronized void loadRange(int level, int minx, int miny, int maxx, int maxy) {
        if (closed) {
            return;
        }
        for (int i = 0; i < table.counts[0]; i++) {
            if (segments[i] == null) {
                int rec = i;
                // The box overlap is inclusive: a segment spanning x 0..10 is visible for a query
                // with minx 10, but not for one with minx 11.
                boolean visible = readValue(rec, 0) <= maxx
                        && readValue(rec, 1) <= maxy
                        && readValue(rec, 2) >= minx
                        && readValue(rec, 3) >= miny;
                visible = visible && readShort(rec) == level;
                if (visible) {
                    fetchSegment(i);
                }
            }
        }
    }

    /**
     * Table rows are addressed one past the segment index.
     */
    private short readShort(int index) {        
        return table.getShort(index + 1, (short) 4);
    }

    private int readValue(int index, int att) {
        return table.getInt(index + 1, (short) att);
    }

    public final int readAccTime(int index) {
        return readValue(index, 6);
    }

    public final synchronized RoutePart getSegment(int level, int n, boolean load) {
        // Non-zero levels are offset past the level-0 rows. With firstLeaf 3, level 1 and n 2 give
        // slot 5.
        int seq = n + (level == 0 ? 0 : firstLeaf);
        RoutePart ret = segments[seq];
        // A part is returned only after its data has arrived. A part still in flight yields null
        // without a new request.
        if (ret != null && ret.dirty) {
            return ret;
        }
        if (ret == null && load) {
            fetchSegment(seq);
        }
        return null;
    }

    public final void event(Object from, Object type, Object param, Object data) {
        if (closed) {
            return;
        }
        // The data is decoded into the part, and listeners are notified through a snapshot of the
        // listener array read once.
        if (type instanceof RoutePart) {
            byte[] b = (byte[]) data;
            RoutePart o = (RoutePart) type;
            BitStream s = new BitStream();
            s.load(b, 0, b.length);
            o.values.readValues(s);
            o.dirty = true;
            ImmutableArray list = listeners;
            for (int i = 0; i < list.size(); ++i) {
                ((Listener) list.get(i)).event(ROUTE_LOADED_EVENT, null, null, null);
            }
        }
    }

    public final void error(Object from, Object type, Object param, String data) {
        Logger.logErrorMessage("Unhandled error in Route: " + data);
        if (type instanceof RoutePart) {
            synchronized (this) {
                for (int i = 0; i < segments.length; i++) {
                    // The identity comparison clears the failed part's slot, so loadRange or
                    // getSegment can request it again.
                    if (segments[i] == type) {
                        segments[i] = null;
                    }
                }
            }
        }
    }

    private synchronized void fetchSegment(int seq) {
        if (closed) {
            return;
        }
        if (segments[seq] != null) {
            return;
        }
        // The slot is filled before the request, so repeated calls skip it while the load is
        // pending.
        segments[seq] = new RoutePart(seq);
        DataLoader2.getInstance().loadUncached(buildUrl(baseUrl, routeId,
                segments[seq].number), null, false, this, segments[seq]);
    }

    public final synchronized void close() {
        if (closed) {
            return;
        }
        // The closed flag makes the DataStore release happen only once. Later events, loads and
        // fetches are ignored.
        closed = true;
        DataStore.release(true);
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * For server "S/", id "7" and number 3, this gives "S/GetRoute?id=7&seqno=3".
     */
    static String buildUrl(String server, String id, int number) {
        return server + "GetRoute?id=" + id + "&seqno=" + number;
    }
}
