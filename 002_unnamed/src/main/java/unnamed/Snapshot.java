/*
 * Performs the thorough redraw off the event thread: run changes global Settings, lets the
 * ExtremaView draw into image and then asks the canvas to repaint. The canvas is meant to pick up
 * image after that. Because run writes to static settings, it expects no other render to be
 * running at the same time.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Renders the graph again in the background, in the number of drawing steps the settings ask for,
 * and has the canvas show it when done.
 */
public final class Snapshot implements Runnable {
    /** The rendered picture; ExtremaView.renderToImage fills it. */
    public Image image;
    private Canvas canvas;
    private ExtremaView view;

    public Snapshot(Canvas canvas, ExtremaView view) {
        this.canvas = canvas;
        this.view = view;
    }

    public final ExtremaView getRenderView() {
        return view;
    }

    public final void run() {
        // each drawing step takes 50 more samples across the screen; the derivatives and the
        // integral are computed, not estimated from the samples as in the quick picture
        Settings.setScreenHeight(Settings.precisionLevel * 50);
        Settings.computeDerivatives = true;
        view.renderToImage(this, canvas.getWidth(), canvas.getHeight());
        // A cancelled render leaves the state and the screen as they were, so a partly drawn image
        // is never shown.
        if (!view.isCancelled()) {
            graph.GraphCanvas.setState(20);
            canvas.repaint();
        }
    }
}
