package unnamed;

/**
 * Walks a tracker from a position to the next step of the route. isReady does the walk and
 * returns false while the route part it needs is not loaded yet (it goes on at the next call),
 * and true once the tracker stands on the next step or the end of the route; at most maxSteps
 * moves are made per call.
 */
final class PageWalker implements ViewHandler {
    private final BearingTracker tracker;
    private final TilePosition from;
    private final int maxSteps;
    private boolean done;

    PageWalker(BearingTracker tracker, TilePosition from, int maxSteps) {
        this.tracker = tracker;
        this.from = new TilePosition(from);
        this.maxSteps = maxSteps;
        tracker.orientation.copyFrom(from);
    }

    public final boolean isReady() {
        if (done) {
            return true;
        }
        TilePosition at = tracker.position;
        for (int i = 0; i < maxSteps; i++) {
            if (!from.isReady()) {
                return false;
            }
            at.copyFrom(from);
            if (!tracker.enabled) {
                // The first walk stands on the start of the route.
                tracker.anchor.copyFrom(from);
            } else if (!from.isLast()) {
                tracker.anchor.copyFrom(from);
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
        return false;
    }
}
