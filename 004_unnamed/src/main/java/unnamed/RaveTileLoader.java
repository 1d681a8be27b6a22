/*
 * Fetches and caches tiled geodata from a RaveGeo server over HTTP. getTypeName opens the database
 * and blocks until the reply arrives through event, which parses the session handle and the
 * dataset names; unregister then opens one dataset, and handleTileData builds that dataset's root
 * node from the reply. Tile reads go through the inherited job list: processJob serves a job from
 * the cache or batches it with sibling jobs into one DatasetRead request, and readTileStream later
 * consumes the reply stream tile by tile, loading children, splitting jobs and caching bytes. A
 * reply whose size field holds a code from 999990 to 999999 either triggers reconnect, which
 * clears the handle and holds requests until a new one arrives, or fails the request. The handle,
 * the pending-request list and the job list are shared with callback threads and guarded by this
 * object's monitor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Uses http request to load rave data (2.0)
 */
final class RaveTileLoader extends TileLoader implements Listener
{
    /**
     * Entries are {id, callback, schema, query string} arrays, held while no handle is valid;
     * processPending resends them and then empties the list.
     */
    private final ObjectList pendingRequests = new ObjectList();
    /**
     * The database key, taken from the server string without its leading flag character; it is
     * sent on every open and passed to SecureReader for cached tile bytes.
     */
    private final String accessKey;
    /**
     * Non-null only when the server string carries a C-prefixed second part; tile bytes then pass
     * through SecureReader.decrypt on their way into and out of the cache.
     */
    private final String cacheName;
    private final int appId;
    /**
     * Set when the database part of the server string starts with 'S'; open and reconnect requests
     * then go over https.
     */
    private final boolean secure;
    private final StorageStub tileCache;
    private final boolean online;
    private final String serverUrl;
    /**
     * Session handle from the last DatabaseOpen reply; null before the first open and while a
     * reconnect is outstanding, which holds back every request that needs it.
     */
    private String handle = null;
    /** The handle that the last reconnect replaces, given back when that reconnect fails. */
    private String replacedHandle = null;
    /**
     * Time of the last accepted open reply; reconnect does nothing within one minute of it.
     */
    private long lastOpenTime = 0;
    private final Listener listener;
    /**
     * Set by onShutdown so that a failed reconnect neither sends a notice nor starts another
     * attempt after shutdown.
     */
    private boolean closed = false;
    /**
     * The line that follows <EOM> in the last open reply; getTypeName returns it.
     */
    private String responseText = "";
    /**
     * Becomes true after the first cache-write failure other than OutOfMemoryError, so later
     * failures of that kind are not logged.
     */
    private boolean cacheFailed = false;


    /**
     * The server string may be 'M' followed by pipe-separated parts: the first names the database,
     * an optional 'C'-prefixed second gives cacheName. For example "MSabc|Cstore" gives secure
     * true, accessKey "abc" and cacheName "store"; a plain "Sabc" gives the same without a
     * cacheName. The super call runs datasetPath first, so a URL without /geodata/ fails before
     * serverUrl is derived.
     */
    RaveTileLoader(final String baseURL, String server, final int appId, final Listener parent,
            final StorageStub cache, final boolean online) throws DataException
    {
        super(baseURL, datasetPath(baseURL));

        serverUrl = baseURL.substring(0, baseURL.indexOf("geodata/")) + "RaveGeoServer2_0";
        listener = null;

        if ((server == null) || (server.length() == 0))
        {
            // A single space keeps the charAt(0) checks below from failing on null or empty input,
            // and yields secure false.
            server = " ";
        }

        String db = server;

        String cacheN = null;

        if (server.charAt(0) == 'M')
        {
            final String parts[] = LayerDispatcher.splitPipes(server.substring(1));

            db = parts[0];

            if (parts.length > 1)
            {
                if (parts[1].charAt(0) == 'C')
                {
                    cacheN = parts[1].substring(1);
                }
            }
        }

        secure = db.charAt(0) == 'S';
        accessKey = db.substring(1);
        cacheName = cacheN;
        this.appId = appId;
        tileCache = cache;
        this.online = true;
    }


    /**
     * Returns the part of the url after "/geodata/".
     */
    private static String datasetPath(final String baseURL)
    {
        final String tag = "/geodata/";
        final int pos = baseURL.indexOf(tag) + tag.length();

        // indexOf returns -1 when the tag is absent, which makes pos 8, one less than the tag
        // length; any real match gives at least 9.
        if (pos < tag.length())
        {
            throw new IllegalArgumentException("Illegal url " + baseURL + " (must contain " + tag + ")");
        }

        return baseURL.substring(pos);
    }


