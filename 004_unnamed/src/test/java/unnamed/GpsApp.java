package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.server.AppServer;

/**
 * Test helper for the location jobs: the app started against the stand-in app server
 * (stubs/server-data), reached through a recording pass-through so a test sees each request the
 * app sends; then its location layer.
 */
final class GpsApp {
    static final Vector requests = new Vector();

    static LocationLayer start() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        AppServer.main(new String[] { Integer.toString(port), "../stubs/server-data" });
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String uri = ex.getRequestURI().toString();
                requests.addElement(uri);
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + uri)
                    .openConnection();
                int status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : readAll(in);
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        proxy.start();
        System.setProperty("locago.server", "http://localhost:" + proxy.getAddress().getPort());
        Emu.start("com.mivalor.app.MyMidlet");
        return layer();
    }

    /** The location layer, once the app has set up its screens (after the layers and the map). */
    static LocationLayer layer() throws Exception {
        Emu.await("the app's first screen", new Emu.Check() {
            public boolean ok() throws Exception {
                java.util.Stack screens = (java.util.Stack) Emu.field(Gui.getInstance(), "screenStack");
                return !screens.isEmpty() && !(screens.peek() instanceof LaunchScreen);
            }
        });
        return (LocationLayer) Environment.instance.geoTracker.findLayerByName("location layer").content;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /** The first request whose URI starts with prefix and contains part, waiting for it. */
    static String request(final String prefix, final String part) throws Exception {
        final String[] found = new String[1];
        Emu.await("a request " + prefix + "..." + part, new Emu.Check() {
            public boolean ok() {
                for (int i = 0; i < requests.size(); i++) {
                    String r = (String) requests.elementAt(i);
                    if (r.startsWith(prefix) && r.contains(part)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The colour of the status bar's GPS LED (row 0) or Bluetooth LED (row 1) as painted; -1: none. */
    static int led(int row) {
        StatusBar bar = Gui.getInstance().getTitleBar();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(bar.getAngle(), bar.zIndex);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, bar.getAngle(), bar.zIndex);
        bar.paint(g);
        int[] px = new int[1];
        img.getRGB(px, 0, 1, (bar.getAngle() << 1) / 3 + 3, (bar.zIndex - 14) / 2 + 3 + 8 * row, 1, 1);
        return px[0] & 0xFFFFFF;
    }
}
