package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * First start of the app against a small local server: sign-in reply, the intro page (an idoc
 * document parsed into a page), then the layer screen with the layer pages.
 */
public class AppStartTest {
    static HttpServer server;
    static final Vector requests = new Vector();

    /** An idoc document: header, root list with a title and one text. */
    static byte[] idoc(String title, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] { 0, 0, 0, 0, 1, 2 });
        d.writeShort(2);
        d.writeByte(44);
        d.writeByte(6);
        d.writeUTF(title);
        d.writeByte(30);
        d.writeByte(6);
        d.writeUTF(text);
        return b.toByteArray();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String uri = ex.getRequestURI().toString();
                requests.addElement(uri);
                byte[] body;
                int status = 200;
                if (uri.startsWith("/service/login")) {
                    body = "{sid:'S1',adsEnabled:'0'}".getBytes("UTF-8");
                } else if (uri.startsWith("/GetDoc")) {
                    String id = ex.getRequestURI().getQuery();
                    id = id.substring(id.indexOf("id=") + 3, id.indexOf('&'));
                    body = id.endsWith("intro4.idoc") ? idoc("Hello", "World")
                        : idoc("Layer " + id.substring(id.lastIndexOf('/') + 1), "text");
                } else if (uri.startsWith("/Tick")) {
                    body = "S1".getBytes("UTF-8");
                } else {
                    status = 404;
                    body = new byte[0];
                }
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("locago.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Emu.start("com.mivalor.app.MyMidlet");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static Page shownPage() {
        PageView view = Gui.getInstance() == null ? null : Gui.getInstance().getActiveMenu();
        return view == null ? null : view.getPage();
    }

    static String request(String prefix) {
        for (int i = 0; i < requests.size(); i++) {
            String r = (String) requests.elementAt(i);
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsIntroThenLayers() throws Exception {
        Emu.await("the intro page", new Emu.Check() {
            public boolean ok() {
                return shownPage() != null && "Hello".equals(shownPage().title);
            }
        });
        String login = request("/service/login?");
        assertNotNull(requests.toString(), login);
        assertTrue(login, login.contains("uuid=") && login.contains("lang=eng"));
        String doc = request("/GetDoc?");
        assertTrue(doc, doc.contains("id=http%3a%2f%2f127.0.0.1%3a") && doc.contains("%2fpages%2fintro4.idoc"));
        assertTrue(doc, doc.contains("_sid=S1"));

        // Left soft key: continue to the layer screen, showing the first layer's page.
        Gui.getInstance().keyPressed(-6);
        Gui.getInstance().keyReleased(-6);
        Emu.await("the first layer page", new Emu.Check() {
            public boolean ok() {
                return shownPage() != null && "Layer index.idoc".equals(shownPage().title);
            }
        });
        assertEquals(3, Environment.instance.geoTracker.layers.size());
    }
}
