/*
 * A queued request that merges duplicates and fans out the result. getKey gives the method and URL
 * that identify a duplicate, and addChained attaches one. deliverData or deliverError, called on
 * the first request, then reaches every chained one. Only the first request writes to the cache,
 * under its own key and policy. Every listener gets the reply in the form its own streamMode asks
 * for.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * One request queued in DataLoader2: where to load from, how to use the cache, and who gets the
 * reply. Identical requests made while one is pending are chained onto it and get the same reply.
 */
final class DataLoader implements Job {
    /** Event type of a reply delivered as a byte[]. */
    public static final Object DATA_EVENT = "DataLoader.DATA_EVENT";

    /** Event type of a reply delivered as an InputStream. */
    public static final Object STREAM_EVENT = "DataLoader.STREAM_EVENT";

    /** Read cached content before loading. */
    boolean enabled;
    String cacheKey;
    /** Deliver the reply as an InputStream (STREAM_EVENT) instead of a byte[] (DATA_EVENT). */
    boolean streamMode;
    boolean keepAlive = true;
    /** Cache record type of the reply; 4 = do not cache. */
    byte cachePolicy = 4;
    String baseUrl;
    String queryString;
    /** Sent as POST, with the query string as the body. */
    boolean cacheable;
    StorageStub cache;

    private final Object eventObj;
    private final Listener listener;
    private Vector chained;

    DataLoader(StorageStub cache, String baseUrl, String queryString, Object eventObj, boolean cacheable, Listener listener) {
        this.cache = cache;
        this.baseUrl = baseUrl;
        this.queryString = queryString;
        this.eventObj = eventObj;
        this.cacheable = cacheable;
        this.listener = listener;
    }

    /**
     * Requests with the same key (method and URL) are loaded once.
     */
    final Object getKey() {
        return new StringBuffer().append(cacheable ? "POST " : "GET ").append(getUrl()).toString();
    }

    private String getUrl() {
        return queryString == null ? baseUrl : new StringBuffer().append(baseUrl).append('?').append(queryString).toString();
    }

    final void addChained(DataLoader other) {
        if (chained == null) {
            chained = new Vector();
        }
        chained.addElement(other);
    }

    /**
     * Stores fresh data in the cache (unless the policy is 4) and hands it to the listener of this
     * request and of each chained one. Returns the number of bytes delivered.
     */
    final int deliverData(byte[] data, boolean store) {
        // A failed cache write is logged, and delivery still goes ahead.
        if (store && cachePolicy != 4 && cacheKey != null && cache != null) {
            try {
                cache.write(cacheKey, cachePolicy, data);
            } catch (Throwable t) {
                Logger.logError("Caching " + cacheKey, t);
            }
        }
        notifyData(data);
        // Chained requests only get notifyData, so their own cacheKey and policy are never used
        // here.
        if (chained != null) {
            for (int i = 0; i < chained.size(); i++) {
                ((DataLoader) chained.elementAt(i)).notifyData(data);
            }
        }
        return data.length;
    }

    private void notifyData(byte[] data) {
        if (listener == null) {
            return;
        }
        if (streamMode) {
            // Each call wraps the bytes in a new stream, so every listener reads from the start.
            listener.event(STREAM_EVENT, eventObj, getUrl(), new ByteArrayInputStream(data));
        } else {
            listener.event(DATA_EVENT, eventObj, getUrl(), data);
        }
    }

    final void deliverError(String message) {
        if (listener != null) {
            listener.error(streamMode ? STREAM_EVENT : DATA_EVENT, eventObj, getUrl(), message);
        }
        if (chained != null) {
            // Unlike deliverData, errors recurse through deliverError, so chains nested under a
            // chained request are told as well.
            for (int i = 0; i < chained.size(); i++) {
                ((DataLoader) chained.elementAt(i)).deliverError(message);
            }
        }
    }
}
