/*
 * Stand-in of the server that the 004_unnamed app (MIDlet com.mivalor.app.MyMidlet) talks to; the
 * real one is not to be had. HTTP on this machine (the JDK's com.sun.net.httpserver), started as
 * "java standin.server.AppServer <port> <data folder>" (the app's server setting then points at
 * http://localhost:<port>). It answers only the requests the app sends, each from the request and
 * its own data folder (stubs/server-data):
 *   /GetDoc?id=<page url>   the page source <path of the url>.xml, encoded by IdocEncoder; ${name} in
 *                           the source is replaced by a request parameter (the id's own first),
 *                           ${user} by the signed-in user of _sid, ${root} by the server address;
 *   /GetImage?url=&width=&height=   the PNG at the url's path, scaled down to fit width x height;
 *   /service/login, /service/register, /service/rate, /service/editlayers, /service/geocode
 *                           a sign-in service (see Accounts) and the layer, rating and address
 *                           services, replying in the app's script-JSON; a login naming the
 *                           phone's cell (cc) gets the cell's place from cells.txt;
 *   /Tick                   a new session id (plain text) for the user named by uname;
 *   /Report                 error logs, kept while the server runs (GET lists them);
 *   /ads/get.jsp, show.jsp, click.jsp   the ad list of ads.txt (one list, in turn);
 *   /aar.do                 usage analytics: accepted and discarded;
 *   /download               the download page the update and upgrade links open;
 *   other paths             *.png files and *.idoc pages of the data folder as they are.
 */
