package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Implementation of a Cache that uses {@link RecordStore}.
 * 
 */
public final class RecordStoreCache extends StorageStub implements Runnable {

	private final String recordStoreName;

	/**
	 * One store per bucket, named recordStoreName followed by its index. entry.bucket indexes this
	 * array, and entry.flags holds the record id inside that store.
	 */
	private final RecordStore[] stores;
	/**
	 * Parallel to stores. True after a write to that bucket hit RecordStoreFullException.
	 */
	private final boolean[] storeFull;

	/** true when the stores are reopened in the background after replacements */
	private final boolean compactOnFull;

	/** Maps a record Hash to entry */
	private Hashtable index = new Hashtable();

	private int maxSize;

	private int totalSize = 0;

	/** true if stores have been opened */
	private boolean opened = false;

	/** Replacements left until the stores are reopened in the background */
	private int pendingRefresh = 0;

	/**
	 * Creates a cache that spreads its entries over several record stores.
	 */
	public RecordStoreCache(final String recordStoreName, final int storeCount, boolean compactOnFull) {
		this.recordStoreName = recordStoreName;
		// Budget in bytes, compared against totalSize. totalSize sums value lengths only, so keys
		// and length headers are not counted.
		this.maxSize = 500000;
		this.stores = new RecordStore[storeCount];
		this.storeFull = new boolean[storeCount];
		this.compactOnFull = compactOnFull;
		// Replacements allowed before the first background reopen.
		pendingRefresh = stores.length;
	}

