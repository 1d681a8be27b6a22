/*
 * Tracks a place on a route with three TilePosition cursors over the same route. Validity needs
 * both the enabled flag and a loaded position. The turn angle compares the position against the
 * anchor.
 */
package unnamed;

/**
 * The step of a route that navigation stands on: position is the step, anchor the step before
 * it, orientation where the walk to it started. A new or cleared tracker stands on the first step.
 */
public final class BearingTracker {
    public final TilePosition position;
    public final TilePosition anchor;
    public final TilePosition orientation;
    public boolean enabled;

    public BearingTracker(Route route) {
        position = new TilePosition(route);
        anchor = new TilePosition(route);
        orientation = new TilePosition(route);
        enabled = true;
    }

    /** The tracker stands on a step whose route part is loaded. */
    public final boolean isValid() {
        return enabled && position.isReady();
    }

    public final boolean isActive() {
        return enabled;
    }

    /** Back to the first step of the route. */
    public final void clearValues() {
        position.setPosition(0, 0, 0);
        anchor.setPosition(0, 0, 0);
        orientation.setPosition(0, 0, 0);
        enabled = true;
    }

    /** The step's point has a direction of travel. */
    public final boolean hasDirection() {
        PathPoint p = position.getFeature();
        return p.dirX != 0 || p.dirY != 0;
    }

    /**
     * The turn onto the step in degrees, -180..180, negative to the left: the step's start
     * direction minus the end direction of the step before it (none before the first step).
     */
    public final int getTurnAngle() {
        // The same tile as the anchor means there is no step before this one, as after clearValues
        // sets all three cursors to 0,0,0, so there is no turn.
        if (anchor.row == position.row && anchor.column == position.column) {
            return 0;
        }
        // Java's % keeps the sign of the left side, so one shift of 360 may be needed: extent 10
        // and height 350 give -340 % 360 = -340, which becomes 20, a turn of 20 degrees to the
        // right.
        int turn = (position.getExtent() - anchor.getHeight()) % 360;
        if (turn > 180) {
            turn -= 360;
        } else if (turn < -180) {
            turn += 360;
        }
        return turn;
    }
}
