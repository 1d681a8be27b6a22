/*
 * Opens a remote tile store for one URL and hands out TileDataset objects, keeping each one until
 * close. Before a dataset is opened, its cached version stamp is compared with the store's type
 * name, and stale cache entries are dropped. Static init and release keep a reference count around
 * DataLoader2, whose shutdown runs when the count falls to zero or below. close releases every
 * dataset it handed out, stops the loader and gives back its reference only when the loader state
 * was 0.
 */
package unnamed;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

public final class DataStore {
    /**
     * One random value per JVM run, passed to every RaveTileLoader this class creates.
     */
    private static final int SESSION_KEY = new SecureRandom().nextInt();
    private final RaveTileLoader store;
    private static boolean initialized = false;
    private final Vector openDatasets = new Vector();
    private final MemoryCache cache;
    private final StorageStub storage;
    private final String version;
    private static int refCount;

    /**
     * Every call is counted, even repeated ones, but the registry setup below runs only once.
     */
    public static synchronized void init() {
        ++refCount;
        if (!DataLoader2.isRunning()) {
            DataLoader2.init();
        }
        if (initialized) {
            return;
        }
        TypeRegistry.ensureInitialized();
        TileDataset.registry = new Hashtable();
        initialized = true;
    }

    public static synchronized void release(boolean noShutdown) {
        if (--refCount <= 0) {
            DataLoader2.shutdown(noShutdown);
        }
    }

    private DataStore(String url, String secret) throws DataException {
        this.cache = new MemoryCache();
        init();
        storage = DataLoader2.getInstance().getCache();
        // A plain prefix test, so both http and https addresses pass.
        if (!url.startsWith("http")) {
            throw new DataException("File" + " access not allowed in this version!");
        }
        store = new RaveTileLoader(url, secret, SESSION_KEY, null, storage, false);
        version = store.getTypeName();
    }

    public static DataStore open(String address, String key) throws DataException {
        return new DataStore(address.replace('\\', '/'), key);
    }

    public final void close() {
        // The loop ends because each dataset's projection is this store, so removeElement shrinks
        // this same vector.
        while (openDatasets.size() != 0) {
            TileDataset d = (TileDataset) openDatasets.elementAt(0);
            d.release(false);
            d.closed = true;
            d.projection.openDatasets.removeElement(d);
        }
        int state = store.getState();
        // State 1 returns without stopping or releasing. Only state 0 gives back the reference
        // taken in the constructor.
        if (state == 1) {
            return;
        }
        store.stop();
        if (state == 0) {
            DataStore.release(true);
        }
    }

    public final String getPath() {
        return store.getName();
    }

    public final TileDataset openDataset(String n) {
        String name = n;
        DataStore self = this;
        if (store.getState() != 0) {
            return null;
        }
        String k = self.store.makeKey(name);
        String verKey = self.store.makeKey(name + "_timestamp");
        StorageStub s = self.storage;
        String ver = self.version;
        boolean ok = true;
        byte[] storedVer = s.read(verKey);
        if (storedVer == null) {
            ok = false;
        } else {
            // The match ignores case, so a stored "V2" still matches a current "v2" and the cache
            // is kept.
            ok = new String(storedVer).equalsIgnoreCase(ver);
        }
        if (!ok) { // stored version differs: drop the cached entries (head and tiles) and record the current version
            // Failures while clearing or rewriting the stamp are ignored, and opening continues.
            try {
                s.removeWithPrefix(k + "_");
                s.write(verKey, (byte) 0, ver.getBytes());
            } catch (Exception ex) {
            }
        }
        TileDataset ret = new TileDataset(name, self.store, self.cache);
        ret.projection = self;
        TileDataset d = ret;
        // A non-zero result aborts the open, and the dataset's load result goes into the message.
        if (d.waitForRoot() != 0) {
            throw new IllegalArgumentException("Can not open dataset " + d.name + ". " + d.loadResult);
        }
        if (d.root instanceof Subdivision) {
            ((Subdivision) d.root).initCorners();
        } else {
            d.cacheable = false;
        }
        self.openDatasets.addElement(ret);
        return ret;

    }

    public final void setCacheSize(int sizeInKb) {
        cache.setLimit(sizeInKb);
    }
}
