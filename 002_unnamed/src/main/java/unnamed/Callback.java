/*
 * An action with no arguments and no result, and the progress alert decides when it runs.
 */
package unnamed;

/**
 * An action handed to a progress alert, run when it is cancelled or finished.
 */
public interface Callback {
    void run();
}
