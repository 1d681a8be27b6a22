/*
 * Displays the page of the carousel's current layer under an item strip and slides sideways to a
 * neighbouring layer on LEFT or RIGHT. A key press stores the target layer in currentAd and starts
 * a FadingValue slide; each paintContent frame advances the slide, draws the current and incoming
 * views offset by it, and calls carousel.switchTo when the slide turns stale. Views are cached per
 * AdAsset. The first clearState requests an ad, whose loaded event handleEvent shows in a
 * DialogScreen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Shows the page of the current layer below a strip of the layers.
*/
public final class LayerScreen extends MenuScreen {
    private final Listener listener;
    private final ItemStrip layoutConfig;
    private final LayerManager carousel;

    /** View per layer. */
    private final Hashtable layerCache = new Hashtable ();
    private FadingValue slide = FadingValue.empty();
    /**
     * Target of the running slide; equal to the carousel's current layer once the slide has
     * settled.
     */
    private AdAsset currentAd = null;
    /**
     * Layer whose link focus was last cleared; null makes the next settled frame clear focus
     * again.
     */
    private AdAsset lastAd = null;
    private boolean firstShow = true;

    public LayerScreen (Environment session, StatusBar title,
      ItemStrip layoutConfig, Listener stateListener) {
        super(session, title);
        listener = stateListener;
        this.layoutConfig = layoutConfig;
        carousel = layoutConfig.model;
    }

    public final PageView getSelection() {
        return currentMenu();
    }

    protected final String getPageName() {
        return Messages.getMessage(17);
    }

    protected final void onLeftTap() {
        listener.event("LayerMode left action event", this, null, null);
    }

    protected final void onMiddleTap () {
        // A middle tap first clears an existing selection; only without one does it act as a left
        // tap.
        if (currentMenu().hasSelection()) {
            currentMenu().clearSelection();
            return;
        }
        onLeftTap();
    }

    protected final void onKeyEvent(String pointer, int gameAction, int preprocessed) {
        // Has the user pressed a key?
        if (pointer == "key pressed event") {
            if (preprocessed == Canvas.LEFT) {
                // A press during a running slide commits its target at once, so the offset counts
                // from there: two quick RIGHT presses move from index i to i+1, then to i+2.
                if (!slide.isStale()) {
                    carousel.switchTo (currentAd);
                }
                currentAd = carousel.getLayerByOffset (-1);
                // LEFT and RIGHT start the slide with opposite signs, which paintContent uses to
                // place the incoming view on the matching side.
                slide = FadingValue.create("horizontal slide", 1);
            }
            else if (preprocessed == Canvas.RIGHT) {
                if (!slide.isStale()) {
                    carousel.switchTo (currentAd);
                }
                currentAd = carousel.getLayerByOffset (1);
                slide = FadingValue.create("horizontal slide", -1);
            }
            else if (preprocessed == Canvas.UP) {
                // Scrolling is skipped while isPageLoaded reports true.
                if (currentMenu().isPageLoaded()) {
                    return;
                }
                currentMenu().scrollToPrevious();
            }
            else if (preprocessed == Canvas.DOWN) {
                if (currentMenu().isPageLoaded()) {
                    return;
                }
                currentMenu().scrollToNext();
            }
        }
    }

    public final void onPointerEvent(String event, int globalX, int globalY) {
        // trackDrag gets the event first; if it does not consume it, taps above stripHeight go to
        // the strip and the rest reach the view in its own coordinates.
        if (trackDrag(event, globalX)) {
            return;
        }
        // Items bar clicked ?
        else if (globalY < layoutConfig.stripHeight) {
            layoutConfig.onPointerReleased(event, globalX);
            return;
        }
        // Forward to text area.
        final int screenX = globalX - currentMenu().x;
        final int screenY = globalY - currentMenu().y;
        currentMenu().handleEvent(Gui.pointerEventType(event), screenX, screenY);
    }

