/*
 * Draws a navigation bar just above the map view's zIndex edge and turns pointer input into
 * select, next and previous events for the listener. contains decides whether a pointer position
 * belongs to this handler and may record a pending press on items near the point. overlaps keeps
 * claiming that press for up to 700 ms, then hands it to the map view. isInside clears the press
 * and picks an event from the third of the bar that was hit. render draws the bar, using a pointer
 * icon image once event() has delivered it, and drawn arrows with labels until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PageNavigator implements ViewHandler, Listener {
    public static final Object SELECT_EVENT = "show selected item event";
    public static final Object NEXT_EVENT = "show next item event";
    public static final Object PREV_EVENT = "show previous item event";
    private final PageLoader resources;
    private final SessionTracker screenState;
    private final MapLoader screenHolder;
    private final LayerManager keyHandler;
    private final Listener listener;
    /**
     * One tenth of the canvas height, but at least 32: a 240 px canvas gives 32, and a 480 px
     * canvas gives 48.
     */
    private final int barHeight;
    private boolean pressed = false;
    private int pressX = 0;
    private int pressY = 0;
    private int pressZone = 0;
    private long pressTime = 0L;
    private Image pointerIcon = null;
    /**
     * Makes the icon request happen at most once per instance; load errors are not retried.
     */
    private volatile boolean iconRequested = false;
    private volatile boolean enabled = false;

    public PageNavigator(PageLoader resources, SessionTracker screenState, MapLoader screenHolder, LayerManager keyHandler, Listener listener) {
        super();
        this.resources = resources;
        this.screenState = screenState;
        this.screenHolder = screenHolder;
        this.keyHandler = keyHandler;
        this.listener = listener;
        this.barHeight = Math.max(Gui.getCanvas().getHeight() / 10, 32);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void render(Painter painter) {
        if (!this.enabled) {
            return;
        }

        // The icon is requested only when the device reports pointer events; the image arrives in
        // event() with this object as listener.
        if (!this.iconRequested && Gui.getInstance().hasPointerEvents()) {
            this.iconRequested = true;
            this.resources.loadImageWithSid(new StringBuffer().append(LocagoAppController.getSymbolsUrl()).append("/pointericons.png").toString(), this, null, this.screenState.sessionId);
        }

        Graphics graphics = painter.graphics;
        int barY = this.getBarY();
        int width = Gui.getCanvas().getWidth();
        // Translating the origin lets the bar be drawn from y 0; the translation is undone at the
        // end of render.
        graphics.translate(0, barY);
        Gui.drawShadow(graphics, 0, width, this.barHeight, 5);
        // A third of the bar height, e.g. 16 px for a 48 px bar.
        int arrowSize = this.barHeight / 3;
        if (this.pointerIcon != null) {
            int centerY = this.barHeight / 2;
            // The icons are centred at 1/6, 3/6 and 5/6 of the width, the middles of the three
            // zones in isInside, e.g. 40, 120 and 200 for a 240 px width; the atlas cells are 32
            // by 32 px.
            int column = width / 6;
            // the third icon is the first one turned by 180 degrees
            graphics.drawRegion(this.pointerIcon, 0, 0, 32, 32, Sprite.TRANS_NONE, column, centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawRegion(this.pointerIcon, 32, 0, 32, 32, Sprite.TRANS_NONE, column * 3, centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawRegion(this.pointerIcon, 0, 0, 32, 32, Sprite.TRANS_ROT180, column * 5, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // no icons loaded: draw arrow outlines with labels
            int arrowMid = arrowSize + 5;
            // With arrowSize 16, arrowMid is 21 and arrowBottom 37: the left triangle's tip is at
            // (5, 21) and its base runs along x 21 from y 5 to 37. The right triangle mirrors it
            // with its tip at width - 5.
            int arrowBottom = 5 + (arrowSize << 1);
            graphics.setGrayScale(255);
            graphics.drawLine(5, arrowMid, arrowMid, 5);
            graphics.drawLine(arrowMid, 5, arrowMid, arrowBottom);
            graphics.drawLine(arrowMid, arrowBottom, 5, arrowMid);
            int rightTip = width - 5;
            int rightBase = rightTip - arrowSize;
            graphics.setGrayScale(255);
            graphics.drawLine(rightTip, arrowMid, rightBase, 5);
            graphics.drawLine(rightBase, 5, rightBase, arrowBottom);
            graphics.drawLine(rightBase, arrowBottom, rightTip, arrowMid);
            // The labels sit on a baseline half a bar down, just inside each arrow, with the left
            // one left-aligned and the right one right-aligned.
            int textY = 5 + this.barHeight / 2;
            String leftLabel = Messages.getMessage(76);
            graphics.setGrayScale(255);
            Gui.drawShadowedString(graphics, leftLabel, arrowSize + 10, textY, Graphics.BASELINE | Graphics.LEFT);
            Gui.drawShadowedString(graphics, Messages.getMessage(77), width - 10 - arrowSize, textY, Graphics.BASELINE | Graphics.RIGHT);
        }

        graphics.translate(0, -barY);
    }

    /**
     * A point on either zoom button is never claimed. A point on the enabled bar is always
     * claimed. Otherwise the current layer counts nearby items, and zero leaves the point to
     * others. A non-zero count records a press. Exactly one nearby item with selectNear returning
     * false also sends SELECT_EVENT.
     */
    public final boolean contains(int x, int y) {
        MapPanController panController = this.screenHolder.getMapView().touchHandler;
        boolean onZoomButton = false;
        if (!panController.zoomInButton.contains(x, y)) {
            if (panController.zoomOutButton.contains(x, y)) {
                onZoomButton = true;
            }
        } else {
            onZoomButton = true;
        }

        if (onZoomButton) {
            return false;
        }

        if (this.enabled && y > this.getBarY()) {
            return true;
        }

        // While a press is pending, later points are not claimed and the layer is not queried
        // again.
        if (this.pressed) {
            return false;
        }

        MapLayer layer = this.keyHandler.currentLayer.content;
        this.pressZone = layer.countNear(x, y);
        if (this.pressZone == 0) {
            return false;
        }

        boolean selected = layer.selectNear(x, y);
        this.pressTime = System.currentTimeMillis();
        this.pressX = x;
        this.pressY = y;
        this.pressed = true;
        if (this.pressZone == 1 && (!selected)) {
            this.listener.event(PageNavigator.SELECT_EVENT, null, null, null);
        }

        return true;
    }

    /**
     * A bar hit is claimed. A pending press younger than 700 ms stays claimed. An older one is
     * replayed to the map view as a pressed event at its original coordinates and cleared, so the
     * map view handles input from then on.
     */
    public final boolean overlaps(int x, int y) {
        if (this.enabled && y > this.getBarY()) {
            return true;
        }

        boolean wasPressed = this.pressed;
        long now = System.currentTimeMillis();
        if (!wasPressed) {
            return false;
        }

        if (now - this.pressTime < 700) {
            return true;
        }

        // held long enough: pass the press on to the map view
        int eventType = Gui.pointerEventType("pointer pressed event");
        this.screenHolder.getMapView().handleEvent(eventType, this.pressX, this.pressY);
        this.pressed = false;
        return false;
    }

    /**
     * The press is cleared on every call. Bar hits split the width into thirds: with width 240, x
     * below 80 sends NEXT_EVENT, x below 160 sends SELECT_EVENT, and anything else sends
     * PREV_EVENT.
     */
    public final boolean isInside(int x, int y) {
        this.pressTime = 0L;
        this.pressed = false;
        if (this.enabled && y > this.getBarY()) {
            if (x < Gui.getCanvas().getWidth() / 3) {
                this.listener.event(PageNavigator.NEXT_EVENT, null, null, null);
            } else if (x < (2 * Gui.getCanvas().getWidth()) / 3) {
                this.listener.event(PageNavigator.SELECT_EVENT, null, null, null);
            } else {
                this.listener.event(PageNavigator.PREV_EVENT, null, null, null);
            }

            return true;
        }

        return false;
    }

    private int getBarY() {
        // The bar's bottom edge is the map view's zIndex; the y > barY tests therefore leave the
        // bar's top row out.
        return ((CanvasElement) this.screenHolder.getMapView()).zIndex - this.barHeight;
    }

    /**
     * The nearby-item count from the last layer query in contains; 0 means nothing was near.
     */
    public final int getZone() {
        return this.pressZone;
    }

    /**
     * Only image events are used, and their data must be a CanvasImage; once it is stored, render
     * draws icons instead of arrows.
     */
    public final void event(Object type, Object tag, Object extra, Object data) {
        if (type != DataLoader2.IMAGE_EVENT) {
            return;
        }

        this.pointerIcon = ((CanvasImage) data).image;
    }

    public final void error(Object type, Object tag, Object extra, String message) {
    }
}