    /**
     * Opens the database session and blocks until the reply is applied. The wait releases this
     * monitor so parseReply or error can set state and call notifyAll; state 0 means open, 2 a
     * failed reply, 3 access denied. On success consumers holds the dataset names from the reply,
     * and the returned text is the line after <EOM>.
     */
    public final synchronized String getTypeName() throws DataException
    {
        // Cleared first so names from an earlier open do not mix with those parseReply adds.
        consumers.setSize(0);
        responseText = "";

        if (online)
        {
            state = 1;

            final String requestData =
                    "db=" + prefix + "&appid=" + appId + "&key=" + accessKey;
            String server = serverUrl;

            // Only the open and reconnect requests are moved to https; the other requests use
            // serverUrl as it stands.
            if (secure & server.startsWith("http:"))
            {
                server = "https" + server.substring("http".length());
            }

            // The "odbid" tag comes back as the key in event or error, which routes the reply to
            // parseReply or to the failure branch.
            DataLoader2.getInstance().loadWithFlag(server + "/DatabaseOpen", requestData, false,
                this, "odbid", false);

            try
            {
                // Looping guards against wakeups that leave state at 1.
                while (getState() == 1)
                {
                    this.wait();
                }
            }
            catch (final InterruptedException e)
            {
                // ignorera
            }

            // An interrupt ends the wait early; with state still 1 this check then throws.
            if (getState() != 0)
            {
                // buffer holds either the reply body lines or the loader's error message.
                throw new DataException("Failed to open " + getName() + ": " + buffer);
            }
        }
        else
        {
            state = 0;
        }

        return responseText;
    }


    /**
     * Sends DatabaseClose only for an open session (state 0); setting state to 1 afterwards makes
     * a second call return early.
     */
    protected final void onShutdown()
    {
        closed = true;

        if (state != 0)
        {
            return;
        }

        if (online)
        {
            final String requestData = "handle=" + handle;
            final String server = serverUrl + "/DatabaseClose";
            DataLoader2.getInstance().loadUncached(server, requestData, false, null, null);
        }

        state = 1;
    }


    /**
     * Creates a reader for reading a the database reply stream
     * 
     * @param stream The stream to read the reply from
     * @return the LineReader making up the response
     */
    private static LineReader createReader(final InputStream stream)
    {
        try
        {
            // ISO-8859-1 maps each byte to one char; if the runtime lacks it, the platform default
            // charset is used.
            return new LineReader(new InputStreamReader(stream, "ISO-8859-1"));
        }
        catch (final UnsupportedEncodingException e)
        {
        }

        return new LineReader(new InputStreamReader(stream));
    }


    /**
     * Reads an open reply: status line, handle line, pipe-separated dataset names, then body lines
     * up to <EOM> into aResponseText and at most one more line into aResponseText2. On an I/O
     * failure the status is cleared, so parseReply treats the reply as not OK.
     */
    private static void parseOpenReply(final InputStream stream, final StringBuffer aStatus,
            final StringBuffer aHandle, final StringBuffer aSchemas, final StringBuffer aResponseText,
            final StringBuffer aResponseText2)
    {
        try
        {
            final LineReader reader = createReader(stream);

            aStatus.append(reader.readLine());
            aHandle.append(reader.readLine());
            aSchemas.append(reader.readLine());

            String line = reader.readLine();

            while (!line.equals("<EOM>"))
            {
                aResponseText.append(line);

                // Reaching the end of input before the <EOM> line marks the reply as malformed.
                if (reader.eof)
                {
                    throw new IOException("Invalid reply from database open");
                }

                line = reader.readLine();
            }

            if (!reader.eof)
            {
                aResponseText2.append(reader.readLine());
            }
        }
        catch (final IOException e)
        {
            aStatus.setLength(0);
            Logger.logError("Failed to open database", e);
        }
    }


    /**
     * Opens one dataset under the current handle; the reply reaches event with aSchema as its key
     * and goes to handleTileData. It is cached under the dataset's level-1, row-0 key, so offline
     * use works only when that entry exists.
     */
    public final void unregister(final TileDataset aSchema)
    {
        final String dataset = aSchema.name;
        final String requestData = "handle=" + handle + "&" + "ds=" + dataset;

        final String key = makeKeyAt(dataset, 1, 0);
        final boolean cached = tileCache.exists(key);

        if (!(online || cached))
        {
            throw new RuntimeException("offline and no data in getRoot");
        }

        DataLoader2.getInstance().loadWithCacheModeAndCache(serverUrl + "/DatasetOpen", requestData, false,
            key, (byte) 1, this, aSchema, tileCache, false);
    }


    /**
     * Asks for a fresh handle and passes the old one. Nothing happens offline, with no handle
     * (before the first open or while a reconnect is outstanding), or within one minute of the
     * last open; in that last case an error 30 seconds after opening just requeues the request,
     * and it goes out again at once with the current handle.
     */
    private synchronized void reconnect()
    {
        if (!online)
        {
            return;
        }

        if (handle == null)
        {
            return;
        }

        if ((System.currentTimeMillis() - lastOpenTime) <= 1 * 60 * 1000)
        {
            return;
        }

        final String requestData = "db=" + prefix + "&appid=" + appId + "&key=" + accessKey + "&oldhandle=" + handle;
        // Clearing the handle makes queueRequest hold requests, buildTileQuery return null and
        // findJob return nothing until parseReply(true) stores the new handle, or error gives
        // the old one back.
        replacedHandle = handle;
        handle = null;

        String server = serverUrl;

        if (secure & server.startsWith("http:"))
        {
            server = "https" + server.substring("http".length());
        }

        // The "rdbid" tag routes the reply to parseReply with reconnected true, or to the branch
        // in error that restores the old handle.
        DataLoader2.getInstance().load(server + "/DatabaseOpen", requestData, false, this, "rdbid");
    }


