/*
 * Scores one picked object by squared distance so that picks can be sorted nearest first. The
 * constructor does the measuring, and compare orders two scores.
 */
package unnamed;

/**
 * A picked object with its squared distance from a point in the item's pixel units (the world
 * divided by the item's scale, as MapLayer gives the point), for ordering the picks nearest first.
 * Objects that are neither a geodata record nor a text overlay rank last.
 */
final class DistanceRank {
    final Object target;
    private final long distance;

    /** p0 and p1 are scratch arrays of two ints. */
    DistanceRank(GeoMap view, Object target, int px, int py, int[] p0, int[] p1) {
        this.target = target;
        if (target instanceof AbstractRenderer) {
            AbstractRenderer item = (AbstractRenderer) target;
            item.processPixels(p0);
        } else if (target instanceof TextOverlay) {
            ((TextOverlay) target).transform(p0, p1, view);
            // A text overlay is measured from the midpoint of its two corners: (10,20) and (30,40)
            // give (20,30), and a point at (23,34) then scores 9 + 16 = 25.
            p0[0] = (p0[0] + p1[0]) / 2;
            p0[1] = (p0[1] + p1[1]) / 2;
        } else {
            distance = Long.MAX_VALUE;
            return;
        }
        long dx = p0[0] - px;
        // Longs keep the squares from overflowing an int.
        long dy = p0[1] - py;
        distance = dx * dx + dy * dy;
    }

    /** Positive when this object is farther than the other. */
    final int compare(DistanceRank other) {
        // Returns only the sign, because subtracting two longs into an int could overflow.
        return distance > other.distance ? 1 : distance < other.distance ? -1 : 0;
    }
}
