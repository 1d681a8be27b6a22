/*
 * Runs the real app against an in-process HTTP server and drives its page loader directly. The
 * server records every request path and stalls the sign-in so the launch screen stays up. It
 * answers document requests with a small idoc carrying a far-future Expires header. One test loads
 * a page twice and checks that the second load needs no request; the other checks line layout with
 * a trailing hyphen.
 */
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
 * The app started against a small local server that holds back the sign-in reply body (so the
 * app stays on its launch screen): a page requested through the app's own loader: the idoc reply
 * parsed into a page, and the second request served from the RMS cache.
 */
public class AppStartTest {
    static HttpServer server;
    /**
     * Request URIs in arrival order; handler threads add to it while the tests read it.
     */
    static final Vector requests = new Vector();

    /** An idoc document: header, root list with a title and one text. */
    static byte[] idoc(String title, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // writeShort, writeByte and writeUTF write big-endian, and writeUTF puts a two-byte length
        // before the modified UTF-8 characters.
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
        // A cached pool gives each exchange its own thread, so the stalled sign-in below does not
        // hold up the document requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String uri = ex.getRequestURI().toString();
                requests.addElement(uri);
                byte[] body = new byte[0];
                int status = 404;
                if (uri.startsWith("/service/login")) {
                    // headers at once (the app opens its first connection alone), no body yet
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().flush();
                    try {
                        // Holding the body back keeps the sign-in unanswered for a minute; an
                        // interrupt only ends the wait early.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        // server stopped
                    }
                    ex.close();
                    return;
                } else if (uri.startsWith("/GetDoc")) {
                    status = 200;
                    body = idoc("Hello", "World");
                    // A far-future Expires lets the app keep the reply, which the second load in
                    // the page test relies on.
                    ex.getResponseHeaders().add("Expires", "Thu, 01 Jan 2099 00:00:00 GMT");
                }
                // HttpServer takes -1 as no body, which is how the 404 for any other path goes
                // out; otherwise the length is exact.
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Set before Emu.start, so the app is pointed at the port picked when the server bound
        // port 0.
        System.setProperty("locago.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Emu.start("com.mivalor.app.MyMidlet");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Counts recorded requests whose path starts with prefix; the page test uses it to show the
     * cached load sent no second document request.
     */
    static int count(String prefix) {
        int n = 0;
        for (int i = 0; i < requests.size(); i++) {
            if (((String) requests.elementAt(i)).startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first recorded request with the prefix, or null when none has arrived.
     */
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
    public void pageIsParsedThenServedFromTheCache() throws Exception {
        // The loader comes from Environment.instance, so the test waits for the started app to
        // create it.
        Emu.await("the environment", new Emu.Check() {
            public boolean ok() {
                return Environment.instance != null;
            }
        });
        final Vector pages = new Vector();
        // Pages and error messages go into one vector, so a failed load also ends the wait below,
        // and the cast to Page then fails the test.
        Listener receiver = new Listener() {
            public void event(Object type, Object source, Object name, Object page) {
                if (type == PageLoader.idocEvent) {
                    pages.addElement(page);
                }
            }

            public void error(Object type, Object source, Object name, String message) {
                pages.addElement(message);
            }
        };
        PageLoader loader = Environment.instance.connection;
        loader.loadDocument("i:intro4.idoc", receiver, null, 200, (byte) 1, "S1");
        Emu.await("the page", new Emu.Check() {
            public boolean ok() {
                return pages.size() == 1;
            }
        });
        Page page = (Page) pages.elementAt(0);
        assertEquals("Hello", page.title);
        assertTrue(page.layout.lineCount >= 1 && page.layout.getLineLength(0) >= 1);
        String doc = request("/GetDoc?");
        // The i: name is requested as /pages/intro4.idoc, URL-encoded, with the session id S1 and
        // lang=eng in the query.
        assertTrue(doc, doc.contains("%2fpages%2fintro4.idoc&_sid=S1&lang=eng"));

        // The same load again; the page must come back with its title while the server still
        // counts only one document request.
        loader.loadDocument("i:intro4.idoc", receiver, null, 200, (byte) 1, "S1");
        Emu.await("the cached page", new Emu.Check() {
            public boolean ok() {
                return pages.size() == 2;
            }
        });
        assertEquals("Hello", ((Page) pages.elementAt(1)).title);
        assertEquals(1, count("/GetDoc?"));
    }

    @Test
    public void aTextEndingInAHyphenWrapsWhenOnlyTheHyphenOverflows() throws Exception {
        StyleStack style = new StyleStack();
        String text = "Drop-in and take-";
        // the line holds the text up to its last hyphen (a text line takes 4 px more than its text)
        LineLayout layout = new LineLayout(4 + style.substringWidth(text, text.length() - 1) + 1, style);
        layout.append(new TextLine(text, style));
        // The first item of the first line must still carry the whole text, hyphen included.
        assertEquals(text, Emu.field(layout.getItem(0, 0), "text"));
    }
}
