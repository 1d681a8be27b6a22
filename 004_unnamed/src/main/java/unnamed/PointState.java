/*
 * Records four tracked values for a point on an owner's map, together with their previous values,
 * deltas, targets and timing. The constructor copies the initial values and takes the first two
 * targets from the map centre divided by the map scale.
 */
package unnamed;

public final class PointState {

    final int[] lastValues = new int[4];
    public final int[] values = new int[4];
    final int[] deltas = new int[4];
    final int[] targets = new int[4];
    final long startTime;
    long lastUpdate;
    long lastSeenTime;
    final MapComponent2 owner;

    public PointState(MapComponent2 owner, final int[] originalPts, int xOffset, byte unused) {
        this(owner, originalPts, xOffset);
    }

    private PointState(MapComponent2 owner, final int[] originalPts, int offset) {
        this.owner = owner;
        System.arraycopy(originalPts, 0, values, 0, this.values.length);
        // Replaces the copied angle with its remainder modulo 360, moved into 0..359; for example
        // -450 gives -90 and then 270.
        values[3] = normalizeAngle(originalPts[3] % 360);  
        // cache current target
        GeoMap map = owner.map;
        targets[0] = (int) (map.centerX / map.scale);
        targets[1] = (int) (map.centerY / map.scale);
        targets[2] = values[0];
        targets[3] = values[1];
        lastUpdate = -1;
        startTime = FixedMath.fromInt(offset);
    }

    static int normalizeAngle(int ang) {
        return (ang < 0 ? ang + 360 : ang);
    }

    /**
     * Returns true if the given component differs from its last value.
     */
    final boolean isChanged(int i) {
        if (this.lastValues[i] != this.values[i]) { return true; }
        return false;
    }
}
