/*
 * Lets a Thread run DataLoader2.workerLoop for one loader; the run ends when that loop returns.
 */
package unnamed;

/**
 * Body of one DataLoader2 thread: runs the worker loop until the queue is closed.
 */
final class LoaderRunnable implements Runnable {
    private final DataLoader2 loader;

    LoaderRunnable(DataLoader2 loader) {
        this.loader = loader;
    }

    public final void run() {
        DataLoader2.workerLoop(loader);
    }
}
