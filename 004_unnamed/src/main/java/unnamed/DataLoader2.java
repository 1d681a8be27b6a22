package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Dispatches data downloads to background threads.
 */

public final class DataLoader2 {
    public static final Object DEFAULT_EVENT = DataLoader.DATA_EVENT;

    public static final Object IMAGE_EVENT = "DataLoader.IMAGE_EVENT";

    public static final Object STATUS_EVENT = DataLoader.STREAM_EVENT;

    /** Event sent to the listener when download progresses. */
    public static final Object PROGRESS_EVENT = "DataLoader.PROGRESS_EVENT";

    /** Event sent to the listener when all requests have been processed. */
    public static final Object PROGRESS_DONE_EVENT = "DataLoader.PROGRESS_DONE_EVENT";
    /**
     * Read only when the singleton is created, so useThreeThreads and setDefaultCache must be
     * called before the first init or getInstance.
     */
    private static int threadCount = 2;
    
    private static StorageStub defaultCache = null;

    private static DataLoader2 instance = null;

    /**
     * Creates the singleton once; later calls keep the existing instance, its threads and its
     * cache.
     */
    public static void init() {
        if (instance != null) {
            return;
        }
        instance = new DataLoader2(threadCount, defaultCache);
    }
    public static void useThreeThreads() {
        threadCount = 3;
    }
    
    public static void setDefaultCache(StorageStub cache) {
        defaultCache = cache;
    }

    /**
     * The threads operating the data loader. Multiple threads allow
     * simultaneous download of multiple resources.
     */
    private final Thread[] loaderThreads;

    /** The pending requests. */
    private final JobQueue requestQueue;

    /**
     * Keyed by loader.getKey(); holds the request now loading for each key, and duplicates are
     * chained onto it.
     */
    private final Hashtable pendingRequests = new Hashtable(); // of DataLoaders

    /** The total number of bytes loaded. */
    private int bytesLoaded = 0;
    /** The bytes loaded since the last PROGRESS_DONE_EVENT. */
    private int bytesSinceEvent = 0;

    /** Receiver of notifications on downloaded requests. */
    private Listener listener;
    private final StorageStub cache;

    private DataLoader2(int threadCount, StorageStub cache) {

        this.requestQueue = new JobQueue();
        this.loaderThreads = new Thread[threadCount];
        for (int i = 0; i < loaderThreads.length; i++) {
            // Each thread runs workerLoop until the queue is closed.
            loaderThreads[i] = new Thread(new LoaderRunnable(this), "DataLoaderThread " + i);
            loaderThreads[i].start();
        }
        this.cache = openCache(cache);
    }

    /**
     * A null cache is replaced by a new StorageStub; any exception from close falls back to a new
     * StorageStub instead of failing construction.
     */
    private static StorageStub openCache(StorageStub cache) {
        if (cache == null) { cache = new StorageStub(); }
        try {
            cache.close();
        } catch (Exception ex) {
            Logger.logError("Failed to initialize cache. Cache disabled.", ex);
            ex.printStackTrace();
            return new StorageStub();
        }
        return cache;
    }

    /**
     * Returns an instance to this singleton object.
     * 
     * @return An instance to this singleton object
     */
    public static synchronized DataLoader2 getInstance() {
        if (instance == null) { init(); }
        return instance;
    }

    /**
     * Closes the loader job queue causing all threads to exit
     * @param waitForThreads if true, blocks until all threads have finished loading their current items
     */
    public static synchronized void shutdown(boolean waitForThreads) {
        if (instance == null) { return; }
        // Closing the queue makes takeJob return null, which ends each worker loop.
        instance.requestQueue.close();
        if (waitForThreads) {
            for (int i = 0; i < instance.loaderThreads.length; ++i) {
                try {
                    // An interrupted join leaves that slot set and goes on to the next thread.
                    instance.loaderThreads[i].join();
                    instance.loaderThreads[i] = null;
                } catch (InterruptedException e) { /* ignore */
                }
            }
        }
        // The cache is flushed after the joins; without waiting, threads may still be finishing
        // their current item.
        instance.cache.flush();
        instance = null;
    }
    
    public static synchronized boolean isRunning() {
        return instance != null;
    }

    /**
     * Sets the listener of this loader. The listener provides notifications on
     * downloaded requests.
     * 
     * @param listener
     *            The listener object
     */
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the number of bytes loaded at this moment.
     * 
     * @return Number of bytes loaded at this moment
     */
    public final int getBytesLoaded() {
        return bytesLoaded;
    }

    /**
     * Adds a request.
     * 
     * @param baseUrl
     *            The base URL of the request.
     * @param queryString
     *            The query-string of the request.
     */
    public final void load(String baseUrl, String queryString, boolean cacheable, Listener listener, Object eventObj) {
        loadWithFlag(baseUrl, queryString, cacheable, listener, eventObj, true);
    }

