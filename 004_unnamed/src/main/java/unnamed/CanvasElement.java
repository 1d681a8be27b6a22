/*
 * Abstract drawable with a public position, z-index, angle and visibility flag, bound for its
 * whole life to the canvas given at construction. Subclasses must supply paint and may override
 * handleEvent.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for elements drawn on a canvas.
 * Holds position, angle, z-index and visibility.
 */

public abstract class CanvasElement {

    public int x = 0;

    public int y = 0;

    private int angle = 0;

    public int zIndex = 0;
    private boolean visible = true;

    public final Canvas canvas;

    public CanvasElement(Canvas canvas) {
        this.canvas = canvas;
    }

    public abstract void paint(Graphics g);

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean bool) {
        visible = bool;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The default handles nothing and returns false, so the event stays unconsumed unless a
     * subclass overrides this.
     */
    public boolean handleEvent(int i, int j, int k) {
        return false;
    }
}
