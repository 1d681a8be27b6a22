package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * A delayed action.
 */
public final class DelayedCallback implements Runnable {
    private final Listener listener;
    private final Object source;
    private final Object arg2;
    private final Object arg1;
    private final Object arg3;

    /**
     * Cleared by stop; it is never set back to true, so stopping is permanent.
     */
    private static volatile boolean running = true;
    private static final Vector queue = new Vector();
    private static final Thread worker = new TaskWorker("DelayedCallback worker thread");

    static {
        try {
            // A failure to start is swallowed, and then enqueued callbacks are only queued.
            worker.start();
        } catch (Throwable llt) {
        }
    }

    /**
     * Stops all callback-dispatching threads.
     */
    public static void stop() {
        // Holds the queue lock and wakes every thread waiting on the queue, so each one sees that
        // running is false.
        synchronized (queue) {
            running = false;
            queue.notifyAll();
        }
    }

    /**
     * Calls the listener's event method in the Canvas' thread.
     * @param listener the listener whose method is to be invoked
     * @param source the event source
     * @param arg1 the first argument to pass to the event property
     * @param arg2 the second argument to pass to the event property
     * @param arg3 the third argument to pass to the event property
     */
    public static void invokeLater(Listener listener, Object source, Object arg1, Object arg2, Object arg3) {
        Display.getDisplay(Environment.instance.midlet).callSerially(new DelayedCallback(listener, source, arg1, arg2, arg3));                
    }

    /**
     * Calls the listener's event method as soon as possible.
     * @param listener the listener whose method is to be invoked
     * @param source the event source
     * @param arg1 the first argument to pass to the event property
     * @param arg2 the second argument to pass to the event property
     * @param arg3 the third argument to pass to the event property
     */
    public static void enqueue(Listener listener, Object source, Object arg1, Object arg2, Object arg3) {
        // Notifies while still holding the lock, so a waiting worker sees the new element.
        synchronized (queue) {
            queue.addElement(new DelayedCallback(listener, source, arg1, arg2, arg3));
            queue.notifyAll();
        }
    }

    /**
     * Creates a new action to be scheduled.
     */
    public DelayedCallback(Listener listener, Object source, Object arg1, Object arg2, Object arg3) {
        this.listener = listener;
        this.source = source;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg3 = arg3;        
    }

    /**
     * Delivers this event.
     */
    private void deliverEvent() {
        try {
            listener.event(source, arg1, arg2, arg3);
        } catch (Throwable ex) {
            Logger.logError("Delayed callback failed, " + source, ex);
        }
    }

    /**
     * Delivers this event.
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        deliverEvent();
    }

    /**
     * Gets the running status.
     */
    static boolean isRunning() {
        return running;
    }

    /**
     * Runs given action.
     */
    static void runCallback(DelayedCallback callback) {
        callback.deliverEvent();
    }

    /**
     * Gets the waiting queue.
     */
    static Vector getQueue() {
        return queue;
    }
}
