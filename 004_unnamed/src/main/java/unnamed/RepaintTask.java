/*
 * Timer task that flags the spinner for repainting and asks its canvas, if there is one, to
 * repaint; any throwable is logged rather than thrown to the timer.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final BusySpinner controller;

    RepaintTask(BusySpinner controller) {
	this.controller = controller;
    }

    public final void run() {
	try {
	    this.controller.repaintRequested = true;
	    if (this.controller.canvas != null) {
		this.controller.canvas.repaint();
	    }
	} catch (Throwable throwable) {
		Logger.logError("Error while executing timer task", throwable);
	}
    }
}