    /**
     * Resends every held request with the current handle. Entries with a schema and no query
     * string are dataset opens and go back through unregister; the rest have the handle in their
     * query replaced. The list is cleared even if a resend throws.
     */
    private synchronized void processPending()
    {
        try
        {
            for (int i = 0; i < pendingRequests.size; i++)
            {

                final Object item[] = (Object[]) pendingRequests.items[i];
                final String extra = (String) item[3];
                final TileDataset schema = (TileDataset) item[2];

                if ((schema != null) && (extra == null))
                {
                    unregister(schema);
                }
                else
                {
                    // The whole item array is passed on so that the reply comes back to
                    // handleDynamicTileData with the same callback data.
                    sendDynamicRequest(modifyHandle(extra, handle), item);
                }
            }
        }
        finally
        {
            pendingRequests.clear();
        }
    }


    /**
     * Holds a request for resending; when a handle is already present (the reconnect was skipped
     * or has finished), the list is flushed at once.
     */
    private synchronized void queueRequest(final Object id, final Listener callbackObject,
            final TileDataset schema, final String extra)
    {
        pendingRequests.add(new Object[] { id, callbackObject, schema, extra });

        if (handle != null)
        {
            processPending();
        }
    }


    /**
     * return true if code is an exception code
     */
    private boolean handleErrorCode(final int code, final Object id, final Listener callbackObject,
            final TileDataset schema, final String extra)
    {
        // Requests built by requestTiles carry their query string in extra; dataset opens have
        // none, so this flag is true only for dataset opens.
        final boolean isDynamic = extra == null;

        // Only values from 999990 to 999999 in the size field are server error codes; any other
        // value is tile data.
        if ((code < 999990) || (code > 999999))
        {
            return false;
        }

        // 999996 always leads to a reconnect and a retry; 999998 does so only for requests with a
        // query string. Dataset opens with 999998, and all other codes, fail: through the callback
        // if there is one, or else by marking the schema loaded with a message.
        if ((code == 999996) || ((code == 999998) && !isDynamic))
        {
            reconnect();
            queueRequest(id, callbackObject, schema, extra);
        }
        else
        {
            if (callbackObject != null)
            {
                callbackObject.error(TileLoader.GEODATA_EVENT, id, null, "Failed to load data");
            }
            else
            {
                if (code == 999997)
                {
                    schema.setLoaded("Not found");
                }
                else
                {
                    schema.setLoaded("code=" + code);
                }
            }
        }

        // handleTileData always passes a null id, so a failed dataset open has its cached reply
        // removed and a later open asks the server again.
        if (id == null)
        {
            tileCache.delete(makeKeyAt(schema.name, 1, 0));
        }

        return true;
    }


    /**
     * Replaces the handle value in a query string with the given handle.
     */
    private static String modifyHandle(final String extra, final String handle)
    {
        final String tag = "handle=";
        final int pos = extra.indexOf(tag) + tag.length();

        // Needs an '&' after the handle value; e.g. "handle=abc&ds=roads" with handle "xyz" gives
        // "handle=xyz&ds=roads".
        final int pos2 = extra.indexOf("&", pos);

        return extra.substring(0, pos) + handle + extra.substring(pos2);
    }


