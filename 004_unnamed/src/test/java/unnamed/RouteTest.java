/*
 * Runs one app in the emulator against an AppServer whose route context is replaced by a
 * RouteServer that logs each request. It then plans routes through the route layer's page and
 * checks the requests, the drawing and the step-by-step walk. start sets the static routes, layer
 * and drawn fields that every helper uses. The tests run in name order because later ones rely on
 * state left by earlier ones, such as routes planned, ticks sent and dialogs closed. plan waits on
 * drawn.routeData changing by identity, step on the map mode's info bar, and drawnPixels on pixels
 * in the route's colour.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import standin.server.AppServer;
import standin.server.route.RouteServer;

/**
 * Routes, planned on the route layer's page of the app started against the stand-in server (app
 * pages, map and route server of stubs/), and walked step by step as the map mode's bar does.
 * On the stand-in map (stubs' map.txt) the walk from the school on Skolgatan to the lake on
 * Sjövägen turns right into Storgatan, left into Norra vägen and half right into Sjövägen; from the
 * park on Parkstigen (a footpath) a car starts on the motorway Kustvägen, where no one walks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteTest {
    /**
     * Places are "Name [longitude,latitude]" items chosen by name on the page; PARK's request
     * carries startPoint=11.991;57.6932.
     */
    static final String PARK = "Park [11.991,57.6932]", SCHOOL = "School [11.9963,57.698]",
        LAKE = "Lake [12.011,57.7145]";
    static RouteServer routes;
    static RouteLayer2 layer;
    static RouteLayer drawn;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 leaves the choice of port to the server; the app is pointed at whatever getPort
        // then reports.
        AppServer server = new AppServer(0, new File("../stubs/server-data"));
        HttpServer http = (HttpServer) Emu.field(server, "http");
        // the route server of its own, to see the requests
        http.removeContext("/RaveGeoRouteServer10/");
        routes = RouteServer.register(http);
        // Set so ServerApp.requests can search this server's log for ticks, as d_firstRouteTick
        // does.
        ServerApp.server = server; // its request list holds the ticks
        System.setProperty("locago.server", "http://localhost:" + server.getPort());
        Emu.start("com.mivalor.app.MyMidlet");
        Emu.await("the route layer's page", new Emu.Check() {
            public boolean ok() {
                Environment env = Environment.instance;
                // Each link may still be null while the app starts, so the check tests them in
                // turn before asking for the page title.
                AdAsset a = env == null || env.geoTracker == null ? null : env.geoTracker.findLayerByName("route layer");
                return a != null && "Route".equals(a.content.getLayerPage().title);
            }
        });
        layer = (RouteLayer2) Environment.instance.geoTracker.findLayerByName("route layer").content;
        // The drawn route item; plan and the drawing helpers read its routeData.
        drawn = (RouteLayer) Emu.field(layer, "routeItem");
        // the map jumps to each step at once
        Environment.instance.sessionStore.setEntry("animate", new StringValue("false"));
        // the map mode, with the bar that steps through the current layer's items
        Gui.getInstance().show("map mode");
    }

    /** Fills in the route page and presses its button; returns the route that arrives, if one. */
    static Route plan(String from, String to, boolean walking) throws Exception {
        // Compared by identity afterwards: any Route object other than this one counts as the
        // result.
        final Route before = drawn.routeData;
        LayerManager layers = Environment.instance.geoTracker;
        layers.switchTo(layers.findLayerByName("route layer"));
        LineLayout page = layer.getLayerPage().layout;
        page.findById("from").selectItemByName(from);
        page.findById("to").selectItemByName(to);
        page.findById("walking").selectItemByName(walking ? "true" : "false");
        press(page, "Show route");
        // Ends on a new route or on any open dialog. A dialog left open would end the wait at
        // once, so tests close error dialogs with dialog() before planning again.
        Emu.await("the route or an error", new Emu.Check() {
            public boolean ok() throws Exception {
                return drawn.routeData != before || !((Stack) Emu.field(Gui.getInstance(), "dialogStack")).isEmpty();
            }
        });
        return drawn.routeData != before ? drawn.routeData : null;
    }

    /**
     * Scans every line of the layout for the first Button with this text and runs its action; the
     * test fails when none matches.
     */
    static void press(LineLayout page, String label) {
        for (int line = 0; line < page.lineCount; line++) {
            for (int i = 0; i < page.getLineLength(line); i++) {
                Element e = page.getItem(line, i);
                if (e instanceof Button && label.equals(((Button) e).text)) {
                    ((Button) e).handleAction(null);
                    return;
                }
            }
        }
        fail("no button " + label);
    }

    /** The message lines of the dialog on top, or null; the dialog is closed. */
    static String dialog() {
        try {
            Stack dialogs = (Stack) Emu.field(Gui.getInstance(), "dialogStack");
            if (dialogs.isEmpty()) {
                return null;
            }
            // The message is a String[] under "dialog message"; joined with | it gives e.g.
            // "Error|No route found!". Reflection failures become AssertionError, so callers need
            // no throws clause.
            String[] lines = (String[]) ((java.util.Hashtable) Emu.field(dialogs.peek(), "params")).get("dialog message");
            Gui.getInstance().closeDialog();
            return String.join("|", lines);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last route planned at the route server. */
    static String lastRequest() {
        // Walks the log from its newest entry back; callers use it only after at least one route
        // request has been logged.
        for (int i = routes.log.size() - 1; ; i--) {
            if (routes.log.get(i).startsWith("GenerateRoute")) {
                return routes.log.get(i);
            }
        }
    }

    /**
     * The thirds of the info bar, left to right, as step takes them.
     */
    static final int PREVIOUS = 0, SELECT = 1, NEXT = 2;

    /** The info bar of the map mode after a tap on a third of its bar, once it shows name. */
    static Vector step(int third, final String name) throws Exception {
        // an animated move runs on painted frames, which the headless emulator doesn't paint
        final MapComponent view = Environment.instance.mapScreen.getMapView();
        final Graphics frame = Image.createImage(Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight()).getGraphics();
        // Paints a frame every 20 ms until the renderer has no tasks left, so a move started
        // earlier ends before the tap.
        Emu.await("the map's last move", new Emu.Check() {
            public boolean ok() throws Exception {
                view.paint(frame);
                Thread.sleep(20);
                return !view.renderer.hasTasks();
            }
        });
        MapMode mode = (MapMode) Gui.getInstance().getHandler("map mode");
        // The middle of the chosen third: with a 240-pixel canvas, NEXT gives 240 × 5 / 6 = 200.
        int x = Gui.getCanvas().getWidth() * (2 * third + 1) / 6;
        // Five pixels above the sum of the strip height and the map view's zIndex, which is where
        // the bar is tapped.
        int y = ((ItemStrip) Emu.field(mode, "layoutConfig")).stripHeight + Environment.instance.mapScreen.getMapView().zIndex - 5;
        mode.onPointerEvent("pointer pressed event", x, y);
        mode.onPointerEvent("pointer released event", x, y);
        final Object bar = Emu.field(mode, "infoBar");
        Emu.await("the step " + name, new Emu.Check() {
            public boolean ok() throws Exception {
                Vector lines = (Vector) Emu.field(bar, "lines");
                // Element 0 is the step's name; element 1 holds the street before it, as
                // c_stepByStep checks.
                return lines.size() > 0 && name.equals(lines.elementAt(0));
            }
        });
        return (Vector) Emu.field(bar, "lines");
    }

    /** Draws the route layer as the map is now until at least n pixels have the route's colour. */
    static void drawnPixels(final GeoMap map, final int n) throws Exception {
        final Image image = Image.createImage(map.tileWidth, map.tileHeight);
        Emu.await("the route drawn", new Emu.Check() {
            public boolean ok() {
                // Clears the image with the graphics' current colour before each attempt, so
                // pixels from an earlier draw aren't counted again.
                image.getGraphics().fillRect(0, 0, map.tileWidth, map.tileHeight);
                drawn.dispatch(true, map, null);
                drawn.render(new Painter(image.getGraphics()));
                int[] px = new int[map.tileWidth * map.tileHeight];
                image.getRGB(px, 0, map.tileWidth, 0, 0, map.tileWidth, map.tileHeight);
                int line = 0;
                for (int i = 0; i < px.length; i++) {
                    // The alpha byte is masked off before comparing with the route colour.
                    line += (px[i] & 0xFFFFFF) == 0xD21D61 ? 1 : 0;
                }
                // Retried until the count reaches n, since route parts can come in after the first
                // draw.
                return line >= n;
            }
        });
    }

    @Test
    public void a_planOnFootByCarAndFromTheMapCentre() throws Exception {
        Route onFoot = plan(PARK, LAKE, true);
        assertTrue(lastRequest(), lastRequest().contains("startPoint=11.991;57.6932") && lastRequest().contains("endPoint=12.011;57.7145")
            && lastRequest().contains("transp=pedestrian"));
        Route byCar = plan(PARK, LAKE, false);
        assertFalse(lastRequest(), lastRequest().contains("transp"));
        // The walk is about 3059 and the drive about 2850 in the route's length units, each within
        // 5. The drive's time times 10 must still be below the walk's time.
        assertTrue(onFoot.getAccLengthIndex() + " " + byCar.getAccLengthIndex(),
            Math.abs(onFoot.getAccLengthIndex() - 3059) < 5 && Math.abs(byCar.getAccLengthIndex() - 2850) < 5);
        assertTrue(byCar.getAccTimeIndex() * 10 < onFoot.getAccTimeIndex());

        LineLayout page = layer.getLayerPage().layout;
        press(page, "Length and time");
        // The page reports the latest route, the car one of about 2850, shown as 2.8km.
        assertEquals("2.8km", page.findById("length").getValue());
        assertEquals("0:2", page.findById("time").getValue());

        GeoMap map = Environment.instance.mapScreen.getMapView().controller.map;
        map.setCenterX(11.99);
        map.setCenterY(57.7);
        plan("[MAP]", LAKE, true);
        // [MAP] starts at the map centre, with centerX as longitude and centerY as latitude.
        assertTrue(lastRequest(), lastRequest().contains("startPoint=11.99;57.7,"));

        // no GPS fix: the page's script is refused before any request
        String planned = lastRequest();
        page.findById("from").selectItemByName("[GPS]");
        press(page, "Show route");
        String refused = dialog();
        // assertSame holds only if no newer GenerateRoute entry was logged, since lastRequest then
        // returns the same String object.
        assertSame(planned, lastRequest());
        assertNotNull(refused);
        assertTrue(refused, refused.contains("Start location not found. No GPS position available."));
    }

    @Test
    public void b_drawnWithTurnSymbols() throws Exception {
        plan(SCHOOL, LAKE, true);
        final GeoMap map = Environment.instance.mapScreen.getMapView().controller.map;
        map.setCenterX(12.004);
        map.setCenterY(57.706);
        final int level = map.computeLevel();
        // With the centre between school and lake, at least 100 route-coloured pixels must be
        // drawn; the level is kept so the map can zoom back to it.
        drawnPixels(map, 100);
        // zoomed out, the route's overview part (from level 250000; not so far that the pins hide it)
        map.setZoom(300000);
        drawnPixels(map, 5);
        map.setZoom(level);
        Emu.await("the turn symbols", new Emu.Check() {
            public boolean ok() throws Exception {
                // Both turn icons are fields of the layer that may still be null, so the wait ends
                // when both exist.
                return Emu.field(layer, "forwardIcon") != null && Emu.field(layer, "right90Icon") != null;
            }
        });
        MapMode mode = (MapMode) Gui.getInstance().getHandler("map mode");
        step(SELECT, "Skolgatan");
        // The first step, along Skolgatan, shows the forward icon; the right turn into Storgatan
        // shows the right-angle one.
        assertSame(Emu.field(layer, "forwardIcon"), Emu.field(Emu.field(mode, "infoBar"), "icon"));
        step(NEXT, "Storgatan");
        assertSame(Emu.field(layer, "right90Icon"), Emu.field(Emu.field(mode, "infoBar"), "icon"));
    }

    @Test
    public void c_stepByStep() throws Exception {
        plan(SCHOOL, LAKE, true);
        GeoMap map = Environment.instance.mapScreen.getMapView().controller.map;
        step(SELECT, "Skolgatan");
        centred(map, 11.9962, 57.6980);
        assertEquals("Skolgatan", step(NEXT, "Storgatan").elementAt(1));
        centred(map, 11.9965, 57.7000);
        step(NEXT, "Norra vägen");
        // the fourth step is in the route's second part
        assertEquals("Norra vägen", step(NEXT, "Sjövägen").elementAt(1));
        step(PREVIOUS, "Norra vägen");
        centred(map, 12.002, 57.700);
        // moved away, the map comes back to the step
        map.setCenterX(11.9);
        step(SELECT, "Norra vägen");
        centred(map, 12.002, 57.700);
    }

    /** Waits for the map's (animated) move to end at x, y. */
    static void centred(final GeoMap map, final double x, final double y) throws Exception {
        Emu.await("the map at " + x + ", " + y, new Emu.Check() {
            public boolean ok() {
                // Both axes must be within 0.0002 degrees; polling covers an animated move that is
                // still running.
                return Math.abs(map.centerX - x) < 0.0002 && Math.abs(map.centerY - y) < 0.0002;
            }
        });
    }

    @Test
    public void d_firstRouteTick() throws Exception {
        plan(SCHOOL, LAKE, false);
        plan(PARK, LAKE, false);
        // requests searches every request the server has seen, including routes planned by the
        // earlier tests, so a single match means only the first route of the session sent rc.
        java.util.List<String> routeTicks = ServerApp.requests("&rc=");
        assertEquals(routeTicks.toString(), 1, routeTicks.size());
        assertTrue(routeTicks.get(0), routeTicks.get(0).contains("&rc=1&"));
    }

    @Test
    public void e_noRouteFound() throws Exception {
        // A point far outside the map gives no route: plan returns null, and the error dialog is
        // read and closed.
        assertNull(plan("Far [13.5,58.5]", LAKE, false));
        assertEquals("Error|No route found!", dialog());
    }

    @Test
    public void f_aPartThatFailedToLoadIsAskedForAgain() throws Exception {
        // the route server refuses the first two requests for part 0 (the loader retries once)
        HttpServer http = (HttpServer) Emu.field(ServerApp.server, "http");
        // An array so the handler lambda can count; it also shows afterwards how many refusals
        // happened.
        final int[] refused = {0};
        http.removeContext("/RaveGeoRouteServer10/");
        http.createContext("/RaveGeoRouteServer10/", ex -> {
            // String.valueOf turns a missing query into "null" rather than failing. Refused
            // requests get 503 with no body (length -1).
            if (String.valueOf(ex.getRequestURI().getQuery()).endsWith("seqno=0") && refused[0]++ < 2) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
            } else {
                routes.handle(ex);
            }
        });
        try {
            final Route route = plan(SCHOOL, LAKE, true);
            final GeoMap map = Environment.instance.mapScreen.getMapView().controller.map;
            map.setCenterX(11.999);
            map.setCenterY(57.699);
            final Image image = Image.createImage(map.tileWidth, map.tileHeight);
            // the route layer asks for the parts it lacks each time it is drawn
            Emu.await("part 0 of the route", new Emu.Check() {
                public boolean ok() {
                    drawn.dispatch(true, map, null);
                    drawn.render(new Painter(image.getGraphics()));
                    // Drawing is what requests missing parts, so each poll draws once and then
                    // checks for part 0.
                    return route.getSegment(0, 0, false) != null;
                }
            });
            // More than one refusal proves the part arrived only after both 503 replies.
            assertTrue(String.valueOf(refused[0]), refused[0] > 1);
        } finally {
            // The logging RouteServer is put back even when the test fails, leaving the server as
            // start set it.
            http.removeContext("/RaveGeoRouteServer10/");
            http.createContext("/RaveGeoRouteServer10/", routes);
        }
    }
}
