/*
 * An immutable pair of a polyline index and a fraction along that pair, both set once in the
 * constructor.
 */
package unnamed;

/**
 * A point on a polyline: the index of the pair's end point and the fraction of the way to it.
 */
final class SegmentPosition {
    final int index;
    final double fraction;

    SegmentPosition(int index, double fraction) {
        this.index = index;
        this.fraction = fraction;
    }
}
