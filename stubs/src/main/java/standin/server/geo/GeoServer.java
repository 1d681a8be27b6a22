/*
 * Stand-in of the geodata server ("RaveGeoServer2_0") that the 004_unnamed app (MIDlet
 * com.mivalor.app.MyMidlet) reads its map from; the real one is not to be had. It joins the
 * stand-in app server (standin.server.AppServer calls register), under /RaveGeoServer2_0/, and
 * serves the small map of map.txt (GeoData) in the formats the app reads (NodeEncoder, BitWriter):
 *   DatabaseOpen?db=&appid=&key=[&oldhandle=]   text lines: OK, a handle, the dataset names
 *                           (separated by |), <EOM>, the version of the data; an unknown database:
 *                           NotFound;
 *   DatasetOpen?handle=&ds=  the dataset's header and root node after a 10-byte head (size u24 LE,
 *                           level u24, row u32), expiring in a day (so that the app caches it);
 *   DatasetRead?handle=&ds=&bounds=&level=&tileinfo=   (GET or POST) one record per tile asked
 *                           (7 numbers a tile: bounds, depth, level, row): head and node;
 *   DatasetDynamic?handle=&ds=&_xmin=&_ymin=&_xmax=&_ymax=&...   one node with the objects of a
 *                           dynamic dataset in that box whose attributes match the other arguments
 *                           (same name: equal; other names: the text is in one of its strings);
 *   DatabaseClose?handle=    ends the handle.
 * In place of a size the head carries the error codes the app knows: 999996 unknown handle (the
 * app reopens the database and asks again), 999997 no such dataset.
 */
