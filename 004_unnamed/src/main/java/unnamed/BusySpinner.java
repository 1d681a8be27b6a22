package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A small utility for an animated 'busy' throbber driven by a timer.
 */
public final class BusySpinner {

    final Canvas canvas;
    private final int period;
    private final Timer timer;
    public TimerTask task;
    public Image busyImage;
    public int frame = 0;
    private boolean paused;
    public boolean running = false;
    /** Set by RepaintTask on each tick; the painter then shows the next frame. */
    boolean repaintRequested;

    public BusySpinner(Canvas canvas) {
        this.canvas = canvas;
        // Frames advance every 100 ms, with the first one 100 ms after start.
        period = 100;
        paused = false;
        timer = new Timer();
        busyImage = DeviceUtils.loadImage("/res/busy.png");
    }

    /**
     * Starts the timer
     */
    public final synchronized void start() {
        // After halt(true) the timer is cancelled and cannot schedule again, so start must stay a
        // no-op.
        if (paused) {
            return;
        }
        // A missing image disables the animation, and an existing task prevents double scheduling.
        if (busyImage != null && task == null) {
            task = new RepaintTask(this);
            timer.schedule(task, period, period);
        }
    }

    public final void setActive(boolean active) {
        if (active) {
            start();
        } else {
            halt(false);
        }
    }

    /**
     * Stop the animation.
     * 
     * @param pause If true, cancel the timer for good. If not, only cancel the current task.
     */
    public final synchronized void halt(boolean pause) {
        if (pause) {
            paused = true;
            timer.cancel();
        } else if (task != null) {
            (task).cancel();
            // Clearing task lets a later start schedule a new one.
            task = null;
        }
    }
}