package standin.server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AppServer {
    private final File data;
    private final HttpServer http;
    private final Properties settings = new Properties();
    final Accounts accounts;
    /** The requests received (path and query), oldest first. */
    public final List<String> requests = new ArrayList<String>();
    /** The geodata server it hosts (its request log). */
    public final standin.server.geo.GeoServer geo;
    /** Error logs sent to /Report, oldest first. */
    public final List<String> reports = new ArrayList<String>();
    private final List<String[]> ads = new ArrayList<String[]>();
    private int nextAd;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: AppServer <port> <data folder>");
            System.exit(2);
        }
        AppServer server = new AppServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("app server on port " + server.getPort() + ", data " + args[1]);
    }

    public AppServer(int port, File dataFolder) throws IOException {
        data = dataFolder;
        settings.load(new java.io.FileInputStream(new File(data, "server.properties")));
        accounts = new Accounts(new File(data, "accounts.txt"));
        for (String line : readLines("ads.txt")) {
            ads.add(line.split("\\|"));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        // the map database and its datasets
        geo = standin.server.geo.GeoServer.register(http);
        standin.server.route.RouteServer.register(http);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"), null);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        synchronized (requests) {
            requests.add(ex.getRequestURI().toString());
        }
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> q = standin.server.geo.GeoServer.query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()) && !"/Report".equals(path) && !"/aar.do".equals(path)) {
            q.putAll(standin.server.geo.GeoServer.query(new String(body, "ISO-8859-1")));
        }
        String root = "http://" + ex.getRequestHeaders().getFirst("Host");
        if ("/GetDoc".equals(path)) {
            getDoc(ex, q, root);
        } else if ("/GetImage".equals(path)) {
            byte[] png = image(pathOf(q.get("url")), intParam(q, "width"), intParam(q, "height"));
            reply(ex, png == null ? 404 : 200, "image/png", png, null);
        } else if (path.startsWith("/service/")) {
            text(ex, service(path.substring(9), q, root));
        } else if ("/Tick".equals(path)) {
            text(ex, accounts.newSession(q.get("uname")));
        } else if ("/Report".equals(path)) {
            if ("POST".equals(ex.getRequestMethod())) {
                String log = new String(body, "UTF-8");
                System.out.println("report:\n" + log);
                synchronized (reports) {
                    reports.add(log);
                }
            }
            synchronized (reports) {
                text(ex, String.join("\n", reports));
            }
        } else if (path.startsWith("/ads/")) {
            ads(ex, path.substring(5), q, root);
        } else if ("/aar.do".equals(path)) {
            reply(ex, 200, "application/octet-stream", new byte[0], null);
        } else if ("/download".equals(path)) {
            reply(ex, 200, "text/html", ("<html><body><h1>Download</h1><p>Version "
              + settings.getProperty("latestVersion") + " of the app (source " + q.get("downloadSource")
              + ").</p></body></html>").getBytes("UTF-8"), null);
        } else if (path.endsWith(".idoc")) {
            getDoc(ex, q, root);
        } else if (path.endsWith(".png") && file(path) != null) {
            reply(ex, 200, "image/png", Files.readAllBytes(file(path).toPath()), null);
        } else {
            reply(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"), null);
        }
    }

    // ---- pages --------------------------------------------------------------------------------

    private void getDoc(HttpExchange ex, Map<String, String> q, String root) throws IOException {
        String id = q.containsKey("id") ? q.get("id") : ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String name : settings.stringPropertyNames()) {
            params.put(name, settings.getProperty(name));
        }
        params.putAll(q);
        int mark = id.indexOf('?');
        if (mark >= 0) {
            params.putAll(standin.server.geo.GeoServer.query(id.substring(mark + 1)));
        }
        File source = file(pathOf(id).replaceAll("\\.idoc$", "") + ".xml");
        if (source == null) {
            reply(ex, 404, "text/plain", ("no page " + id).getBytes("UTF-8"), null);
            return;
        }
        String user = accounts.userOf(q.get("_sid"));
        params.put("user", user == null ? "" : user);
        params.put("root", root);
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(new String(Files.readAllBytes(source.toPath()),
          "UTF-8"));
        StringBuffer xml = new StringBuffer();
        while (m.find()) {
            String value = params.get(m.group(1));
            // the values end up in script strings, which know no escapes
            value = value == null ? "" : value.replaceAll("['\"\\n\\r<>&]", "");
            m.appendReplacement(xml, Matcher.quoteReplacement(value));
        }
        m.appendTail(xml);
        byte[] idoc = IdocEncoder.encode(xml.toString());
        Matcher exp = Pattern.compile("expiration=\"(\\d+)\"").matcher(xml);
        long expires = exp.find() ? System.currentTimeMillis() + 1000L * Long.parseLong(exp.group(1)) : 0;
        reply(ex, 200, "application/octet-stream", idoc, standin.server.geo.GeoServer.httpDate(expires));
    }

    // ---- images -------------------------------------------------------------------------------

    private byte[] image(String path, int width, int height) throws IOException {
        File f = file(path);
        if (f == null || !path.endsWith(".png")) {
            return null;
        }
        BufferedImage img = ImageIO.read(f);
        double scale = 1;
        if (width > 0 && img.getWidth() > width) {
            scale = (double) width / img.getWidth();
        }
        if (height > 0 && img.getHeight() * scale > height) {
            scale = (double) height / img.getHeight();
        }
        if (scale == 1) {
            return Files.readAllBytes(f.toPath());
        }
        int w = Math.max(1, (int) (img.getWidth() * scale));
        int h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- services -----------------------------------------------------------------------------

    private String service(String op, Map<String, String> q, String root) {
        String user = q.get("username");
        if ("login".equals(op)) {
            return login(q, root);
        } else if ("register".equals(op)) {
            return accounts.register(user, q.get("password"), q.get("email"), q.get("phoneno"));
        }
        String signedIn = user != null ? accounts.check(user, q.get("password")) : accounts.userOf(q.get("_sid"));
        if ("rate".equals(op)) {
            return accounts.rate(signedIn, q.get("layerURL"), q.get("rating"));
        } else if ("editlayers".equals(op)) {
            String owner = signedIn != null ? signedIn : "uuid:" + q.get("uuid");
            accounts.editLayer(owner, q.get("action"), q.get("layerURL"));
            return "{}";
        } else if ("geocode".equals(op)) {
            return geocode(q.get("address"));
        }
        return error(2);
    }

    private String login(Map<String, String> q, String root) {
        String user = q.get("username");
        if (user != null && accounts.check(user, q.get("password")) == null) {
            return error(44);
        }
        StringBuilder sb = new StringBuilder("{sid:").append(str(accounts.newSession(user)));
        if (user != null) {
            String[] account = accounts.get(user);
            sb.append(",email:").append(str(account[2])).append(",phoneno:").append(str(account[3]));
            List<String> added = new ArrayList<String>();
            for (String url : accounts.newLayers(user, q.get("uuid"))) {
                added.add(url.startsWith("/") ? root + url : url);
            }
            if (!added.isEmpty()) {
                sb.append(",newLayers:").append(list(added));
            }
        }
        // premium installations get no ads
        boolean premium = q.get("premiumId") != null && q.get("premiumId").length() > 0;
        sb.append(",adsEnabled:").append(str(String.valueOf(!premium && !ads.isEmpty())));
        sb.append(",adFrequency:").append(str(settings.getProperty("adFrequency", "15")));
        String version = q.get("midletVersion");
        String latest = settings.getProperty("latestVersion");
        // an installation that names no version (no MIDlet-Version) is not offered updates
        if (version != null && version.matches("\\d.*") && latest != null && compareVersions(version, latest) < 0) {
            sb.append(",updateMsg:").append(str("Version " + latest + " is available."));
            sb.append(",updateUrl:").append(str(root + "/download"));
            if (compareVersions(version, settings.getProperty("minimumVersion", "0")) < 0) {
                sb.append(",forceUpdate:").append(str("true"));
            }
        }
        String cell = cell(q.get("cc"));
        if (cell != null) {
            sb.append(cell);
        }
        List<String> changed = changedPages(q.get("uuid"), root);
        if (!changed.isEmpty()) {
            sb.append(",clearCacheFrom:").append(list(changed));
        }
        sb.append(",serverURL:").append(str(root));
        return sb.append('}').toString();
    }

    private final Map<String, Long> lastLogin = new LinkedHashMap<String, Long>();
    private final long started = System.currentTimeMillis();

    /**
     * The pages whose sources changed since the installation's previous login (or since the server
     * started): the app drops them from its cache ("folder/**" for a whole folder of layer pages).
     */
    private List<String> changedPages(String uuid, String root) {
        long since;
        synchronized (lastLogin) {
            Long last = lastLogin.put(String.valueOf(uuid), System.currentTimeMillis());
            since = last != null ? last : started;
        }
        List<String> changed = new ArrayList<String>();
        collectChanged(data, "", since, root, changed);
        return changed;
    }

    private void collectChanged(File dir, String rel, long since, String root, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectChanged(f, rel + f.getName() + "/", since, root, out);
            } else if (f.lastModified() > since && f.getName().endsWith(".xml")) {
                out.add(root + "/" + rel + f.getName().replaceAll("\\.xml$", ".idoc"));
            } else if (f.lastModified() > since && f.getName().endsWith(".png")) {
                out.add(root + "/GetImage?url=" + enc(root + "/" + rel + f.getName()) + "**");
            }
        }
    }

    /** The place of the phone's cell ("mcc:mnc:cell:lac", the lac left out) from cells.txt, as x, y, h. */
    private String cell(String cc) {
        if (cc != null) {
            String[] id = cc.split(":", -1);
            for (String line : readLines("cells.txt")) {
                String[] p = line.split("\\|");
                String[] known = p[0].split(":", -1);
                if (id.length >= 3 && known.length >= 3 && id[0].equals(known[0]) && id[1].equals(known[1]) && id[2].equals(known[2])) {
                    return ",x:" + str(p[1]) + ",y:" + str(p[2]) + ",h:" + str(p[3]);
                }
            }
        }
        return null;
    }

    private String geocode(String address) {
        if (address != null && address.trim().length() > 0) {
            for (String line : readLines("places.txt")) {
                String[] p = line.split("\\|");
                if (p[0].toLowerCase(Locale.ROOT).contains(address.trim().toLowerCase(Locale.ROOT))) {
                    return "{address:" + str(p[0]) + ",x:" + p[1] + ",y:" + p[2] + ",showOnMap:1}";
                }
            }
        }
        return error(14);
    }

    // ---- ads ----------------------------------------------------------------------------------

    /** ads.txt: one ad a line, "id|vendor|target url|line|line...", a line "img:path" an image. */
    private void ads(HttpExchange ex, String page, Map<String, String> q, String root) throws IOException {
        if ("get.jsp".equals(page)) {
            if (ads.isEmpty()) {
                text(ex, "[]");
                return;
            }
            String[] ad;
            synchronized (ads) {
                ad = ads.get(nextAd++ % ads.size());
            }
            List<String> items = new ArrayList<String>();
            for (int i = 3; i < ad.length; i++) {
                items.add(ad[i].startsWith("img:") ? root + "/" + ad[i].substring(4) : enc(ad[i]));
            }
            text(ex, "[{source:" + str(ad[1]) + ",clickUrl:" + str(ad[0]) + ",items:" + list(items) + "}]");
        } else if ("show.jsp".equals(page)) {
            text(ex, "OK");
        } else if ("click.jsp".equals(page)) {
            for (String[] ad : ads) {
                if (ad[0].equals(q.get("id"))) {
                    ex.getResponseHeaders().set("Location", ad[2]);
                    reply(ex, 302, "text/plain", new byte[0], null);
                    return;
                }
            }
            reply(ex, 404, "text/plain", new byte[0], null);
        } else {
            reply(ex, 404, "text/plain", new byte[0], null);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** A string in the app's script-JSON: quoted, with no escapes and no line breaks. */
    static String str(String s) {
        s = s == null ? "" : s.replaceAll("[\\r\\n]", " ");
        return s.indexOf('\'') < 0 ? "'" + s + "'" : "\"" + s.replace("\"", "") + "\"";
    }

    static String list(List<String> items) {
        StringBuilder sb = new StringBuilder("[");
        for (String s : items) {
            sb.append(sb.length() > 1 ? "," : "").append(str(s));
        }
        return sb.append(']').toString();
    }

    static String error(int code) {
        return "{error:{code:" + code + "}}";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The path of a url ("http://host/a/b.idoc?k=v" gives "/a/b.idoc"); a bare path stays. */
    private static String pathOf(String url) {
        if (url == null) {
            return "";
        }
        try {
            String p = URI.create(url.replace(" ", "%20")).getPath();
            return p == null ? "" : p;
        } catch (IllegalArgumentException ex) {
            return url;
        }
    }

    /** A file of the data folder, or null when there is none (or the path leaves the folder). */
    private File file(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        File f = new File(data, path.startsWith("/") ? path.substring(1) : path);
        return f.isFile() ? f : null;
    }

    private List<String> readLines(String name) {
        List<String> lines = new ArrayList<String>();
        try {
            for (String line : Files.readAllLines(new File(data, name).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException ex) {
            // no such file: no entries
        }
        return lines;
    }

    /** Percent-encodes as the app does: all but letters, digits, '_', '-', '.', lower-case hex. */
    private static String enc(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (Character.isLetterOrDigit(c) && c < 128 || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        reply(ex, 200, "text/plain; charset=UTF-8", s.getBytes("UTF-8"), null);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body, String expires)
      throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (expires != null) {
            ex.getResponseHeaders().set("Expires", expires);
        }
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