    /**
     * Builds the dataset root from a DatasetOpen reply. The reply has a 10-byte header whose first
     * 3 bytes hold the payload size or an error code; the payload starts with a 12-byte block of
     * magic number, flags and level range, followed by the root node data.
     */
    private void handleTileData(final byte[] aBuffer, final TileDataset aSchema)
    {
        final int bufferSize = ByteReader.readInt(aBuffer, 0, 3);

        if (handleErrorCode(bufferSize, null, null, aSchema, null))
        {
            return;
        }

        // The size must stay within the fixed limit and within the bytes after the header; e.g. a
        // 1000-byte reply allows at most 990.
        if ((bufferSize < 0) || (bufferSize > 200000) || (bufferSize > aBuffer.length - (3 + 3 + 4)))
        {
            aSchema.setLoaded("Illegal tile size");
            return;
        }

        final byte[] buffer2 = new byte[bufferSize];
        System.arraycopy(aBuffer, 3 + 3 + 4, buffer2, 0, bufferSize);
        final ViewHandler connector = new ByteReader(buffer2, bufferSize);

        try
        {
            try
            {
                BitStream br = new BitStream();
                // The 12 bytes feed the four fields read next: 32 + 32 + 16 + 16 bits.
                connector.execute(br, 3 * 4);

                if (br.readUnsignedBits(32) != 0x65766172)
                {
                    throw new DataException("Not a valid RAVE file!");
                }

                aSchema.flags = br.readUnsignedBits(32);
                aSchema.minLevel = (short) br.readUnsignedBits(16);
                aSchema.maxLevel = (short) br.readUnsignedBits(16);

                int rootLevel = aSchema.minLevel;

                // True for an odd minLevel above 1, because halving and doubling drops the odd
                // bit: 5 gives 4, which differs from 5.
                final boolean highExact =
                        (aSchema.minLevel > 1) && (((aSchema.minLevel / 2) << 1) != aSchema.minLevel);

                if (highExact)
                {
                    rootLevel--;
                }

                // Worked cases: minLevel 5 gives rootLevel 4 and passes; minLevel 6 stays 6 and
                // fails; minLevel 0 fails.
                if ((rootLevel <= 0) || (rootLevel > 4) || (aSchema.maxLevel < 0))
                {
                    throw new DataException("Can not read this dataset version!"
                            + " Please upgrade to a newer version of the"
                            + " RaveGeo Reader component.");
                }
            }
            catch (final DataException e)
            {
                aSchema.setLoaded(e.getMessage());
                return;
            }

            // An existing root is reused, so a repeated open loads into the same node.
            if (aSchema.root == null)
            {
                aSchema.root =
                        aSchema.hasHiddenFlag() ? (Cluster) new QuadNode(aSchema, null, (short) 0)
                                : (Cluster) new Subdivision(aSchema, null, (short) 0);
            }

            // load data
            try
            {
                aSchema.root.load(aSchema, connector);
            }
            catch (final DataException e)
            {
                aSchema.setLoaded(e.getMessage());
                return;
            }

            double x = 0;

            for (int i = 0; i < aSchema.tileSize; i++)
            {
                x += aSchema.getRatio(i);
            }

            // tolerance is the mean of the per-index ratios over tileSize entries.
            aSchema.tolerance = x / aSchema.tileSize;
            // loadState 0 is set only after the root has loaded and tolerance is known.
            aSchema.loadState = 0;
        }
        finally
        {
            // Threads waiting on the schema lock are woken for every outcome after the header
            // checks, including the DataException returns; the two returns before the try do not
            // pass through here.
            synchronized (aSchema.lock)
            {
                aSchema.lock.notifyAll();
            }
        }
    }


    /**
     * Sends a query for dynamic data, pairing each field name with the value at the same index,
     * URL-encoded. The array {id, callback, schema, query} travels as the request key, so the
     * reply lands in handleDynamicTileData, and a requeue can swap the handle inside the stored
     * query.
     */
    public final void requestTiles(final TileDataset aSchema, final String fieldNames[], final String values[],
            final Object id, final Listener aCallbackObject)
    {
        if (!online)
        {
            throw new RuntimeException("dynamic data not available in offline mode");
        }

        final StringBuffer queryStr = new StringBuffer();

        queryStr.append("handle=");
        queryStr.append(handle);
        queryStr.append("&ds=");
        queryStr.append(aSchema.name);

        for (int i = 0; i < fieldNames.length; i++)
        {
            queryStr.append('&');
            queryStr.append(fieldNames[i]);
            queryStr.append('=');
            queryStr.append(PathPoint.urlEncode(values[i]));
        }

        String extra = queryStr.toString();
        sendDynamicRequest(extra, new Object[] { id, aCallbackObject, aSchema, extra });
    }


    private void sendDynamicRequest(final String aQueryString, final Object[] aCallbackObject)
    {
        final String server = serverUrl + "/DatasetDynamic";
        // The array, not the query string, is the key that event receives along with the reply.
        DataLoader2.getInstance().loadUncached(server, aQueryString, false, this, aCallbackObject);
    }


    /**
     * Walks from the tile up to the root and stores, under each node's cache key, its distance
     * from the tile plus one: for a tile two levels under the root, the tile gets 1, its parent 2
     * and the root 3.
     */
    @Override
    protected final void onTileReady(final QuadNode aTile)
    {
        final String name = aTile.schema.name;
        QuadNode node = aTile;
        int j = 1;

        while (node != null)
        {
            final String key = makeKeyAt(name, node.getLevel(), node.getIndexInParent());
            tileCache.writeInt(key, j);
            j++;
            node = (QuadNode) node.parent;
        }
    }


