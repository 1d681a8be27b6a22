/*
 * A map screen whose body stacks the layer strip above the map view that the MapLoader supplies;
 * pointer input and painting both split at stripHeight. Key presses and releases go to the map
 * view's OverlayContainer. Navigator events NEXT, PREV and SELECT act on the current layer's
 * content and then repaint. The showInfo variants fill the MessageBar, which paintContent draws
 * last. clearState hides that bar, and on its first call only it builds the PageNavigator and adds
 * it as a listener on the map controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows the map below the strip of the layers, with the info of the selected item on top.
 * Keys and pointer events go to the map; the bar of the PageNavigator and the fire key step
 * through the items of the current layer.
 */
public final class MapMode extends MenuScreen {
    private final Listener listener;
    private final ItemStrip layoutConfig;
    private final LayerManager carousel;
    private final MapLoader mapLoader;
    private final MessageBar infoBar;
    private PageNavigator navigator = null;
    private boolean infoShown = false;

    public MapMode (Environment session, StatusBar title, ItemStrip layoutConfig,
      MapLoader mapLoader, Listener stateListener) {
        super(session, title);
        listener = stateListener;
        this.layoutConfig = layoutConfig;
        this.mapLoader = mapLoader;
        // The carousel is the strip's own model, so the strip and handleEvent always agree on the
        // current layer.
        carousel = layoutConfig.model;
        infoBar = new MessageBar(Gui.getCanvas(), mapLoader);
    }

    protected final String getPageName() {
        return Messages.getMessage(16);
    }

    protected final void onLeftTap() {
        listener.event("MapMode left action event", this, null, null);
    }

    protected final void onMiddleTap() {
        event(PageNavigator.SELECT_EVENT, null, null, null);
    }

    protected final void onKeyEvent(String event, int keyCode, int gameAction) {
        final OverlayContainer controller = mapView().controller;
        // Events are compared with ==, so only the identical literal strings match; any other
        // event string falls through with no effect.
        if (event == "key pressed event") {
            controller.notifyKeyPressed(keyCode);
        } else if (event == "key released event") {
            controller.notifyKeyReleased(keyCode);
        }
    }

    public final void onPointerEvent(String event, int globalX, int globalY) {
        // Taps above stripHeight are handed whole to the strip, and the map never sees them.
        if (globalY < layoutConfig.stripHeight) {
            layoutConfig.onPointerReleased(event, globalX);
            return;
        }
        // the map's event types: 0 pressed, 1 dragged, 2 released (Gui's: 1 released, 2 dragged)
        final int type = Gui.pointerEventType(event);
        // Example: a Gui type of 2 (dragged) becomes 3 - 2 = 1, a type of 1 (released) becomes 2,
        // and pressed stays 0.
        mapView().handleEvent(type == 0 ? 0 : 3 - type, globalX, globalY);
    }

    protected final void paintContent(Graphics g, int bodyWidth, int bodyHeight) {
        final MapComponent map = mapView();
        // The map is placed below the strip on every paint, so a change in strip height shows on
        // the next frame. The translate pair lets map.paint work in its own coordinates and then
        // restores the origin for the strip.
        map.y = layoutConfig.stripHeight;
        g.translate(map.x, map.y);
        map.paint(g);
        g.translate(-map.x, -map.y);
        // The strip is drawn after the map, so it covers anything the map paints above
        // stripHeight; the info bar is drawn last, over both.
        layoutConfig.drawStrip(g, bodyWidth, FadingValue.empty());
        if (infoShown) {
            infoBar.paint(g);
        }
    }

    /**
     * Steps through the items of the current layer: NEXT calls its selectNext, PREV its getNotFound
     * (the next and the previous pick; on the route layer a step back and a step on), SELECT shows
     * the selected item again.
     */
    protected final boolean handleEvent(Object type, Object source, Object arg, Object param) {
        // When there is no current layer the navigator event is still consumed and repainted; only
        // unknown event types return false.
        final MapLayer layer = carousel.currentLayer != null ? carousel.currentLayer.content : null;
        if (type == PageNavigator.NEXT_EVENT) {
            if (layer != null) layer.selectNext();
        } else if (type == PageNavigator.PREV_EVENT) {
            if (layer != null) layer.getNotFound();
        } else if (type == PageNavigator.SELECT_EVENT) {
            if (layer != null) layer.reselect();
        } else {
            return false;
        }
        Gui.getCanvas().repaint();
        return true;
    }

    public final void showInfo(String text, String detail) {
        infoBar.setMessage(text, detail);
        infoShown = true;
        Gui.getCanvas().repaint();
    }

    /** The info points at the item at (x, y); followOn is not used. */
    public final void showInfoWithImage(String text, String detail, Image icon, double x, double y, boolean followOn) {
        infoBar.setMessageWithTarget(text, detail, icon, x, y);
        infoShown = true;
        Gui.getCanvas().repaint();
    }

    public final void showInfo(String text, String detail, Image icon, double x, double y, boolean followOn) {
        showInfoWithImage(text, detail, icon, x, y, followOn);
    }

    /** Hides the last info and puts the bar of the item navigator on the map, once. */
    public final void clearState() {
        infoShown = false;
        if (navigator == null) {
            navigator = new PageNavigator(session.connection, session.session, mapLoader, carousel, this);
            // The navigator's bar is enabled only on canvases with pointer events, but it is added
            // as a map listener in either case.
            navigator.setEnabled(Gui.getCanvas().hasPointerEvents());
            mapView().controller.addListener((ViewHandler) navigator);
        }
    }

    private MapComponent mapView() {
        return mapLoader.getMapView();
    }

    public final String toString() {
        return "Map mode";
    }
}