	/**
	 * Opens all stores and loads the index.
	 */
	public synchronized final void close() {
		try {
			loadStores();
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * Open all record stores and load the index; failures are logged.
	 * <p>
	 * The index will be wiped when at least some entries can not be loaded
	 * correctly.
	 */
	private void ensureOpen() {
		try {
			loadStores();
		} catch (Exception e) {
			Logger.logError("RSCache.init", e);
		}
	}

	/**
	 * Opens all stores and loads the index, resetting the cache when the index
	 * does not match the stores.
	 */
	private void loadStores() throws Exception {
		if (opened)
			return;
		// Set before the stores open, so the reset() reached below finds the cache open in its
		// ensureOpen() call. reset() clears it again to force a reopen.
		opened = true;

		int i = 0;
		try {
			for (; i < stores.length; i++) {
				stores[i] = RecordStore.openRecordStore(recordStoreName + i, true);
			}
		} catch (RecordStoreException e) {
			throw new Exception("Can not open/create record store");
		}

		try {
			totalSize = 0;
			index.clear();
			long indexTime = loadIndex();
			// -1 means the index record was just created empty, so there is nothing to check. This
			// also ends the reset() to loadStores() recursion, because reset() deletes the index
			// store first.
			if (indexTime == -1)
				return;
			// The index is kept only when no store changed after it was saved. A store written
			// later, for example by writes never followed by flush(), may not match it, so the
			// cache is reset.
			if (index.size() > 0) {
				if (isFresh(indexTime))
					return;
			}
		} catch (RecordStoreException e) {
			Logger.logError("loadIndex", e);
		}

		// Clear the map because it is either incomplete or holds random data.
		if (index.size() > 0)
			Logger.logWarning("RecordStore seems corrupt, clearing.");
		reset();
	}

	/**
	 * Loads and connects all entries holded in the index.
	 */
	private long loadIndex() throws RecordStoreException {
		RecordStore indexStore = RecordStore.openRecordStore(recordStoreName + "idx", true);
		long indexTime = indexStore.getLastModified();
		RecordEnumeration recs = indexStore.enumerateRecords(null, null, false);
		if (recs.hasNextElement()) {
			byte[] indexData = indexStore.getRecord(recs.nextRecordId());
			if (indexData != null) {
				int l = indexData.length;
				// Each index entry is a fixed 14 bytes, so a 42-byte record holds 3 entries.
				for (int j = 0; j < l; j += 14) {
					TimedRecord entry = new TimedRecord(indexData, j);
					totalSize += entry.size;
					index.put(entry.hash, entry);
				}
			}
		} else {
			indexTime = -1;
			// Writes an empty index record so the next load finds one and compares timestamps
			// instead of returning -1.
			saveIndex();
		}
		recs.destroy();
		closeStore(indexStore, false);
		return indexTime;
	}

	/** Returns true when no store has been modified after the given time. */
	private boolean isFresh(long time) throws RecordStoreException {
		for (int i = 0; i < stores.length; i++) {
			// A store that failed to open counts as modified, which forces a reset.
			if ((stores[i] == null) || (stores[i].getLastModified() > time)) {
				return false;
			}
		}
		return true;
	}

	private static String readKey(byte[] data) {
		try {
			short keyLen = readShort(data, 0);
			// Record layout is a 2-byte big-endian key length, the UTF-8 key, a 2-byte value
			// length, then the value. The empty key returned on encoding failure never equals a
			// real key, so read() returns null.
			return new String(data, 2, keyLen, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logError("UTF-8", e);
			return "";
		}
	}

	/**
	 * Delete the content of the cache.
	 */
	public synchronized final void reset() {
		ensureOpen();
		index.clear();
		totalSize = 0;
		// A record store that is still open cannot be deleted, so all stores are closed first.
		closeAllStores();

		try {
			int i = 0;
			for (; i < stores.length; i++) {
				RecordStore.deleteRecordStore(recordStoreName + i);
			}
			RecordStore.deleteRecordStore(recordStoreName + "idx");
			// Cleared so loadStores() recreates the deleted stores and an empty index record.
			opened = false;
			loadStores();
		} catch (Exception e) {
			Logger.logError("clearCache", e);
		}
	}

	/**
	 * Flush and close all stores.
	 */
	public synchronized final void flush() {
		if (!opened)
			return;

		// the indexes will be saved anyway, so to not destroy them in case of
		// trouble wrap in try/catch.
		try {
			closeAllStores();
		} catch (Throwable t) {
			// ignored on purpose
		}

		// Saved after the stores are closed, so the index is modified later than every store.
		// isFresh() relies on this order at the next load to accept the index.
		saveIndex();
		opened = false;
	}

	private byte[] serializeIndex() {
		// 14 bytes per entry, so 10 entries give a 140-byte record.
		byte[] data = new byte[index.size() * 14];
		Enumeration recs = index.elements();
		int i = 0;
		while (recs.hasMoreElements()) {
			((TimedRecord) recs.nextElement()).writeTo(data, i);
			i += 14;
		}
		return data;
	}

	/**
	 * Writes the entry index to the store.
	 */
	private void saveIndex() {
		try {
			RecordStore indexStore = RecordStore.openRecordStore(recordStoreName + "idx", true);
			byte[] data = serializeIndex();
			RecordEnumeration recs = indexStore.enumerateRecords(null, null, false);
			if (recs.hasNextElement()) {
				indexStore.setRecord(recs.nextRecordId(), data, 0, data.length);
			} else {
				indexStore.addRecord(data, 0, data.length);
			}
			recs.destroy();
			closeStore(indexStore, false);
		} catch (Exception e) {
			Logger.logError("saveIndex", e);
		}
	}

	/**
	 * Closes the given record store.
	 * 
	 * @return false when closing failed
	 */
	private static boolean closeStore(RecordStore store, boolean logFailure) {
		if (store == null)
			return true;
		boolean closed = true;
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			closed = false;
			if (logFailure)
				Logger.logError("closeRecordStore", e);
		}
		return closed;
	}

	private void closeAllStores() {
		boolean logFailure = true;
		for (int i = 0; i < stores.length; i++) {
			// logFailure becomes the result of the previous close, so a failure is logged only
			// when the close before it succeeded. Every store is still closed.
			logFailure = closeStore(stores[i], logFailure);
		}
	}

	public final void delete(String key) {
		ensureOpen();
		TimedRecord entry = findEntry(key);
		if (entry != null)
			deleteEntry(entry);
	}

	private synchronized void deleteEntry(TimedRecord entry) {
		try {
			index.remove(entry.hash);
			stores[entry.bucket].deleteRecord(entry.flags);
			totalSize -= entry.size;
		} catch (RecordStoreException e) {
			Logger.logError("delete", e);
		}
	}

	/**
	 * @param key
	 * @return null when the entry does not exist.
	 */
	private TimedRecord findEntry(String key) {
		// The index is keyed by the key's hashCode only, so two keys with equal hashes share a
		// slot. This is why read() checks the stored key.
		Integer hash = new Integer(key.hashCode());
		return (TimedRecord) index.get(hash);
	}

	public final synchronized void removeWithPrefix(final String prefix) {
		ensureOpen();
		Enumeration recs = index.elements();
		while (recs.hasMoreElements()) {
			try {
				TimedRecord entry = (TimedRecord) recs.nextElement();
				RecordStore store = stores[entry.bucket];
				if (store == null)
					continue;
				// The index holds no keys, so each record is read to test the prefix.
				byte[] data = store.getRecord(entry.flags);
				String key = readKey(data);
				if (key.startsWith(prefix)) {
					store.deleteRecord(entry.flags);
					index.remove(entry.hash);
					totalSize -= entry.size;
				}
			} catch (RecordStoreException e) {
				Logger.logError("deleteWithPrefix", e);
			}
		}
	}

	public final boolean exists(final String key) {
		// Goes through read(), so checking existence also updates the entry's timestamp.
		return read(key) != null;
	}

	public final int getLevel() {
		return maxSize;
	}

	public final byte[] read(String key) {
		ensureOpen();
		TimedRecord entry = null;

		try {
			entry = findEntry(key);
			if ((entry == null) || (stores[entry.bucket] == null)) {
				return null;
			}

			synchronized (this) {
				byte[] data = stores[entry.bucket].getRecord(entry.flags);
				String k = readKey(data);
				// A different stored key means a hash collision. The entry stays in place and is
				// treated as missing.
				if (!key.equals(k)) {
					return null;
				}

				entry.timestamp = (int) (System.currentTimeMillis() / 1000);

				// For a 2-byte key the value starts at offset 6 and runs to the end of the record
				// (the stored 16-bit length cannot hold values over 32767 bytes).
				int kl = readShort(data, 0);
				int vl = data.length - (2 + kl + 2);
				byte[] value = new byte[vl];
				System.arraycopy(data, 2 + kl + 2, value, 0, vl);
				return value;
			}
		} catch (RecordStoreException e) {
			Logger.logError("retrieve", e);
			try {
				// Drop the entry
				index.remove(entry.hash);
				stores[entry.bucket].deleteRecord(entry.flags);
			} catch (Exception e1) {
				// ignore
			}
			return null;
		}
	}

	/**
	 * Changes the maximum size of the cache.
	 * 
	 * @param newSize
	 *            new maximum size in bytes.
	 */
	public final void setLevel(int newSize) {
		maxSize = newSize;
		if ((totalSize > maxSize) && (!opened)) {
			synchronized (this) {
				ensureOpen();
			}
		}
		// Evicts the entry with the smallest expiry until the total fits. Stops when the index is
		// empty.
		while ((totalSize > maxSize)) {
			TimedRecord entry = oldestEntry();
			if (entry == null)
				break;
			deleteEntry(entry);
		}
	}

	/**
	 * Stores a value under the given key; failures are thrown as an
	 * {@link IOException}.
	 * 
	 * @param type
	 *            index into the entry durations
	 */
	public final void write(final String key, byte type, byte[] value) {
		try {
			synchronized (this) {
				ensureOpen();
				try {
					byte[] keyData = key.getBytes("UTF-8");
					byte[] data = new byte[2 + keyData.length + 2 + value.length];
					writeShort((short) keyData.length, data, 0);
					System.arraycopy(keyData, 0, data, 2, keyData.length);
					writeShort((short) value.length, data, 2 + keyData.length);
					System.arraycopy(value, 0, data, 2 + keyData.length + 2, value.length);

					// When over budget, the new value overwrites the record of the oldest entry
					// instead of adding one, so the record count does not grow.
					boolean replaceOldest = totalSize > maxSize;

					int curTime = (int) (System.currentTimeMillis() / 1000);
					TimedRecord entry = replaceOldest ? oldestEntry() : new TimedRecord(key, curTime, type, (short) value.length, stores.length);
					if (stores[entry.bucket] == null)
						return;

					// type indexes TimedRecord.getDurations(). An out-of-range type throws and
					// leaves as an IOException.
					int updatePriority = curTime + TimedRecord.getDurations()[type];
					// Prevent update of an entry with higher update priority.
					if (entry.getExpiry() > updatePriority) {
						return;
					}

					// Cleared here and set again when the store turns out to be full.
					boolean fullWas = storeFull[entry.bucket];
					storeFull[entry.bucket] = false;
					try {
						if (replaceOldest) {
							// Reuses the record id held in flags, so the entry keeps its bucket
							// and record.
							stores[entry.bucket].setRecord(entry.flags, data, 0, data.length);

							// We have updated an old record but with a new hash value
							index.remove(entry.hash);
							entry.setHash(key);
							TimedRecord oldEntry = (TimedRecord) index.get(entry.hash);
							if (oldEntry != null)
								deleteEntry(oldEntry);
							index.put(entry.hash, entry);
							
							entry.type = type;
							entry.timestamp = (int) (System.currentTimeMillis() / 1000);
							// Only the size difference reaches totalSize.
							totalSize -= entry.size;
							entry.size = (short) value.length;
							totalSize += entry.size;

							// Counts replacements, and at zero the stores are reopened in the
							// background. -1 marks the thread as started. The count keeps falling
							// below zero, so no second thread starts until run() sets it back.
							pendingRefresh--;
							if (compactOnFull && pendingRefresh == 0) {
								pendingRefresh = -1; // started
								new Thread(this).start();
							}
						} else {
							// when the key exists, detract the old size from the totalSize
							TimedRecord oldEntry = (TimedRecord) index.get(entry.hash);
							// Removing an existing entry with the same hash first keeps totalSize
							// from counting that key twice.
							if (oldEntry != null)
								deleteEntry(oldEntry);

							// The new record id is kept in flags, where deleteEntry() and read()
							// look for it.
							entry.flags = stores[entry.bucket].addRecord(data, 0, data.length);
							index.put(entry.hash, entry);
							totalSize += entry.size;
						}
					} catch (RecordStoreFullException e) { // Can happen in any operation above
						storeFull[entry.bucket] = true;
						if (!fullWas)
							Logger.logErrorMessage("Record store " + entry.bucket + " got full");
					}
				} catch (Exception e) {
					throw new IOException("RSCache.store: " + e);
				}
			}
		} catch (Exception e) {
			// Passes the IOException on without declaring it.
			throw rethrow(e);
		}
	}

	/**
	 * Find and return the oldest entry for compaction.
	 * 
	 * @return null when index is empty
	 */
	private TimedRecord oldestEntry() {
		Enumeration recs = index.elements();
		TimedRecord oldest = null, recs2;
		while (recs.hasMoreElements()) {
			recs2 = (TimedRecord) recs.nextElement();
			if (oldest == null) {
				oldest = recs2;
			}
			// Strict comparison: among equal expiries, the first one enumerated wins.
			if (recs2.getExpiry() < oldest.getExpiry()) {
				oldest = recs2;
			}
		}
		return oldest;
	}

	public final void writeInt(String key, int time) {
		TimedRecord e = findEntry(key);
		int curTime = (int) (System.currentTimeMillis() / 1000);
		if (e != null)
			e.timestamp = curTime + time;
	}

	/**
	 * Package private method to read a <tt>short</tt> from an array of bytes.
	 * 
	 * @param in
	 *            Array of bytes to read from.
	 * @param start
	 *            Starting index within the <tt>in</tt> to read from.
	 * @return Value as a <tt>short</tt>.
	 */
	static short readShort(byte[] in, int start) {
		// Big-endian, and the masks stop sign extension of the low byte. Bytes 0x01 0x2C give 300.
		// A first byte of 0x80 or more gives a negative short.
		return (short) (((in[start] << 8) & 0xFF00) | (in[start + 1] & 0xFF));
	}

	/**
	 * Package private method to write a <tt>short</tt> to an array of bytes.
	 * 
	 * @param out
	 *            Destination array of bytes to write to.
	 * @param offset
	 *            Starting index in the <tt>out</tt> array to write to.
	 */
	static void writeShort(short value, byte[] out, int offset) {
		out[offset + 0] = (byte) (value >> 8);
		out[offset + 1] = (byte) value;
	}
	
	private boolean refreshStore(int n, boolean logFailure) {
		try {
			// Sleeps outside the lock so the cache stays usable, reopening one store every 5
			// seconds.
			Thread.sleep(5 * 1000);
			synchronized(this) {
				// Close and reopen happen under the lock, so no synchronized method sees the store
				// closed.
				logFailure = closeStore(stores[n], logFailure);
				stores[n] = RecordStore.openRecordStore(recordStoreName + n, true);
			}
		} catch (Exception e) {
			Logger.logError("refresh " + n, e);
			return false;
		}
		return logFailure;
	}

	public final void run() {
		boolean logFailure = true;
		for(int i = 0; i < stores.length; i++) {
			logFailure = refreshStore(i, logFailure);
		}
		synchronized(this) {
			// Restarts the replacement countdown for the next background reopen.
			pendingRefresh = stores.length;
		}
	}

	/**
	 * Read an 32 bit integer from the given offset of a byte array.
	 * 
	 * @param in
	 *            byte array to read
	 * @param offset
	 *            of the most significant byte
	 * @return parsed integer
	 */
	static int readInt(byte[] in, int offset) {
		// Big-endian. Bytes 0x00 0x00 0x01 0x00 give 256.
		return (in[offset] << 24) | ((in[offset + 1] << 16) & 0xFF0000) | ((in[offset + 2] << 8) & 0xFF00) | (in[offset + 3]) & 0xFF;
	}

	/**
	 * Write an 32 bit integer to the given offset of a byte array.
	 * 
	 * @param data
	 *            byte array to write to.
	 * @param offset
	 *            where to write the most significant byte
	 * @param value
	 *            to write.
	 */
	static void writeInt(int value, byte[] data, int offset) {
		data[offset] = (byte) (value >> 24);
		data[offset + 1] = (byte) (value >> 16);
		data[offset + 2] = (byte) (value >> 8);
		data[offset + 3] = (byte) (value);
	}

	/** Throws a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call sites T is inferred as RuntimeException, so checked exceptions pass without
		// a throws clause. The return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

}