    /**
     * Builds one DatasetRead query for aKey and up to 25 jobs on the same cursor, or returns null
     * while no handle is set. bounds and level describe the cursor; tileinfo lists seven numbers
     * per job, joined by '+': the child's max and min bounds, the parent depth minus one, and the
     * job's level and row.
     */
    private synchronized String buildTileQuery(final CacheKey2 aKey)
    {
        if (handle == null)
        {
            return null;
        }

        final SpriteBase cursor = aKey.cursor;
        final StringBuffer queryStr = new StringBuffer(200);

        queryStr.append("handle=");
        queryStr.append(handle);
        queryStr.append('&');
        queryStr.append("ds=");
        queryStr.append(aKey.owner.schema.name);
        queryStr.append('&');

        int schemaVersion = aKey.owner.schema.quality;

        // A quality of 0 leaves the v parameter out.
        if (schemaVersion != 0)
        {
            queryStr.append("v=");
            queryStr.append(schemaVersion);
            queryStr.append('&');
        }

        queryStr.append("bounds=");
        queryStr.append(cursor.pixels[0]);
        queryStr.append('+');
        queryStr.append(cursor.pixels[1]);
        queryStr.append('+');
        queryStr.append(cursor.mask[0]);
        queryStr.append('+');
        queryStr.append(cursor.mask[1]);
        queryStr.append('&');
        queryStr.append("level=");
        queryStr.append(cursor.offsetX);
        queryStr.append('&');
        queryStr.append("tileinfo=");

        // A fresh object whose identity, not its content, marks this request: DataLoader2 hands it
        // back to event, which matches jobs by ==. It shares the cursor's arrays.
        final SpriteBase nextCursor = new SpriteBase();
        nextCursor.offsetX = cursor.offsetX;
        nextCursor.pixels = cursor.pixels;
        nextCursor.mask = cursor.mask;
        aKey.nextCursor = nextCursor;

        int count = 0;

        for (int i = 0; i < jobs.size; i++)
        {
            final CacheKey2 key = (CacheKey2) jobs.items[i];

            // Jobs already sent (pending other than 0) join only when they are aKey itself.
            if ((key.cursor == cursor) && ((key.pending == 0) || (key == aKey)))
            {
                final QuadNode node = key.owner;
                final int dims = node.childCount();
                final short child = node.findChildIndex(key.level, key.row);

                // A child that is already loaded needs no data, so its job adds nothing to the
                // query.
                if (node.children[child] != null)
                {
                    continue;
                }

                final int bounds[] = new int[dims];
                node.getMaxBounds(child, bounds);

                final int bounds2[] = new int[dims];
                node.getMinBounds(child, bounds2);

                if (count > 0)
                {
                    queryStr.append("+");
                }

                queryStr.append(bounds[0]);
                queryStr.append('+');
                queryStr.append(bounds[1]);
                queryStr.append('+');
                queryStr.append(bounds2[0]);
                queryStr.append('+');
                queryStr.append(bounds2[1]);
                queryStr.append('+');
                queryStr.append(node.depth - 1);
                queryStr.append('+');
                queryStr.append(key.level);
                queryStr.append('+');
                queryStr.append(key.row);

                // Marking the job as sent and giving it this token lets event hand the reply
                // stream to it and lets findJobKey match its tiles.
                key.pending = 2;

                key.nextCursor = nextCursor;
                count++;
            }

            // The check runs after each job, so at most 25 entries enter one query.
            if (count >= 25)
            {
                break;
            }
        }

        return queryStr.toString();
    }


    @Override
    protected final CacheKey2 findJob(final int aFilter)
    {
        // While online with no handle set, filter 0 gets no job, so no read goes out between a
        // cleared handle and the reconnect reply.
        if (online && (aFilter == 0) && (handle == null))
        {
            return null;
        }

        return super.findJob(aFilter);

    }


    /**
     * Runs after a child node was loaded for aKey. Each empty child slot of the new node becomes a
     * job: pending 2 with the in-flight token when it overlaps nextCursor's rectangle, so that a
     * later tile in the same reply stream can fill it, or pending 0 when it overlaps only the
     * cursor's rectangle, so that it is requested later.
     */
    private synchronized void splitJob(final Cluster node2, final CacheKey2 aKey)
    {
        final QuadNode node = (QuadNode) node2;
        final SpriteBase cursor = aKey.cursor;
        final SpriteBase nextCursor = aKey.nextCursor;

        if (node2 != null)
        {
            // check if the job needs to be split into two
            // jobs (if it overlaps both tiles)
            if ((cursor.offsetX < node.depth) || (nextCursor.offsetX < node.depth))
            {
                final int dims = node.childCount();

                for (short i = 0; i < node.children.length; i++)
                {
                    if (node.children[i] != null)
                    {
                        continue;
                    }

                    final int bounds2[] = new int[dims];
                    final int bounds[] = new int[dims];
                    node.getMaxBounds(i, bounds2);
                    node.getMinBounds(i, bounds);

                    int pending;

                    if (nextCursor.offsetX < node.depth && GeoMap.overlapsRect(nextCursor.pixels,
                        nextCursor.mask, bounds2, bounds))
                    {
                        // add next job!
                        pending = 2;
                    }
                    else if (cursor.offsetX < node.depth
                            && GeoMap.overlapsRect(cursor.pixels, cursor.mask, bounds2, bounds))
                    {
                        // do this cursor
                        pending = 0;
                    }
                    else
                    {
                        continue;
                    }

                    final CacheKey2 job = new CacheKey2(node, node.getFieldOffset(i), node.getFieldType(i), i);
                    job.cursor = cursor;
                    job.nextCursor = pending == 2 ? nextCursor : null;
                    job.pending = pending;

                    // check if job exists
                    int ii;

                    // A job with the same key is replaced rather than added, so the list keeps one
                    // job per child.
                    for (ii = 0; ii < jobs.size; ii++)
                    {
                        if (((CacheKey2) jobs.items[ii]).sameKey(job))
                        {
                            break;
                        }
                    }

                    if (ii == jobs.size)
                    {
                        jobs.add(job);
                    }
                    else
                    {
                        jobs.items[ii] = job; // replace
                    }
                }
            }
        }

        // Lowers the cursor's offsetY to the shallowest level still queued for it and refreshes
        // the cursor; this code never raises it.
        int minLevel = Integer.MAX_VALUE;
        for (int ii = 0; ii < jobs.size; ii++)
        {
            final CacheKey2 job = (CacheKey2) jobs.items[ii];
            if (job.cursor == cursor && job.level < minLevel)
                minLevel = job.level;
        }

        if (minLevel < cursor.offsetY)
        {
            cursor.offsetY = (short) minLevel;
            cursor.update();
        }
    }


