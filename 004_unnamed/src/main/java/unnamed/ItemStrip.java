/*
 * Draws a header strip of layer items centered on the current one, each a quarter of the width
 * wide, and maps pointer releases back to items to switch layers. The first draw asks for a
 * background image once; the loaded image arrives through event and is drawn, clipped to the
 * strip, from then on. drawStrip also records the width that onPointerReleased needs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemStrip implements Listener {

    private final Environment app;
    public final LayerManager model;
    public final int stripHeight;
    private volatile Image backgroundImage = null;
    private volatile boolean loadRequested = false;
    private volatile int lastWidth = 0;

    public ItemStrip(Environment environment, LayerManager layerManager) {
        app = environment;
        model = layerManager;
        int h = Gui.getCanvas().getHeight();
        // A tenth of the canvas height clamped to 36..60: 480 gives 48, 320 gives 36 and 800 gives
        // 60; without pointer input the strip stays at 36.
        int base = Math.min(Math.max(h / 10, 36), 60);
        stripHeight = Gui.getCanvas().hasPointerEvents() ? base : 36;
    }

    public final void drawStrip(Graphics g, int w, FadingValue anim) {
        lastWidth = w;
        if (!loadRequested) {
            loadRequested = true;
            app.connection.loadImageWithSid(LocagoAppController.getSymbolsUrl() + "/iconbg.png", this, null, app.session.sessionId);
        }

        int itemWidth = w / 4;
        UiPainter.drawHeader(g, w, stripHeight);

        if (backgroundImage != null) {
            int[] clip = Gui.saveClip(g);
            g.setClip(0, 0, w, stripHeight);
            // Anchor 3 is HCENTER|VCENTER, so the image is centered in the strip.
            g.drawImage(backgroundImage, w / 2, stripHeight / 2, 3);
            Gui.restoreClip(g, clip);
        }

        // The animation kind is compared by reference, so it must be the same literal. During a
        // horizontal slide items shift by the animated fraction of one item width, e.g. 0.5 with
        // itemWidth 60 moves them 30 pixels.
        boolean hasOffset = anim.value == "horizontal slide" && !anim.isStale();
        int offsetPx = hasOffset ? (int) (anim.getCurrentValue() * itemWidth) : 0;

        // While sliding, one extra item is drawn on the side given by the sign of maxValue, so
        // five items become six.
        int startIdx = hasOffset && anim.maxValue > 0 ? -3 : -2;
        int endIdx = hasOffset && anim.maxValue < 0 ? 3 : 2;

        for (int offset = startIdx; offset <= endIdx; offset++) {
            AdAsset maplet = model.getLayerByOffset(offset);
            int x = w / 2 + offset * itemWidth + offsetPx;
            int y = stripHeight;

            if (maplet != null && maplet.getImage() != null) {
                g.drawImage(maplet.getImage(), x, y / 2, 3);
            } else {
                String label = null;
                if (maplet != null) {
                    label = maplet.getTitle();
                }
                if (label == null || label.length() == 0) {
                    label = "...";
                }
                // Items without an image show their title, or "..." when it is null or empty,
                // bottom-anchored (33 is HCENTER|BOTTOM) at three quarters of the strip height.
                g.drawString(label, x, y * 3 / 4, 33);
            }
        }
    }

    public final void onPointerReleased(String event, int x) {
        if (event == "pointer released event") {
            int itemWidth = lastWidth / 4;
            // Inverts the layout in drawStrip: with lastWidth 240, itemWidth is 60 and x 200 gives
            // (200+30)/60-2 = 1, the item right of center; x 100 gives 0, the current item, which
            // is ignored. lastWidth comes from the last drawStrip, and below 4 the division throws
            // ArithmeticException.
            int targetIndex = (x + itemWidth / 2) / itemWidth - 2;
            if (targetIndex != 0) {
                model.switchTo(model.getLayerByOffset(targetIndex));
            }
        }
    }

    @Override
    public final void error(Object source, Object cookie, Object userData, String message) {
    }

    @Override
    public final void event(Object source, Object cookie, Object userData, Object data) {
        backgroundImage = ((CanvasImage) data).image;
    }
}
