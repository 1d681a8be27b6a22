/*
 * A status-bar element driven by loading events. handleLoadingEvent toggles its visibility and the
 * spinner. paint draws one frame of the strip image and moves on one frame each time the spinner
 * asks for a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The busy indicator in the status bar: shown while data loads or the map waits for data. Its
 * frames are square, side by side in /res/busy.png; the spinner's timer advances them.
 */
public final class LoadingOverlay extends CanvasElement {
    public final BusySpinner spinner;

    public LoadingOverlay(Canvas canvas) {
        super(canvas);
        spinner = new BusySpinner(canvas);
        // zIndex holds the frame side, which is the strip's height. Without an image it is 0, and
        // the overlay then has width 0 and paints nothing.
        zIndex = spinner.busyImage != null ? spinner.busyImage.getHeight() : 0;
        setVisible(false);
    }

    public final int getWidth() {
        return zIndex;
    }

    /**
     * Progress and busy events show the indicator; PROGRESS_DONE_EVENT hides it.
     */
    public final void handleLoadingEvent(Object type, Object source, Object arg) {
        boolean busy = type != DataLoader2.PROGRESS_DONE_EVENT;
        if (busy != isVisible()) {
            setVisible(busy);
            spinner.setActive(busy);
            canvas.repaint();
        }
    }

    public final void paint(Graphics g) {
        if (!isVisible() || spinner.busyImage == null || zIndex == 0) {
            return;
        }
        // A 96 by 16 strip gives 6 frames; frame 2 is drawn at x = -32, so only its 16 by 16
        // square shows through the clip.
        int frames = Math.max(spinner.busyImage.getWidth() / zIndex, 1);
        if (spinner.repaintRequested) {
            spinner.repaintRequested = false;
            spinner.frame = (spinner.frame + 1) % frames;
        }
        // The clip is saved and restored so that painting after the overlay is not cut down to the
        // frame square.
        int[] clip = Gui.saveClip(g);
        g.clipRect(0, 0, zIndex, zIndex);
        g.drawImage(spinner.busyImage, -spinner.frame * zIndex, 0, Graphics.LEFT | Graphics.TOP);
        Gui.restoreClip(g, clip);
    }
}