    /**
     * Matches a received tile to a job by level, row, schema and the presence of a request token,
     * then parses the tile into that job's parent node. The lock covers only the search; parsing
     * and splitJob, which locks itself, run after it. The returned name is the cache key for the
     * tile's bytes.
     */
    private final String findJobKey(final byte buffer[], final int byteSize, final int level,
            final int levelDataSize, final TileDataset aSchema) throws DataException
    {
        final ByteReader connector = new ByteReader(buffer, byteSize);
        CacheKey2 job = null;

        synchronized (this)
        {
            for (int i = 0; i < jobs.size; i++)
            {
                final CacheKey2 key = (CacheKey2) jobs.items[i];
                final boolean b1 = key.row == levelDataSize;
                final boolean b2 = key.level == level;
                final boolean b3 = key.owner.schema == aSchema;
                final boolean b4 = key.nextCursor != null;

                if (b1 && b2 && b3 && b4)
                {
                    job = key;
                    break;
                }
            }

            if (job == null)
            {
                // no matching key
                // The data is no longer interesting
                return null;
            }
        }

        final Cluster node = job.owner.getOrLoadChild(job.classId, connector);
        job.parent = (QuadNode) node;

        // Status 4 marks the job loaded; abortJobs leaves such jobs alone.
        job.pending = 4;
        splitJob(node, job);

        evictIfLowMemory();

        return makeKeyAt(job.owner.schema.name, job.level, job.row);
    }


    /**
     * Consumes a DatasetRead reply stream in which each tile is a 10-byte header (3-byte size or
     * error code, 3-byte level, 4-byte row) followed by that many bytes. The loop ends at a short
     * header, at an error code, or at an exception that processJob catches.
     */
    private void readTileStream(final CacheKey2 aKey) throws IOException, DataException
    {

        final InputStream istream = aKey.stream;

        final byte header[] = new byte[3 + 3 + 4];

        for (;;)
        {
            if (LayerDispatcher.readFully(istream, header, header.length) != header.length)
            {
                istream.close();

                // If no tile in the stream completed this job, it is still at 3 and is marked
                // failed.
                if (aKey.pending == 3)
                {
                    Logger.logWarning("TileLoader invalid status");
                    aKey.pending = 5;
                }

                aKey.stream = null;

                return;
            }

            final int bufferSize = ByteReader.readInt(header, 0, 3);
            final int level = ByteReader.readInt(header, 3, 3);
            final int levelDataSize = ByteReader.readInt(header, 3 + 3, 4);

            // An error code ends reading; handleTileError has already either reset the batch to 0
            // or failed all jobs.
            if (handleTileError(aKey, bufferSize))
            {
                istream.close();
                return;
            }

            // The same 200000-byte limit as in handleTileData; a larger size throws, and
            // processJob marks the job failed.
            if (bufferSize > 200000)
            {
                throw new DataException("Read failed. Illegal data.");
            }

            final byte buffer[] = new byte[bufferSize];

            if (LayerDispatcher.readFully(istream, buffer, buffer.length) != buffer.length)
            {
                throw new DataException("Read failed");
            }

            // the ready data.
            final String keyName = findJobKey(buffer, bufferSize, level, levelDataSize, aKey.owner.schema);

            // A null name means the tile matched no job, and it is then neither cached nor used.
            if (keyName != null)
            {
                // cache it
                try
                {
                    // The tile was parsed before this call and is stored after it; processJob
                    // applies the same call, with the same name, level, row and key, after reading
                    // the cache.
                    if (cacheName != null)
                    {
                        SecureReader.decrypt(buffer, aKey.owner.schema.name, level, levelDataSize,
                            accessKey);
                    }

                    tileCache.write(keyName, aKey.owner.schema.approximationChoice, buffer);
                    onTileReady(aKey.owner);
                }
                catch (final OutOfMemoryError e)
                {
                    // cache may have failed
                    // don't dare to try write more data
                    // but continue
                    Logger.logError("TileLoader failed to cache", e);
                }
                catch (final Throwable e)
                {
                    if (!cacheFailed)
                    {
                        // make sure we don't spam the log
                        Logger.logError("TileLoader failed to cache", e);
                    }

                    cacheFailed = true;
                }
            }
        }
    }


