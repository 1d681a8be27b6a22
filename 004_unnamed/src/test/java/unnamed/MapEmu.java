/*
 * Prepares the map tests in several steps. It copies the server data to a temporary directory,
 * makes two layer pages carry map layers, and serves the copy on a free port. It then starts the
 * app against that server and waits until those layers are on the map before showing map mode. The
 * other helpers read this state: map and layer find the map and its layers, screen and hasColour
 * check painted pixels, TextGraphics records painted text, and settle waits for the render thread
 * to finish. start must run once before all of them.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper for the map jobs: the stand-in app server (with the geodata server it registers)
 * on a free port, serving a copy of stubs/server-data whose wikipedia and flickr layer pages are its
 * restaurants and museums pages, which carry map layers (the dynamic "restaurants" and the static
 * "museums" datasets of the geodata map);
 * the app started against it and switched to map mode.
 */
final class MapEmu {
    static void start() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        Path from = new File("../stubs/server-data").toPath();
        // Files.walk visits each directory before its contents, so every target directory exists
        // before a file is copied into it. The try block closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative path is resolved through its string form, which rebuilds it under
                // the temporary directory.
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // the restaurants and museums pages (which carry map layers) in place of two of the start's layers
        page(data, "restaurants", "wikipedia");
        page(data, "museums", "flickr");
        // Port 0 lets the server choose a free port, and getPort reports the port it got.
        int port = new standin.server.AppServer(0, data.toFile()).getPort();
        // Set before the app starts, so the app talks to this server.
        System.setProperty("locago.server", "http://127.0.0.1:" + port);
        Emu.start("com.mivalor.app.MyMidlet");
        Emu.await("the map with the layers of the restaurants and museums pages", new Emu.Check() {
            public boolean ok() throws Exception {
                // The conditions are ordered so that map() is reached only once the environment
                // and its map view exist.
                if (!(Environment.instance != null && Environment.instance.mapScreen.getMapView() != null
                  && map().layers.size() > 0 && Gui.getInstance().getHandler("map mode") != null)) {
                    return false;
                }
                // layer throws AssertionError when it finds no match, which here only means the
                // check should retry.
                try {
                    layer("restaurants", "Marker", SymbolLayer.class);
                    layer("museums", "Marker", SymbolLayer.class);
                    return true;
                } catch (AssertionError e) {
                    return false; // their pages are still loading
                }
            }
        });
        // Map mode is shown only after both layers are present; settle then waits for the first
        // complete drawing.
        Gui.getInstance().show("map mode");
        settle();
    }

    private static void page(Path data, String from, String to) throws IOException {
        Path layers = data.resolve("content/locago_layers");
        // Overwrites the target page's index.xml with the source page's. For example, the
        // wikipedia page then serves the restaurants page.
        Files.copy(layers.resolve(from + "/index.xml"), layers.resolve(to + "/index.xml"), StandardCopyOption.REPLACE_EXISTING);
    }

    static GeoMap map() {
        // Has no null checks, so it throws while the environment or the map view is still null.
        return Environment.instance.mapScreen.getMapView().controller.map;
    }

    /** The first layer of the map drawing the class of the dataset. */
    static Layer layer(String dataset, String className, Class type) throws DataException {
        // Scans in the map's layer order and returns the first match. The dataset name only has to
        // end with dataset, so "museums" matches any dataset name with that suffix.
        for (int i = 0; i < map().layers.size(); i++) {
            Object w = map().layers.elementAt(i);
            if (type.isInstance(w) && ((Layer) w).getDataset() != null
              && ((Layer) w).getDataset().name.endsWith(dataset) && className.equals(((Layer) w).layerName)) {
                return (Layer) w;
            }
        }
        // Throws an AssertionError rather than a DataException; start's wait relies on this to
        // catch it and try again.
        throw new AssertionError("no layer " + dataset + "/" + className);
    }

    /** The screen as the app paints it. */
    static Image screen() {
        Gui g = Gui.getInstance();
        Image img = Image.createImage(g.getWidth(), g.getHeight());
        // Paints everything the GUI shows, dialogs included, onto a fresh image. settle calls this
        // to drive frames.
        g.paint(img.getGraphics());
        return img;
    }

    static boolean hasColour(Image img, int rgb) {
        // Reads the whole image into one array of width times height pixels, row by row.
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int p : px) {
            // Alpha is masked off, so rgb must be a 24-bit value such as 0xffffff.
            if ((p & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** A Graphics that keeps the text drawn through it and hands every call on to an image's. */
    static final class TextGraphics extends Graphics {
        /**
         * Each whole string ends with a newline, while single characters from drawChar are added
         * without one. Text is collected whatever the clip or position.
         */
        final StringBuffer text = new StringBuffer();
        /**
         * Every non-text call goes to this off-screen Graphics, sized like the GUI, so queries
         * such as clip and translation answer as they would on a real screen.
         */
        private final Graphics g = Image.createImage(Gui.getInstance().getWidth(), Gui.getInstance().getHeight())
          .getGraphics();

        /**
         * Text is only recorded, never drawn into the off-screen image.
         */
        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void drawChar(char c, int x, int y, int anchor) {
            text.append(c);
        }

        public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
            // Substrings and char arrays go through drawString, so each of them also becomes its
            // own line.
            drawString(s.substring(offset, offset + len), x, y, anchor);
        }

        public void drawChars(char[] c, int offset, int len, int x, int y, int anchor) {
            drawString(new String(c, offset, len), x, y, anchor);
        }

        public void setFont(Font f) { g.setFont(f); }
        public Font getFont() { return g.getFont(); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public int getColor() { return g.getColor(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g.drawRoundRect(a, b, c, d, e, f); }
        public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g.fillRoundRect(a, b, c, d, e, f); }
        public void drawArc(int a, int b, int c, int d, int e, int f) { g.drawArc(a, b, c, d, e, f); }
        public void fillArc(int a, int b, int c, int d, int e, int f) { g.fillArc(a, b, c, d, e, f); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawRegion(Image i, int a, int b, int c, int d, int t, int x, int y, int an) {
            g.drawRegion(i, a, b, c, d, t, x, y, an);
        }
        public void drawRGB(int[] rgb, int o, int s, int x, int y, int w, int h, boolean alpha) {
            g.drawRGB(rgb, o, s, x, y, w, h, alpha);
        }
    }

    /**
     * Shows frames, as the phone's screen would, until the map's threads have settled: the render
     * thread waits for a request, its last one drew every layer with all the tiles it needs into
     * the buffer that the frames show, and the map has not moved since (map mode shown).
     */
    static void settle() throws Exception {
        final MapRenderThread t = Environment.instance.mapScreen.getMapView().controller.getRenderThread();
        Emu.await("the map drawn", new Emu.Check() {
            public boolean ok() {
                screen();
                // The flags and the thread state are read together under the render thread's lock,
                // so they describe one moment.
                synchronized (t.lock) {
                    Thread.State s = t.getState();
                    if (t.redrawRequested || !t.updated || !t.ready
                      || s != Thread.State.WAITING && s != Thread.State.TIMED_WAITING) {
                        return false;
                    }
                }
                // Under the thread's own monitor, the view state of the last render is compared
                // with the map's current one. Any difference in centre or view height means a
                // newer frame is still due.
                synchronized (t) {
                    return t.renderedState.centerX == t.mapState.centerX && t.renderedState.centerY == t.mapState.centerY
                      && t.renderedState.viewHeight == t.mapState.viewHeight;
                }
            }
        });
    }
}
