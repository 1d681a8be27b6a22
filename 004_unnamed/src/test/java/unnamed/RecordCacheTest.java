/*
 * Checks that RecordStoreCache returns byte replies unchanged by string key, keeps them for a new
 * instance opened on the same store name after a flush, and drops them by key or by key prefix. It
 * also checks that the newest value of a key survives rewrites that pass the byte level or record
 * id 32767. The emulator is started once for the class. Each test uses its own store name, so
 * entries written by one test never show up in another.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Replies cached in the RMS record stores (RecordStoreCache). */
public class RecordCacheTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Emu.start("unnamed.BlankMidlet");
    }

    /**
     * Fills n bytes with i*7 cut to a byte (i = 40 gives 280, stored as 24), so two calls with the
     * same n give equal arrays and assertArrayEquals compares real content.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Test
    public void largeReplyIsReadBackAfterReopening() {
        RecordStoreCache cache = new RecordStoreCache("Cache", 2, false);
        cache.close();
        byte[] page = bytes(40000);
        cache.write("http://h/a.idoc", (byte) 0, page);
        assertArrayEquals(page, cache.read("http://h/a.idoc"));
        // The second instance below shares only the store name with this one, so it can find the
        // page only through what this cache wrote out.
        cache.flush();

        RecordStoreCache reopened = new RecordStoreCache("Cache", 2, false);
        reopened.close();
        assertArrayEquals(page, reopened.read("http://h/a.idoc"));
        // A key that was never written reads as null.
        assertNull(reopened.read("http://h/other.idoc"));
    }

    @Test
    public void entriesAreRemovedByKeyAndPrefix() {
        RecordStoreCache cache = new RecordStoreCache("Cache2", 2, false);
        cache.close();
        cache.write("layers/a", (byte) 1, bytes(10));
        cache.write("layers/b", (byte) 1, bytes(20));
        cache.write("pages/c", (byte) 1, bytes(30));
        cache.removeWithPrefix("layers/");
        assertNull(cache.read("layers/a"));
        assertNull(cache.read("layers/b"));
        assertArrayEquals(bytes(30), cache.read("pages/c"));
        cache.delete("pages/c");
        assertNull(cache.read("pages/c"));
    }

    @Test
    public void rewritingAKeyWhenFullReplacesItsOldRecord() {
        RecordStoreCache cache = new RecordStoreCache("Cache3", 2, false);
        cache.close();
        cache.setLevel(100);
        cache.write("tiles/a", (byte) 1, bytes(60));
        cache.write("pages/b", (byte) 0, bytes(60));
        // over the budget: the new b takes the oldest record (a's); the old b must go with it
        cache.write("pages/b", (byte) 0, bytes(60));
        assertNull(cache.read("tiles/a"));
        // 60 of 100 bytes used, so c is added beside b
        cache.write("pages/c", (byte) 0, bytes(30));
        assertArrayEquals(bytes(60), cache.read("pages/b"));
        assertArrayEquals(bytes(30), cache.read("pages/c"));
    }

    @Test
    public void aKeyRewrittenPastRecordId32767IsReadBack() {
        RecordStoreCache cache = new RecordStoreCache("Cache4", 1, false);
        cache.close();
        // each rewrite under the budget deletes the old record and adds one with the next id
        for (int i = 0; i < 32768; i++) {
            cache.write("pages/a", (byte) 0, bytes(i % 50 + 1));
        }
        // The last pass has i = 32767, and 32767 % 50 + 1 = 18, so an 18-byte value is expected
        // here and after reopening.
        assertArrayEquals(bytes(32767 % 50 + 1), cache.read("pages/a"));
        cache.flush();
        RecordStoreCache reopened = new RecordStoreCache("Cache4", 1, false);
        reopened.close();
        assertArrayEquals(bytes(32767 % 50 + 1), reopened.read("pages/a"));
    }
}
