/*
 * Moves a BearingTracker one step along a route, starting from its own TilePosition built from the
 * given one. The constructor already sets tracker.orientation to the start. isReady is then polled
 * until the route data it needs is loaded; once it succeeds it latches done, enables the tracker
 * and returns true from then on.
 */
package unnamed;

/**
 * Walks a tracker from a position to the next step of the route (the next point, or the first
 * point of the next part). isReady does the walk: it returns false while the route part it needs
 * is not loaded yet (the next call tries again), and true once the tracker stands on the next
 * step, or on the last one at the end of the route. One walk is one step, within any maxSteps.
 */
final class PageWalker implements ViewHandler {
    private final BearingTracker tracker;
    private final TilePosition from;
    private boolean done;

    PageWalker(BearingTracker tracker, TilePosition from, int maxSteps) {
        this.tracker = tracker;
        this.from = new TilePosition(from);
        tracker.orientation.copyFrom(from);
    }

    public final boolean isReady() {
        if (done) {
            return true;
        }
        if (!from.isReady()) {
            return false;
        }
        final TilePosition at = tracker.position;
        at.copyFrom(from);
        if (!from.isLast()) {
            tracker.anchor.copyFrom(from);
            // When the start is the last point, no step is taken: the tracker stays on that point
            // and the anchor is left unchanged.
            if (!at.next()) {
                // The next point's route part is still loading.
                at.copyFrom(from);
                return false;
            }
        }
        tracker.enabled = true;
        done = true;
        return true;
    }
}