package standin.server.geo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GeoServer implements HttpHandler {
    static final int RECONNECT = 999996, NOT_FOUND = 999997;

    private final GeoData data;
    /** Open handles: handle -> database name. */
    private final Map<String, String> handles = new LinkedHashMap<String, String>();
    private int nextHandle = 1;
    /** The requests served, "Operation ds" each, oldest first (for a look at what the app asked). */
    public final List<String> log = new ArrayList<String>();

    public GeoServer(GeoData data) {
        this.data = data;
    }

    /** Serves the map of map.txt under /RaveGeoServer2_0/ of the given server. */
    public static GeoServer register(HttpServer http) throws IOException {
        InputStream in = GeoServer.class.getResourceAsStream("map.txt");
        try {
            GeoServer geo = new GeoServer(new GeoData(in));
            http.createContext("/RaveGeoServer2_0/", geo);
            return geo;
        } finally {
            in.close();
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String op = ex.getRequestURI().getPath().substring("/RaveGeoServer2_0/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                java.util.Scanner body = new java.util.Scanner(ex.getRequestBody(), "ISO-8859-1").useDelimiter("\\A");
                q.putAll(query(body.hasNext() ? body.next() : ""));
            }
            synchronized (log) {
                log.add(op + (q.containsKey("ds") ? " " + q.get("ds") : ""));
            }
            byte[] body = serve(op, q);
            if (op.equals("DatasetOpen") && body.length > 10) {
                // a dataset's head (an error head is 10 bytes): the app keeps it only when it is good for more than an hour
                ex.getResponseHeaders().set("Expires", httpDate(System.currentTimeMillis() + 24 * 3600 * 1000L));
            }
            reply(ex, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private byte[] serve(String op, Map<String, String> q) throws IOException {
        if (op.equals("DatabaseOpen")) {
            String db = q.get("db");
            if (!data.databases.containsKey(db)) {
                return "NotFound\n\nno database\n<EOM>\n".getBytes("ISO-8859-1");
            }
            String handle;
            synchronized (handles) {
                handles.remove(q.get("oldhandle"));
                handle = "H" + nextHandle++;
                handles.put(handle, db);
            }
            StringBuilder names = new StringBuilder();
            for (GeoData.Dataset d : data.databases.get(db)) {
                if (!d.name.endsWith("*")) {
                    names.append(names.length() > 0 ? "|" : "").append(d.name);
                }
            }
            return ("OK\n" + handle + "\n" + names + "\n<EOM>\n" + data.version + "\n").getBytes("ISO-8859-1");
        } else if (op.equals("DatabaseClose")) {
            synchronized (handles) {
                handles.remove(q.get("handle"));
            }
            return "OK\n".getBytes("ISO-8859-1");
        }
        String db;
        synchronized (handles) {
            db = handles.get(q.get("handle"));
        }
        if (db == null) {
            return head(RECONNECT, 0, 0);
        }
        GeoData.Dataset ds = data.find(db, q.get("ds"));
        if (ds == null) {
            return head(NOT_FOUND, 0, 0);
        }
        NodeEncoder enc = new NodeEncoder(ds);
        if (op.equals("DatasetOpen")) {
            return record(1, 0, BitWriter.join(enc.header(), enc.root()));
        } else if (op.equals("DatasetRead")) {
            List<List<GeoData.Feature>> tiles = enc.tiles();
            String[] t = q.containsKey("tileinfo") ? q.get("tileinfo").trim().split("[ +]+") : new String[0];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i + 6 < t.length; i += 7) {
                int level = Integer.parseInt(t[i + 5]), row = Integer.parseInt(t[i + 6]);
                if (level == 2 && row >= 0 && row < tiles.size()) {
                    byte[] r = record(level, row, enc.leaf(tiles.get(row)));
                    out.write(r, 0, r.length);
                }
            }
            return out.toByteArray();
        } else if (op.equals("DatasetDynamic")) {
            return record(2, 0, enc.leaf(search(ds, q)));
        }
        return head(NOT_FOUND, 0, 0);
    }

    /** The objects of a dynamic dataset in the box of the query that match its other arguments. */
    static List<GeoData.Feature> search(GeoData.Dataset ds, Map<String, String> q) {
        double[] box = {num(q.get("_xmin"), -180), num(q.get("_ymin"), -90), num(q.get("_xmax"), 180), num(q.get("_ymax"), 90)};
        List<GeoData.Feature> found = new ArrayList<GeoData.Feature>();
        for (GeoData.ObjectClass c : ds.classes.values()) {
            for (GeoData.Feature f : c.referenced ? new ArrayList<GeoData.Feature>() : c.features) {
                int[] b = f.bounds();
                if (b == null || b[2] < GeoData.toUnits(box[0]) || b[0] > GeoData.toUnits(box[2])
                  || b[3] < GeoData.toUnits(box[1]) || b[1] > GeoData.toUnits(box[3])) {
                    continue;
                }
                boolean match = true;
                for (Map.Entry<String, String> e : q.entrySet()) {
                    String key = e.getKey(), value = e.getValue().toLowerCase(Locale.ROOT);
                    if (key.startsWith("_") || key.equals("handle") || key.equals("ds") || value.length() == 0) {
                        continue;
                    }
                    if (f.values.containsKey(key)) {
                        match &= f.get(key).toLowerCase(Locale.ROOT).equals(value);
                    } else {
                        boolean any = false;
                        for (String v : f.values.values()) {
                            any |= v.toLowerCase(Locale.ROOT).contains(value);
                        }
                        match &= any;
                    }
                }
                if (match) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    private static double num(String s, double otherwise) {
        try {
            return s == null ? otherwise : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A 10-byte head (size u24, level u24, row u32, little-endian) and the payload. */
    static byte[] record(int level, int row, byte[] payload) {
        return BitWriter.join(head(payload.length, level, row), payload);
    }

    private static byte[] head(int size, int level, int row) {
        return new byte[] {(byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) level, (byte) (level >> 8),
          (byte) (level >> 16), (byte) row, (byte) (row >> 8), (byte) (row >> 16), (byte) (row >> 24)};
    }

    /** A time as an HTTP date (for Expires). */
    public static String httpDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IllegalArgumentException | IOException e) {
                        q.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
