package unnamed;

/**
 * An entry of a JobQueue: one DataLoader request waiting for a loader thread.
 */
public interface Job {
}