    /**
     * Adds a request.
     * 
     * @param baseUrl
     *            The base URL of the request.
     * @param queryString
     *            The query-string of the request.
     */
    public final void loadWithFlag(String baseUrl, String queryString, boolean cacheable, Listener listener, Object eventObj, boolean keepAlive) {
        DataLoader loader = new DataLoader(cache, baseUrl, queryString, eventObj, cacheable, listener);
        // Cached content is never read for this kind of request, and there is no cache key.
        loader.enabled = false; // do not use cached content
        loader.cacheKey = null;
        loader.streamMode = true;
        loader.keepAlive = keepAlive;
        requestQueue.addJob(loader);
    }

    public final void loadWithCacheMode(String baseUrl, String queryString, boolean cacheable, String cacheKey, byte cacheMode, Listener listener, Object eventObj) {

        this.loadWithCacheModeAndCache(baseUrl, queryString, cacheable, cacheKey, cacheMode, listener, eventObj, null, true);
    }

    public final void loadWithCacheModeAndCache(String baseUrl, String queryString, boolean cacheable, String cacheKey, byte cacheMode, Listener listener, Object eventObj, StorageStub cache, boolean keepAlive) {
        // A null cache falls back to the loader's own cache.
        if (cache == null) { cache = this.cache; }
        DataLoader loader = new DataLoader(cache, baseUrl, queryString, eventObj, cacheable, listener);
        loader.cachePolicy = cacheMode;
        loader.cacheKey = cacheKey;
        loader.keepAlive = keepAlive;
        // cache mode 4 disables the use of cached content
        loader.enabled = cacheMode != 4;
        requestQueue.addJob(loader);
    }

    /**
     * Adds a request that should not be cached at all.
     * 
     * @param url
     *            The base URL of the request.
     * @param queryString
     *            The query-string of the request.
     */
    public final void loadUncached(String url, String queryString, boolean cacheable, Listener listener, Object eventObj) {
        this.loadWithCacheMode(url, queryString, cacheable, null, (byte) 4, listener, eventObj);
    }
    
    public final StorageStub getCache() {
        return (this.cache);
    }
    
    /**
     * Queries the next request
     * 
     * @return The next request to load
     */
    private DataLoader nextRequest() {
        // Loops because a duplicate is chained onto the pending request and the thread takes the
        // next job instead of loading it. Only requests still pending are matched, so a repeat
        // that arrives after the original finished is loaded again.
        while (true) {
            DataLoader loader = (DataLoader) requestQueue.takeJob();
            // If thread found no job, the queue has been closed
            if (loader == null) {
                return null;
            }
            synchronized (this) {
                // Prevent duplicated requests.
                DataLoader original = (DataLoader) pendingRequests.get(loader.getKey());
                if (original != null) {
                    original.addChained(loader);
                    continue;
                }
                pendingRequests.put(loader.getKey(), loader);
                return loader;
            }
        }
    }

    /**
     * Opens a connection for loading the stream
     * 
     * @param loader
     *            The loader to open connection for
     * @return Array, where the opened connection is in index 0 and the
     *         InputStream is in index 1
     * @throws java.io.IOException
     *             If something went wrong
     */
    private static Object[] openConnection(DataLoader loader) throws IOException {
        DataConnection conn = new DataConnection(loader.baseUrl, loader.queryString, loader.cacheable, loader.keepAlive);
        InputStream in;
        try {
            in = conn.getInputStream();
        } catch (IOException ioex) {
            // Try once again, after a short break
            Logger.logWarning("OpenInputStream failed, retrying. Error: " + ioex); 
            // One retry after a three second pause; a second failure throws the IOException to the
            // worker.
            conn.close(); // close old underlying connection in case it is still open
            System.gc();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ie) {
                // ignore
            }
            conn = new DataConnection(loader.baseUrl, loader.queryString, loader.cacheable, loader.keepAlive);
            in = conn.getInputStream();
        }
        // HTTP error codes only checked if conn is an HTTP connection.
        if (conn.isHttpConnection()) {
            int respCode;
            // Any status other than 200 becomes an IOException, whose message is delivered as the
            // error.
            if ((respCode = conn.getResponseCode()) != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + respCode);
            }
            // do not cache content without an expiry date or expiring within an hour
            long expires;
            // Zero means no Expires header. Content expiring in 30 minutes is also marked with
            // cache mode 4; the limit is 3,600,000 ms.
            if ((expires = conn.getHeaderDate("Expires")) == 0 || expires < System.currentTimeMillis() + 60*60*1000) {
                loader.cachePolicy = 4;
            }
        }
        return new Object[] { conn, in };
    }

    private static void copyStream(DataConnection connection, InputStream stream, ByteArrayOutputStream buf) throws IOException {
        byte[] b = allocateBuffer();
        try {
            int bytesRead;
            // read returns -1 at the end; zero-byte reads just loop again.
            while ((bytesRead = stream.read(b)) >= 0) {
                buf.write(b, 0, bytesRead);
            }
        } finally {
            // Runs even when reading fails; errors on close are ignored.
            try {
                stream.close();
                connection.close();
            } catch (IOException ioe2) {/* ignore */}
        }
    }