    /**
     * Runs a job by its status: 2 looks in the cache and either loads the bytes directly or, on a
     * miss, sends a batched DatasetRead request; 3 reads the reply stream that event attached. Any
     * failure marks the job 5 and closes its stream.
     */
    @Override
    protected final void processJob(final CacheKey2 aKey) throws IOException
    {
        try
        {
            switch (aKey.pending)
            {
            case 2: // download
            {
                final byte buffer[] = tileCache.read(makeKeyAt(aKey.owner.schema.name, aKey.level,
                    aKey.row));

                // Cached tile bytes were stored after SecureReader.decrypt when cacheName is set,
                // so the same call is applied here before parsing.
                if (cacheName != null && buffer != null)
                {
                    SecureReader.decrypt(buffer, aKey.owner.schema.name, aKey.level, aKey.row, accessKey);
                }

                onTileReady(aKey.owner);

                if (buffer != null)
                {
                    load(aKey, new ByteReader(buffer, buffer.length));
                }
                else if (online)
                {
                    final String dbServer = serverUrl + "/DatasetRead";
                    // null while a reconnect has cleared the handle; the job then stays at 2 and
                    // nothing is sent.
                    final String requestData = buildTileQuery(aKey);
                    final SpriteBase object = aKey.nextCursor;

                    if (requestData != null)
                    {
                        // The third argument is true only for queries longer than 200 characters.
                        DataLoader2.getInstance().load(dbServer, requestData, requestData.length() > 200,
                            this, object);
                    }
                }
                else
                {
                    load(aKey, null);
                }

                return;
            }

            case 3:
                readTileStream(aKey);
                break;

            default:
                break;
            }
        }
        catch (final Throwable e)
        {
            aKey.pending = 5;

            if (aKey.stream != null)
            {
                aKey.stream.close();
                aKey.stream = null;
            }

            Logger.logError("TileLoader", e);
        }
    }


    /**
     * Marks every job not yet loaded (status 4) as failed and closes any open reply stream; close
     * errors are ignored because the stream is dropped either way.
     */
    private synchronized void abortJobs()
    {
        for (int i = 0; i < jobs.size; i++)
        {
            final CacheKey2 key = (CacheKey2) jobs.items[i];

            if (key.pending != 4)
            {
                key.pending = 5;
            }

            if (key.stream != null)
            {
                try
                {
                    key.stream.close();
                }
                catch (final IOException e)
                {
                }

                key.stream = null;
            }
        }
    }


    /**
     * @return true if code is an exception code
     */
    private boolean handleTileError(final CacheKey2 aKey, final int code)
    {
        // Uses the same 999990 to 999999 range as handleErrorCode.
        if ((code < 999990) || (code > 999999))
        {
            return false;
        }

        // On 999996 every job sharing the failed request's token goes back to 0, so findJob offers
        // it again once reconnect has set a new handle; if the reconnect is skipped within a
        // minute of the last open, the jobs are retried with the current handle.
        if (code == 999996)
        {
            reconnect();

            synchronized (this)
            {
                for (short i = 0; i < jobs.size; i++)
                {
                    final CacheKey2 key = (CacheKey2) jobs.items[i];

                    if (key.nextCursor == aKey.nextCursor)
                    {
                        key.pending = 0;
                    }
                }
            }
        }
        else
        {
            // Any other code fails all unloaded jobs, not only this batch.
            abortJobs();
            Logger.logErrorMessage("createTile: " + code);
        }

        return true;
    }