    protected final synchronized void paintContent(Graphics g, int bodyWidth, int bodyHeight) {
        final int bodyHeight1 = bodyHeight - layoutConfig.stripHeight;
        final int offsetY = layoutConfig.stripHeight;

        // Update slide if necessary.
        final boolean wasStale = slide.isStale();
        // Replacing the slide by its copy each frame and comparing staleness before and after
        // finds the one frame in which the slide ends, when the pending switch is made.
        slide = slide.copy();
        if (!wasStale && slide.isStale()) {
        	// Last frame of the slide completed, switch to the target layer.
        	if (currentAd != carousel.currentLayer) {
	        	carousel.switchTo (currentAd);
	        	lastAd = null;
        	}
        }

        // Is this frame part of a slide?
        final boolean sliding = slide.value == "horizontal slide" && !slide.isStale();
        // Horizontal offset of the shown layer while sliding.
        final int offsetX = sliding ? (int) (slide.getCurrentValue() * Gui.getCanvas().getWidth()) : 0;
        // Draw the current layer.
        carousel.currentLayer.content.updatePage();
        // The offset is the slide value times the canvas width, e.g. 0.5 on a 240 pixel canvas
        // gives 120; it is 0 when not sliding.
        g.translate(offsetX, offsetY);
        final PageView layer = currentMenu();
        layer.setSize(bodyWidth, bodyHeight1);
        layer.paint(g);
        g.translate(-offsetX, -offsetY);

        // Clear focus if needed.
        if (slide.isStale() && lastAd != carousel.currentLayer) {
            // Runs once per settled layer; lastAd is reset to null when a slide commits or a view
            // gets a new page.
            layer.clearLinkFocus();
            lastAd = carousel.currentLayer;
        }

        if (sliding) {
            // Draw the layer being slid in next to the current one.
            g.translate(offsetX - slide.maxValue * Gui.getCanvas().getWidth(), offsetY);
            // The incoming view is drawn shifted by maxValue canvas widths from the current one,
            // and is filled white first when its size differs from the body area.
            final PageView cachedLayer = layerFor(currentAd);
            if (bodyWidth != cachedLayer.getAngle() || bodyHeight1 != cachedLayer.zIndex) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, bodyWidth, bodyHeight1);
            }
            cachedLayer.paint(g);
            g.translate(-(offsetX - slide.maxValue * Gui.getCanvas().getWidth()), -offsetY);
        }
        // Draw the strip, offset according to the ongoing slide.
        layoutConfig.drawStrip(g, bodyWidth, slide);
        // Request another frame while the slide is running.
        if (!slide.isStale()) {
            // Each frame of a running slide schedules the next one.
            Gui.getCanvas().repaint();
        }
    }

    protected final void paintBackground(Graphics graphics, int x, int y) {
        // The scroll bar uses currentAd, so during a slide it already shows the target layer.
        drawScrollBar(graphics, carousel.layers.size(), carousel.indexOfLayer(currentAd), x, y);
    }

    protected final boolean handleEvent(Object type, Object ad, Object arg2, Object event) {
        // Ad loaded?
        if (type == "ad loaded event") {
            final PropSet asset;
            // The event payload is the ad's PropSet; the ad argument equal to "internal ad"
            // selects the indirect-click label.
            final String adSource = (asset = ((PropSet) event)).getString("source", "unknown");
            final String url = asset.getString("clickUrl", "");
            AdManager.getInstance().showAd(session, adSource, url);
            // Display the dialog to the user.
            final Hashtable dialogParam = DialogScreen.createAdDialog(asset, "internal ad".equals(ad));
            Gui.getInstance().pushDialog(new DialogScreen (Gui.getInstance().getTitleBar(), dialogParam,
                AdManager.getInstance(), asset));
            return true;
        }
        return false;
    }
    
    protected final boolean handleError(Object type, Object detail) {
    	return false;
    }

    public final String toString() {
        return "Layer mode";
    }

    public final synchronized void clearState() {
        // Each show starts a vertical slide from the current layer; the ad request is made only on
        // the first show.
        slide = FadingValue.create("vertical slide", 1);
        currentAd = carousel.currentLayer;
        if (firstShow) {
            final String sourceName = (currentAd != null) ?
                currentAd.content.getLayerName() : "";
            AdManager.getInstance().requestAd(this, sourceName);
        }
        firstShow = false;
    }

    public final void release() {
        // Leaving during a slide commits its target so the switch is not lost.
        if (!slide.isStale()) {
            carousel.switchTo (currentAd);
        }
        slide = FadingValue.empty();
    }

    private PageView currentMenu() {
        return layerFor(carousel.currentLayer);
    }

    /** Returns the cached view of the layer, creating it on first use. */
    private PageView layerFor(AdAsset ad) {
        // Views are created on first use and kept for the life of the screen, keyed by AdAsset.
        PageView view;
        if ((view = (PageView) layerCache.get(ad)) == null) {
            final int bodyWidth = Gui.getCanvas().getWidth();
            // Default size is the canvas minus the title view's zIndex and the strip; paintContent
            // resizes it to the body area anyway.
            final int bodyHeight = Gui.getCanvas().getHeight() - this.view.zIndex - layoutConfig.stripHeight;
            view = new PageView (null, bodyWidth, bodyHeight);
            view.x = 0;
            view.y = layoutConfig.stripHeight;
            layerCache.put(ad, view);
        }
        // Rebinding to a changed page also resets lastAd so the new page's link focus is cleared.
        if (view.getPage() != ad.content.getLayerPage()) {
            view.setPage(ad.content.getLayerPage());
            lastAd = null;
        }
        return view;
    }
}