/**
     * Allocates a buffer for data, halving the size while memory runs out.
     */
    private static byte[] allocateBuffer() {
        // Tries 32 KB, then 16 KB and so on down to 2 KB; the final 1 KB allocation sits outside
        // the try, so an OutOfMemoryError there propagates.
        int size = 32 * 1024;
        while (size > 1024) {
            try {
                return new byte[size];
            } catch (OutOfMemoryError ex) {
                size /= 2;
            }
        }
        return new byte[size];
    }
/**
     * Signals a successful completion
     * 
     * @param loader
     *            The loader which finished
     * @param data
     *            The data that was loaded
     */
    private synchronized void completeWithBytes(DataLoader loader, byte[] data) {
        // Passes false once the queue is closed.
        int size = loader.deliverData(data, !requestQueue.isClosed());
        // Add wrapper overhead also to byte counts.
        finishRequest(loader, size, (loader.baseUrl.length() + (loader.queryString != null ? loader.queryString.length() : 0)));
    }
/**
     * Signals a failure to load data
     * 
     * @param loader
     *            The loader which failed
     * @param err
     *            String describing the problem
     */
    private synchronized void completeWithString(DataLoader loader, String err) {
        loader.deliverError(err);
        finishRequest(loader, 0, 0);
    }

    /**
     * A null loader comes from the worker's outer catch when taking the next request failed, and
     * only produces a zero-byte progress event.
     */
    private synchronized void finishRequest(DataLoader loader, int eventdataSize, int headerSize) {
        if (loader != null) {
            pendingRequests.remove(loader.getKey());
        }
        if (loader != null) {
            loader.baseUrl.startsWith("http");
        }
        int total = (eventdataSize + headerSize);
        bytesLoaded += total;
        bytesSinceEvent += total;
        if (listener == null) {
            return;
        }
        // PROGRESS_DONE_EVENT is sent only when nothing is queued or pending, and then the
        // per-event count restarts.
        if (requestQueue.isEmpty() && pendingRequests.size()==0) {
            listener.event(PROGRESS_DONE_EVENT, null, null, new int[] { bytesLoaded, bytesSinceEvent });
            bytesSinceEvent = 0;
        } else {
            listener.event(PROGRESS_EVENT, null, null, new int[] { bytesLoaded, bytesSinceEvent });
        }
    }

    private void notifyProgress() {
        if (listener == null) { return; }
        listener.event(PROGRESS_EVENT, Thread.currentThread(), null, new int[] { bytesLoaded, bytesSinceEvent });
    }

    static void workerLoop(final DataLoader2 dl) {
        while (true) {
            DataLoader loader = null;
            try {
                loader = dl.nextRequest();
                if (loader == null) { break; }
                // check if we can use cached content instead of loading it
                if (loader.enabled) {
                    dl.notifyProgress();
                    byte[] cachedContent = loader.cache.read(loader.cacheKey);
                    if (cachedContent != null) {
                        loader.deliverData(cachedContent, false);
                        dl.finishRequest(loader, 0, 0);
                        continue;
                    }
                }
                DataConnection connection = null;
                InputStream stream = null;
                try {
                    dl.notifyProgress();
                    Object[] result = openConnection(loader);
                    connection = (DataConnection) result[0];
                    stream = (InputStream) result[1];

                    ByteArrayOutputStream buf = new ByteArrayOutputStream(4000);
                    copyStream(connection, stream, buf);
                    // copyStream has already closed both, so the finally block must not close them
                    // again.
                    connection = null;
                    stream = null;

                    // Signal an event.
                    byte[] data = buf.toByteArray();
                    buf.close();

                    dl.completeWithBytes(loader, data);
                } catch (SecurityException ssp) {
                    Logger.logWarning("Security exception in data loader, err:" + ssp);
                    dl.completeWithString(loader, "Communication failure due to security restrictions");
                } catch (IOException ex) {
                    Logger.logWarning("Failed to load:" + loader.baseUrl + " err: " + ex);
                    dl.completeWithString(loader, ex.getMessage());
                } catch (Throwable t) {
                    Logger.logErrorMessage("Failed to load:" + loader.baseUrl + " err: " + t);
                    dl.completeWithString(loader, t.getMessage());
                } finally {
                    try {
                        if (stream != null) { stream.close(); }
                        if (connection != null) { connection.close(); }
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            } catch (Throwable t) { // prevent the thread from dying
                dl.finishRequest(loader, 0, 0);
                Logger.logError("DataLoader thread", t);
            }
        }
    }
}
