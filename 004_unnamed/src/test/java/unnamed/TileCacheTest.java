package unnamed;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.geo.GeoData;
import standin.server.geo.GeoServer;

/**
 * The map's tiles kept in the record store ("Cache") and used again when the map database is
 * opened anew, as at the next start: the dataset head and its tiles are not asked for again;
 * also with the encrypted cache (a server string with a cache name). New data on the server (a
 * new version) replaces them.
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
        return values(server, dataset, className, "NAME");
    }

    static String values(String server, String dataset, String className, String attribute) throws Exception {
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
            short column = ds.getClassByName(className).getComponentIndex(attribute);
            while (it.moveTo(r)) {
                names.add(r.getNode().components[column].id == 13 ? r.getStringAt(column) : "" + r.getShortAt(column));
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

    @Test
    public void newDataOnTheServerReplacesTheCachedTiles() throws Exception {
        assertEquals("[1, 2]", values("", "CityMap", "Building", "BUILDCLASS"));
        // the same database from a server whose map has changed (so has its version)
        String map = new java.util.Scanner(GeoServer.class.getResourceAsStream("map.txt"), "UTF-8").useDelimiter("\\A").next();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/RaveGeoServer2_0/", new GeoServer(new GeoData(new java.io.ByteArrayInputStream(
          map.replace("Building BUILDCLASS=2 :", "Building BUILDCLASS=7 :").getBytes("UTF-8")))));
        http.start();
        String old = url;
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/geodata/Map1";
        try {
            assertEquals("[1, 7]", values("", "CityMap", "Building", "BUILDCLASS"));
        } finally {
            url = old;
            http.stop(0);
        }
    }

    @Test
    public void encryptedCacheToo() throws Exception {
        String roads = names("Mkey|Ctiles", "Transportation0", "Road");
        assertTrue(roads, roads.contains("Storgatan"));
        int reads = requests("DatasetRead Transportation0");
        assertTrue(reads > 0);
        assertEquals(roads, names("Mkey|Ctiles", "Transportation0", "Road"));
        assertEquals(reads, requests("DatasetRead Transportation0"));
    }

    /**
     * The server has forgotten the handle, and the reopen that the app then asks for fails (the
     * loader's own second try too): the app asks again, and the dataset opens.
     */
    @Test(timeout = 30000)
    public void aFailedReopenIsAskedForAgain() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int[] reopens = {0};
        http.createContext("/RaveGeoServer2_0/", new GeoServer(new GeoData(GeoServer.class.getResourceAsStream("map.txt"))))
          .getFilters().add(new Filter() {
            public void doFilter(HttpExchange ex, Chain chain) throws java.io.IOException {
                if (ex.getRequestURI().getQuery().contains("oldhandle=") && reopens[0]++ < 2) {
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                } else {
                    chain.doFilter(ex);
                }
            }

            public String description() {
                return "the first reopen fails, at both of its tries";
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        DataLoader2.setDefaultCache(new StorageStub());
        DataStore store = DataStore.open(base + "/geodata/Map1", "");
        try {
            new java.net.URL(base + "/RaveGeoServer2_0/DatabaseClose?handle=H1").openStream().close();
            // the open was more than a minute ago
            java.lang.reflect.Field loader = DataStore.class.getDeclaredField("store");
            java.lang.reflect.Field openTime = RaveTileLoader.class.getDeclaredField("lastOpenTime");
            loader.setAccessible(true);
            openTime.setAccessible(true);
            openTime.setLong(loader.get(store), 0);
            assertEquals("Base0", store.openDataset("Base0").name);
            assertEquals(3, reopens[0]);
        } finally {
            store.close();
            http.stop(0);
        }
    }
}