    /**
     * Routes loader callbacks. Status events carry a stream: the open and reconnect tags go to
     * parseReply, and any other key is a request token whose stream goes to the first job holding
     * it. Other events carry reply bytes and are routed by key type to dataset or dynamic
     * handling.
     */
    public final void event(final Object source, final Object aCacheKey, final Object id,
            final Object value)
    {
        if (source == DataLoader2.STATUS_EVENT)
        {
            // Compared by identity, because the same string literals were passed as keys when the
            // requests were sent.
            if ((aCacheKey == "odbid") || (aCacheKey == "rdbid"))
            {
                final InputStream istream = (InputStream) value;

                try
                {
                    parseReply(aCacheKey == "rdbid", istream);
                }
                finally
                {
                    try
                    {
                        istream.close();
                    }
                    catch (final IOException e)
                    {
                        Logger.logError("Failed to close InputStream in TileLoader", e);
                    }
                }
            }
            else
            {
                synchronized (this)
                {
                    boolean found = false;

                    for (int i = 0, n = jobs.size; i < n; i++)
                    {
                        final CacheKey2 key = (CacheKey2) jobs.items[i];

                        // Only the first job with this token gets the stream; the others in the
                        // same batch stay at 2 and receive their tiles through findJobKey while it
                        // is read.
                        if (key.nextCursor == aCacheKey)
                        {
                            if (key.pending != 2)
                            {
                                Logger.logWarning("TileLoader wrong status 2");
                            }

                            key.stream = (InputStream) value;
                            key.pending = 3;
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        Logger.logWarning("TileLoader, missing matching job");
                    }

                    // Wakes any thread waiting on this object for the status change.
                    notifyAll();
                }
            }
        }
        else
        {
            if (aCacheKey instanceof TileDataset)
            {
                handleTileData((byte[]) value, (TileDataset) aCacheKey);
            }

            else if (aCacheKey instanceof Object[])
            {
                handleDynamicTileData((Object[]) aCacheKey, (byte[]) value);
            }
        }
    }


    /**
     * Applies an open reply. For a first open it stores the handle, fills consumers from the
     * dataset names on OK, sets state (0 for OK, 3 for AccessDenied, 2 otherwise) and wakes
     * getTypeName. For a reconnect it only stores the new handle and time, then resends held
     * requests outside the lock.
     */
    private void parseReply(final boolean reconnected, final InputStream aStream)
    {
        final StringBuffer status = new StringBuffer();
        final StringBuffer handleBuffer = new StringBuffer();
        final StringBuffer schemas = new StringBuffer();
        final StringBuffer responseText2 = new StringBuffer();

        // Body lines go into the inherited buffer, which getTypeName puts into its error message.
        parseOpenReply(aStream, status, handleBuffer, schemas, this.buffer, responseText2);

        responseText = responseText2.toString();

        synchronized (this)
        {
            if (reconnected == false)
            {
                handle = handleBuffer.toString();
                lastOpenTime = System.currentTimeMillis();

                final String status2 = status.toString();

                if (status2.equals("OK"))
                {
                    // add sources
                    final String items[] = LayerDispatcher.splitPipes(schemas.toString());

                    for (int i = 0; i < items.length; i++)
                    {
                        final String item = items[i];

                        // Empty names are skipped.
                        if (item.length() > 0)
                        {
                            consumers.addElement(item);
                        }
                    }

                    state = 0;
                }
                else if (status2.equals("AccessDenied"))
                {
                    state = 3;
                }
                else
                {
                    state = 2;
                }

                notifyAll();
            }
            else
            {
                handle = handleBuffer.toString();
                lastOpenTime = System.currentTimeMillis();
            }
        }

        // processPending takes the lock itself; it runs after the handle is stored, so every
        // resend carries the new handle.
        if (reconnected)
        {
            processPending();
        }
    }


    /**
     * Parses a dynamic query reply. After the error-code check, the payload past the 10-byte
     * header is loaded as child 0 of the schema root and set as the schema's pending tile, and
     * then the callback gets a GEODATA_EVENT with the request id.
     */
    private void handleDynamicTileData(final Object aCacheKey, final byte[] buffer2)
    {
        final Object[] items = (Object[]) aCacheKey;
        final Object id = items[0];
        final Listener callbackObject = (Listener) items[1];
        final TileDataset schemaObject = (TileDataset) items[2];
        final String extra = (String) items[3];
        final int bufferSize = ByteReader.readInt(buffer2, 0, 3);
        // A true result means the code was handled, by requeue or by failure, and nothing is
        // parsed.
        final boolean result = handleErrorCode(bufferSize, id, callbackObject, schemaObject, extra);

        if (!result)
        {
            final ByteReader connector = new ByteReader(buffer2, buffer2.length);

            try
            {
                connector.offset(3 + 3 + 4);
            }
            catch (final DataException e)
            {
                Logger.logError("TileLoaderRemote, connector.offset throw", e);
                return;
            }

            final Cluster ogdiNode = (QuadNode) schemaObject.root;
            Cluster nodeObject;

            try
            {
                nodeObject = ogdiNode.getOrLoadChild((short) 0, connector);
                schemaObject.setPendingTile(nodeObject);
            }
            catch (final DataException e)
            {
                callbackObject.error(TileLoader.GEODATA_EVENT, id, null, "Failed to load data");
                Logger.logError("Failed to load dynamic tile", e);
                return;
            }

            if (callbackObject != null)
            {
                callbackObject.event(TileLoader.GEODATA_EVENT, id, null, null);
            }
        }
    }


    /**
     * Receives failed requests, told apart by their key: the reconnect tag, a dataset, or the open
     * tag.
     */
    public final void error(final Object source, final Object param, final Object linkedItem,
            final String msg)
    {
        if (param == "rdbid")
        {
            // reconnect failed
            Logger.logErrorMessage("Failed to reconnect!");
            // With the old handle back, held requests go out again, and a reply of 999996 asks for
            // another reconnect.
            synchronized (this)
            {
                // reconnect saved replacedHandle before it cleared the handle.
                handle = replacedHandle;
            }
            processPending();

            // After shutdown, neither the notice nor a new attempt happens.
            if ((listener != null) && !closed)
            {
                listener.error("reconnect error", null, null, msg);

                if (!closed)
                {
                    reconnect();
                }
            }
        }
        else if (param instanceof TileDataset)
        {
            ((TileDataset) param).setLoaded(msg);
        }

        else if (param == "odbid")
        {
            synchronized (this)
            {
                // The message replaces the body text so that getTypeName throws with it; state 2
                // ends its wait.
                buffer.setLength(0);
                buffer.append(msg);
                state = 2;
                notifyAll();
            }
        }
    }


    @Override
    public final void onSourceChanged(final TileDataset aSchema)
    {
        // Removes the cache entry that makeKey gives for the dataset name.
        final String key = makeKey(aSchema.name);
        tileCache.delete(key);
    }
}
