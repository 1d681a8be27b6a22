package unnamed;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.server.geo.GeoServer;

/**
 * The map's tiles kept in the record store ("Cache") and used again when the map database is
 * opened anew, as at the next start: the dataset head and its tiles are not asked for again.
 */
public class TileCacheTest {
    static GeoServer geo;
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start("unnamed.BlankMidlet");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        geo = GeoServer.register(http);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/geodata/Map1";
    }

    static int requests(String what) {
        int n = 0;
        synchronized (geo.log) {
            for (String r : geo.log) {
                n += r.equals(what) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Opens the map database with the server string, then the dataset, and reads the names of
     * the objects of the class around 12.00E 57.70N as a layer does (waiting for the tiles); closes
     * the database as the app does at exit.
     */
    static String names(String server, String dataset, String className) throws Exception {
        // as the app starts: the record-store cache "Cache", then the database
        DataLoader2.setDefaultCache(new RecordStoreCache("Cache", 500000, false));
        DataStore store = DataStore.open(url, server);
        try {
            TileDataset ds = store.openDataset(dataset);
            // world units of the stand-in's map: 1/200000 degree
            int[] min = {11950 * 200, 57680 * 200};
            int[] max = {12050 * 200, 57720 * 200};
            Cursor2 it = ds.getIterator(className, min, max, 0);
            TreeSet<String> names = new TreeSet<String>();
            AbstractRenderer r = it.getCurrent();
            while (it.moveTo(r)) {
                names.add(r.getStringAt(ds.getClassByName(className).getComponentIndex("NAME")));
            }
            return names.toString();
        } finally {
            store.close();
        }
    }

    @Test
    public void tilesAreKeptAndUsedAgainAfterARestart() throws Exception {
        assertEquals("[Brodal]", names("", "Base0", "AdmArea"));
        int reads = requests("DatasetRead Base0");
        assertTrue(reads > 0);
        assertEquals(1, requests("DatasetOpen Base0"));
        assertEquals("[Brodal]", names("", "Base0", "AdmArea"));
        assertEquals(reads, requests("DatasetRead Base0"));
        assertEquals(1, requests("DatasetOpen Base0"));
    }
}
