/*
 * Runs each map job against one app started for the whole class, in map mode with animation off.
 * Each test first calls centre to put the map at a known place and scale. It then acts through
 * keys, pointer events or script objects and checks the map's state, painted pixels or drawn text.
 * overlay, drawn, props and zoomed are the shared steps: they switch the current layer page, read
 * what a layer draws under the right locks, reach the map's script properties and wait for a zoom.
 * Tests that turn animation on set it back in finally, since every later test shares the same app.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map jobs of the app, each from the map mode of the started app, against the stand-in
 * geodata server (standin.server.geo) and its map of a small town around 12.00E 57.70N.
 */
public class MapJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class; every test shares this app, server and map.
        MapEmu.start();
        // map steps without animation, so that each check sees its end state
        ScriptRunner.getInstance().runScript("map.animate = 'false'", null, null, null);
        // Settles again after the script has run, so the first test starts from a finished
        // drawing.
        MapEmu.settle();
    }

    /** The map layer (overlay) of the layer page of the given name, made the current layer. */
    static MapLayer overlay(String page) {
        java.util.Vector assets = Environment.instance.geoTracker.layers;
        for (int i = 0; i < assets.size(); i++) {
            AdAsset asset = (AdAsset) assets.elementAt(i);
            // Chooses the first page, in the geo tracker's order, whose name contains the given
            // text.
            if (asset.name.indexOf(page) >= 0) {
                // Switching first makes the page current, and the later lookups on its content
                // work on that current page.
                Environment.instance.geoTracker.switchTo(asset);
                return asset.content;
            }
        }
        throw new AssertionError("no layer page " + page);
    }

    /**
     * The names of the objects that a layer draws in the present view, in alphabetical order. Read
     * under the layers' lock while the render thread waits (its lock held): the render, loader and
     * pick threads use the same layer objects.
     */
    static String drawn(final Layer layer) throws Exception {
        final MapRenderThread t = Environment.instance.mapScreen.getMapView().controller.getRenderThread();
        final java.util.TreeSet<String> names = new java.util.TreeSet<String>();
        Emu.await("the tiles of " + layer.layerName, new Emu.Check() {
            public boolean ok() throws Exception {
                // Layer.LOCK is taken before the render thread's lock. The render thread must also
                // be waiting with no redraw requested, or the check retries.
                synchronized (Layer.LOCK) {
                    synchronized (t.lock) {
                        Thread.State s = t.getState();
                        if (t.redrawRequested || s != Thread.State.WAITING && s != Thread.State.TIMED_WAITING) {
                            return false;
                        }
                        // Dispatching the layer for the current map fills its iterator with the
                        // objects in view.
                        layer.dispatch(false, MapEmu.map(), null);
                        if (layer.dirty) {
                            // Returning here adds no names, so a retry starts with an empty set.
                            return false; // the tiles asked for have not all arrived
                        }
                        if (layer.iterator != null) {
                            AbstractRenderer r = layer.iterator.getCurrent();
                            // Objects are read by moving the one renderer r through the iterator.
                            // The TreeSet sorts the names and drops duplicates.
                            while (layer.iterator.moveTo(r)) {
                                names.add(r.seek("name").getString());
                            }
                        }
                        // The layer is closed after reading, inside the same locked section that
                        // dispatched it.
                        layer.onClose();
                        return true;
                    }
                }
            }
        });
        // Gives the names joined with ";", such as "Konsthallen;Stadsmuseet", or the empty string
        // when the layer draws nothing.
        return String.join(";", names);
    }

    /** The map as the app's script object "map" sees it. */
    static MapProperties props() {
        // Builds a fresh wrapper on each call, over the current map view.
        return new MapProperties(Environment.instance.mapScreen.getMapView());
    }

    /** Shows the map at a place and scale. */
    static void centre(double x, double y, int scale) throws Exception {
        // Map mode is shown first, so the map still moves even if a test left another screen up.
        Gui.getInstance().show("map mode");
        MapProperties map = props();
        map.setEntry("centerX", new DoubleValue(x));
        map.setEntry("centerY", new DoubleValue(y));
        map.setEntry("scale", new IntValue(scale));
        // The repaint request makes the render thread draw the new place, and settle then waits
        // for it.
        Environment.instance.mapScreen.getMapView().requestRepaint(true);
        MapEmu.settle();
    }

    /** Waits for the zoom thread to change the height of the view from h. */
    static void zoomed(final double h) throws Exception {
        Emu.await("the zoom", new Emu.Check() {
            public boolean ok() {
                // Compared exactly, so any change from h, however small, ends the wait.
                return MapEmu.map().viewHeight != h;
            }
        });
    }

    static DataObject json(String s) {
        return new JsonParser().parse(s);
    }

    @Test
    public void baseMapIsDrawnFromTheGeodataServer() throws Exception {
        centre(11.97067, 57.70628, 10000);
        // the map as its view paints it (a dialog such as an ad may stand in front of it)
        Image screen = Image.createImage(Gui.getInstance().getWidth(), Gui.getInstance().getHeight());
        // Only the map view is painted here, not the whole GUI, so nothing standing in front of
        // the map hides the colours.
        Environment.instance.mapScreen.getMapView().paint(screen.getGraphics());
        // the harbour area (other land use), the built-up area around it, a white street
        assertTrue(MapEmu.hasColour(screen, 0xd7d7d7));
        assertTrue(MapEmu.hasColour(screen, 0xe1e1c8));
        assertTrue(MapEmu.hasColour(screen, 0xffffff));
    }

    @Test
    public void keysPanTheMap() throws Exception {
        centre(12.0, 57.70, 10000);
        GeoMap map = MapEmu.map();
        // Pressing and releasing 6 steps the map east: centerX grows while centerY stays at 57.70
        // within 1e-9.
        Gui.getInstance().keyPressed(Canvas.KEY_NUM6);
        Gui.getInstance().keyReleased(Canvas.KEY_NUM6);
        MapEmu.settle();
        assertTrue(map.centerX > 12.0);
        assertEquals(57.70, map.centerY, 1e-9);
        double x = map.centerX;
        // Key 2 then steps north and leaves centerX where key 6 put it.
        Gui.getInstance().keyPressed(Canvas.KEY_NUM2);
        Gui.getInstance().keyReleased(Canvas.KEY_NUM2);
        MapEmu.settle();
        assertTrue(map.centerY > 57.70);
        assertEquals(x, map.centerX, 1e-9);
    }

    @Test
    public void pointerDragPansTheMap() throws Exception {
        centre(12.0, 57.70, 10000);
        GeoMap map = MapEmu.map();
        Gui gui = Gui.getInstance();
        // Before release, the pointer moves 40 pixels left and 20 pixels up in two drags.
        gui.pointerPressed(100, 120);
        gui.pointerDragged(80, 110);
        gui.pointerDragged(60, 100);
        gui.pointerReleased(60, 100);
        MapEmu.settle();
        // the map follows the pointer: dragged to the left and up, it shows more of the east and south
        assertTrue(map.centerX > 12.0);
        assertTrue(map.centerY < 57.70);
    }

    @Test
    public void keysZoomInAndOut() throws Exception {
        centre(12.0, 57.70, 10000);
        GeoMap map = MapEmu.map();
        // Animation is switched off again through the map properties, so each key press makes one
        // direct step.
        props().setEntry("animate", new StringValue("false"));
        double h = map.viewHeight;
        Gui.getInstance().keyPressed(Canvas.KEY_NUM7);
        Gui.getInstance().keyReleased(Canvas.KEY_NUM7);
        zoomed(h);
        // Zooming in with 7 must shrink the view height by more than a tenth, for example from
        // 0.04 to below 0.036. Zooming out with 1 must then grow it by more than a tenth.
        assertTrue(map.viewHeight + " < " + h, map.viewHeight < h * 0.9);
        h = map.viewHeight;
        Gui.getInstance().keyPressed(Canvas.KEY_NUM1);
        Gui.getInstance().keyReleased(Canvas.KEY_NUM1);
        zoomed(h);
        assertTrue(map.viewHeight + " > " + h, map.viewHeight > h * 1.1);
    }

    @Test
    public void scaleBarShowsARoundLength() throws Exception {
        centre(12.0, 57.70, 10000);
        MapEmu.TextGraphics g = new MapEmu.TextGraphics();
        Gui.getInstance().paint(g);
        // The pattern needs one painted line made of 1, 2 or 5, then only zeros, then " m" or "
        // km". So "500 m" or "2 km" pass while "300 m" fails; (?s) lets the dots span the other
        // lines.
        assertTrue(g.text.toString(), g.text.toString().matches("(?s)(.*\n)?[125]0* (m|km)\n.*"));
    }

    @Test
    public void mapScriptObject() throws Exception {
        centre(12.0, 57.70, 10000);
        MapProperties map = props();
        assertEquals(12.0, Double.parseDouble(map.lookup("centerX", null, null).toText()), 1e-9);
        // The script and the property object act on the same map, so the script's changes show
        // through map.lookup.
        ScriptRunner.getInstance().runScript("map.scale = 20000; map.animate = 'true'; map.showKeyboardGuide = 'true';",
          null, null, null);
        try {
            MapEmu.settle();
            // A tolerance of 1000 lets the scale the map settled on differ from the 20000 asked
            // for.
            assertEquals(20000, map.lookup("scale", null, null).toInt(), 1000);
            assertEquals("true", map.lookup("animate", null, null).toText());
            assertEquals("true", map.lookup("showKeyboardGuide", null, null).toText());
            assertTrue(Environment.instance.mapScreen.getMapView().touchHandler.keyboardGuideVisible);
            assertEquals(1, map.lookup("db", null, null).toInt());
            assertTrue(map.lookup("xmin", null, null).toDouble() < 12.0);
            assertTrue(map.lookup("ymax", null, null).toDouble() > 57.70);
        } finally {
            // Restored in finally, so a failed check does not leave animation and the keyboard
            // guide on for later tests.
            ScriptRunner.getInstance().runScript("map.animate = 'false'; map.showKeyboardGuide = 'false'", null, null, null);
        }
        // The script's setting is also kept in the session store, which must now hold "false".
        assertEquals("false", Environment.instance.sessionStore.getString("animate", ""));
    }

    @Test
    public void infoAtNamesStreetCityStateAndCountry() throws Exception {
        centre(12.0, 57.70, 5000);
        // Arguments are passed as parsed JSON objects. Adding a category narrows the answer to one
        // part of the full name.
        String info = props().lookup("infoAt", json("{x:12.007,y:57.7002}"), null).toText();
        assertEquals("Storgatan, Brodal, Västkusten, Sweden", info);
        assertEquals("Brodal", props().lookup("infoAt", json("{category:'city',x:11.95,y:57.66}"), null).toText());
    }

    @Test
    public void labelsArePlacedOnTheMap() throws Exception {
        centre(11.99, 57.707, 10000);
        Layer poi = MapEmu.layer("Base0", "POI", LabelLayer.class);
        MapEmu.TextGraphics g = new MapEmu.TextGraphics();
        // The label layer is dispatched and then rendered straight into TextGraphics, without the
        // render thread, so its text can be searched.
        poi.dispatch(false, MapEmu.map(), null);
        poi.render(new Painter(g));
        assertTrue(g.text.toString(), g.text.indexOf("Centralstationen") >= 0 && g.text.indexOf("Färjeläget") >= 0);
    }

    @Test
    public void overlayLayersOnOffAndCategoryFilter() throws Exception {
        centre(11.981, 57.705, 50000);
        MapLayer museums = overlay("flickr");
        Layer symbols = MapEmu.layer("museums", "Marker", SymbolLayer.class);
        assertTrue(MapEmu.map().layers.contains(symbols));
        MapEmu.settle();
        // At scale 50000 all three museums are drawn; excluding category 2 of the Museums sublayer
        // then removes one of them.
        assertEquals("Konsthallen;Sjöfartsmuseet;Stadsmuseet", drawn(symbols));
        museums.lookup("set", json("{sublayer:'Museums',category:'2',included:'false'}"), null);
        assertEquals("Konsthallen;Stadsmuseet", drawn(symbols));
        museums.lookup("set", json("{sublayer:'Museums',category:'2',included:'true'}"), null);
        // Category 2 is included again first, so later tests see all the museums. Hiding the
        // sublayer then disables the symbol layer itself, and showing it enables the layer again.
        museums.lookup("set", json("{sublayer:'Museums',visible:'false'}"), null);
        assertFalse(symbols.enabled);
        museums.lookup("set", json("{sublayer:'Museums',visible:'true'}"), null);
        assertTrue(symbols.enabled);
    }

    @Test
    public void dynamicSearchInALayer() throws Exception {
        centre(12.035, 57.72, 100000);
        MapLayer restaurants = overlay("wikipedia");
        final Layer places = MapEmu.layer("restaurants", "Marker", SymbolLayer.class);
        // Before any search, the restaurants layer draws nothing in this view.
        assertEquals("", drawn(places));
        restaurants.lookup("load", json("{arg:{q:'pizza'}}"), null);
        // The load is asynchronous, so this waits until drawn finds names. Each try runs drawn
        // with its own inner wait.
        Emu.await("the search results", new Emu.Check() {
            public boolean ok() throws Exception {
                return drawn(places).length() > 0;
            }
        });
        assertEquals("Ekviks Krog;Pizzeria Torget", drawn(places));
    }

    @Test
    public void selectAndBrowseObjectsByDistance() throws Exception {
        centre(11.99, 57.704, 70000);
        MapLayer museums = overlay("flickr");
        MapEmu.settle();
        // select (the middle of the bar): the object nearest the centre (a line's point too);
        // Next steps on to the others, nearest first (in the layer's units: degrees)
        assertTrue(museums.reselect());
        String order = museums.lookup("currentName", null, null).toText();
        for (int i = 0; i < 3; i++) {
            assertTrue(museums.selectNext());
            order += ", " + museums.lookup("currentName", null, null).toText();
        }
        assertEquals("Museum walk, Konsthallen, Stadsmuseet, Sjöfartsmuseet", order);
    }

    @Test
    public void zoomButtonsAndAnimatedZoom() throws Exception {
        centre(12.0, 57.70, 10000);
        final GeoMap map = MapEmu.map();
        final MapComponent view = Environment.instance.mapScreen.getMapView();
        double h = map.viewHeight;
        // the zoom-in button: right-hand side, above the middle of the map
        int x = view.x + map.tileWidth - 22, y = view.y + map.tileHeight / 2 - 35;
        Gui.getInstance().pointerPressed(x, y);
        Gui.getInstance().pointerReleased(x, y);
        zoomed(h);
        // One tap must bring the height to three quarters of h, within a hundredth of h. For h
        // 0.04, the result must lie within 0.0004 of 0.03.
        assertEquals(h * 3 / 4, map.viewHeight, h / 100);
        // animated: one step halves the level
        ScriptRunner.getInstance().runScript("map.animate = 'true'", null, null, null);
        try {
            centre(12.0, 57.70, 10000);
            // The level is read before the key press, so the wait can see it change.
            final int level = map.computeLevel();
            Gui.getInstance().keyPressed(Canvas.KEY_NUM7);
            Gui.getInstance().keyReleased(Canvas.KEY_NUM7);
            // the zoom thread starts the animation, painted frames step it to its end
            Emu.await("the animated zoom", new Emu.Check() {
                public boolean ok() {
                    MapEmu.screen();
                    // Each poll paints a frame, which steps the animation on. The wait ends once
                    // the level has changed and the renderer has no tasks left.
                    return map.computeLevel() != level && !view.renderer.hasTasks();
                }
            });
            // Starting from level 10000, one animated step must reach 5000, within 50.
            assertEquals(5000, map.computeLevel(), 50);
        } finally {
            ScriptRunner.getInstance().runScript("map.animate = 'false'", null, null, null);
        }
    }

    @Test
    public void addressMarkerAndGeocoding() throws Exception {
        centre(11.975, 57.708, 10000);
        MapLayer location = overlay("location");
        location.lookup("setAddressInfo", json("{showOnMap:1,x:11.9733,y:57.7089,address:'Torget 1'}"), null);
        assertEquals("Torget 1", location.lookup("currentName", null, null).toText());
        assertEquals(11.9733, location.lookup("currentX", null, null).toDouble(), 1e-4);
        assertEquals(57.7089, location.lookup("currentY", null, null).toDouble(), 1e-4);
        // an address is looked up at the server (geocode service), then shown by the page's handler
        ClickableField handler = new ClickableField(null, Gui.getInstance().getSettings());
        // The handler's script centres the map on the result and sets it as the layer's address
        // info, so currentName changes once geocoding has answered.
        handler.setLabel("map.centerX = arg.x; map.centerY = arg.y; layer.setAddressInfo(arg)");
        PropSet args = new PropSet();
        args.setEntry("address", new StringValue("Liseberg"));
        // Empty x and y mean the address has no position yet, so geocodeIfNeeded asks the server.
        args.setEntry("x", new StringValue(""));
        args.setEntry("y", new StringValue(""));
        args.setEntry("handler", handler.getStyle());
        location.lookup("geocodeIfNeeded", args, null);
        Emu.await("the geocoded address", new Emu.Check() {
            public boolean ok() throws Exception {
                return location.lookup("currentName", null, null).toText().startsWith("Liseberg");
            }
        });
        assertEquals(11.9920, location.lookup("currentX", null, null).toDouble(), 1e-4);
        // locationFormat joins the address and the coordinates as given, in the form "address
        // [x,y]".
        assertEquals("Torget 1 [11.9733,57.7089]", location.lookup("locationFormat",
          json("{address:'Torget 1',x:'11.9733',y:'57.7089'}"), null).toText());
    }
}
