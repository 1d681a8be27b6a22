package unnamed;

/**
 * Test helper for the location jobs: the app started against the stand-in app server
 * (stubs/server-data, which keeps each request the app sends); then its location layer.
 */
final class GpsApp {
    static LocationLayer start() throws Exception {
        ServerApp.start();
        return layer();
    }

    /** The location layer, once the app has set up its screens (after the layers and the map). */
    static LocationLayer layer() throws Exception {
        // The app counts as ready when the GUI's non-public screen stack is non-empty and its top
        // is no longer the launch screen.
        Emu.await("the app's first screen", new Emu.Check() {
            public boolean ok() throws Exception {
                java.util.Stack screens = (java.util.Stack) Emu.field(Gui.getInstance(), "screenStack");
                return !screens.isEmpty() && !(screens.peek() instanceof LaunchScreen);
            }
        });
        // Looked up by the layer name "location layer"; the cast fails if that layer's content is
        // of another type.
        return (LocationLayer) Environment.instance.geoTracker.findLayerByName("location layer").content;
    }

    /** The first request whose URI starts with prefix and contains part, waiting for it. */
    static String request(final String prefix, final String part) throws Exception {
        // A one-element array, because the anonymous check cannot assign to a local variable.
        final String[] found = new String[1];
        Emu.await("a request " + prefix + "..." + part, new Emu.Check() {
            public boolean ok() {
                // Among the requests that contain part, the first one in the server's order that
                // also starts with prefix wins.
                for (String r : ServerApp.requests(part)) {
                    if (r.startsWith(prefix)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The colour of the status bar's GPS LED (row 0) or Bluetooth LED (row 1) as painted. */
    static int led(int row) {
        StatusBar bar = Gui.getInstance().getTitleBar();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(bar.getAngle(), bar.zIndex);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        // The image is first filled with one known colour, so the pixel read back is whatever the
        // bar paints over it.
        g.setColor(0x123456);
        g.fillRect(0, 0, bar.getAngle(), bar.zIndex);
        bar.paint(g);
        int[] px = new int[1];
        // For example, with getAngle() 240 and zIndex 30: row 0 reads x = 480 / 3 + 3 = 163 and y
        // = 16 / 2 + 3 = 11; row 1 reads the same x and y = 19.
        img.getRGB(px, 0, 1, (bar.getAngle() << 1) / 3 + 3, (bar.zIndex - 14) / 2 + 3 + 8 * row, 1, 1);
        // The alpha byte is dropped so callers compare plain 0xRRGGBB values.
        return px[0] & 0xFFFFFF;
    }
}
