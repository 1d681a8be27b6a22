/*
 * Passes on only those delegate items that lie within a distance limit of a fixed point given as
 * offsets, or that contain it. The delegate entry's depth picks the test: distance to a drawn
 * path, a sum of absolute differences over processed pixel values, or containment in a drawn
 * shape. For depth 6, later parts of that shape count as holes. moveTo scans the delegate with the
 * delegate's current renderer and copies a match into the caller's renderer; in strict mode it
 * keeps scanning and holds the best match.
 */
package unnamed;

public final class PathLimitCondition extends DelegatingNode {
    private final int[] offsets;
    private final int limit;
    private final boolean scaled;
    private final boolean strict;

    public PathLimitCondition(Cursor2 cursor, int[] offsets, int limit) {
    this(cursor, offsets, limit, false, false);
    }

    public PathLimitCondition(Cursor2 cursor, int[] offsets, int limit, boolean scaled, boolean strict) {
    super(cursor);
    // The offsets are copied, so later changes to the caller's array do not reach this filter.
    this.offsets = new int[offsets.length];
    System.arraycopy(offsets, 0, this.offsets, 0, offsets.length);
    this.limit = limit;
    this.scaled = scaled;
    this.strict = strict;
    }

    public final boolean moveTo(AbstractRenderer aRenderer) throws DataException {
    // Example: limit 10 at index 3 gives a tolerance of 80 when scaled, or 10 otherwise.
    int n3 = this.scaled ? this.limit * (1 << super.delegate.getIndex()) : this.limit;
    AbstractRenderer aRenderer2 = super.delegate.getCurrent();
    // n4 is the best value so far; Integer.MAX_VALUE means nothing has matched yet.
    int n4 = Integer.MAX_VALUE;
    do {
        int n = n4;
        switch (super.delegate.getEntry().depth) {
            case 2:
            case 5:
            case 8:
                n = Integer.MAX_VALUE;
                PointArray pointArray = new PointArray();
                // Stops at the first drawn path that passes within the tolerance of the point; n
                // becomes its squared distance.
                while (super.delegate.moveTo(aRenderer2)) {
                    aRenderer2.draw(pointArray);
                    boolean flag= pointArray.size() > 0;
                    if (flag) {
                        int distance = PathLimitCondition.distanceToPath(this.offsets, pointArray, n3);
                        if (!(distance < Integer.MAX_VALUE)) continue;

                        n = distance;
                        break;
                    }
                }
                break;
            case 1:
            case 4:
            case 7:
                int[] arrn = new int[super.delegate.getOwner().tileSize];
                n = Integer.MAX_VALUE;
                while (super.delegate.moveTo(aRenderer2)) {
                    aRenderer2.processPixels(arrn);
                    int n2;
                    // Only the first two entries are shifted by the offsets; the rest enter the
                    // sum unchanged.
                    arrn[0]-= this.offsets[0];
					arrn[1]-=this.offsets[1];
                    int sum = 0;
                    		for ( n2 = 0; n2 < arrn.length; ++n2) {
                        sum+= Math.abs(arrn[n2]);
                    }
                    // Accepts a sum up to 1.5 times the tolerance, so with tolerance 10 sums up to
                    // 15 match.
                    if (sum <= n3 * 3 / 2) {
                        n = sum;
                        break;
                    }
                }
                break;
            case 3:
            case 9:
                n = Integer.MAX_VALUE;
                PointArray pointArray2 = new PointArray();
                while (super.delegate.moveTo(aRenderer2)) {
                    aRenderer2.draw(pointArray2);
                    boolean bl = pointArray2.size() > 0;
                    if (!( bl = pointArray2.size() > 0)) continue;

                    // Containment counts as value 0, so in strict mode no later match of this kind
                    // can beat it.
                    if (pointArray2.containsPoint(this.offsets)) {
                        n = 0;
                        break;
                    }
                }
                break;
            case 6:
                n = Integer.MAX_VALUE;
                PointArray pointArray3 = new PointArray();
                IntArrayList intArrayList = new IntArrayList();
                while (super.delegate.moveTo(aRenderer2)) {
                    aRenderer2.drawWithContext(pointArray3, intArrayList);
                    if (!(intArrayList.size > 0)) continue;

                    PointArray pointArray4 = new PointArray();
                    // values holds the end of each part: the first part covers points 0 up to
                    // values[0], and part n5 covers values[n5 - 1] up to values[n5].
                    pointArray3.copyTo(0, intArrayList.values[0], pointArray4);
                    if (pointArray4.containsPoint(this.offsets)) {
                        // the point must not lie inside any of the following parts (holes)
                        boolean bl4 = false;
                        int n5 = 1;
                        do {
                            if (!(n5 < intArrayList.size)) {
                                break;
                            }
                            pointArray3.copyTo(intArrayList.values[n5 - 1],
                                    intArrayList.values[n5] - intArrayList.values[n5 - 1], pointArray4);
                            if (pointArray4.containsPoint(this.offsets)) {
                                bl4 = true;
                                break;
                            }
                            ++n5;
                        } while (!bl4);
                        if (!bl4) {
                            n = 0;
                            break;
                        }
                    }
                }
                break;
        }
        // No further match was found, so the scan is over.
        boolean bl = n < Integer.MAX_VALUE;
        if (!bl) {
            break;
        }
        // Non-strict mode takes the first match.
        if (!this.strict) {
            aRenderer.assignFrom(aRenderer2);
            return true;
        }
        // Strict mode copies only strictly better matches. With values 50, 30, 40 the renderer
        // ends on the 30 match, and on a tie the earlier match is kept.
        if (n >= n4) continue;
        aRenderer.assignFrom(aRenderer2);
        n4 = n;
    } while (true);
    // This is reached once no further match is found. It returns false in non-strict mode, which
    // returns at its first match, and in strict mode it returns true once anything has matched.
    return this.strict && n4 < Integer.MAX_VALUE;
    }

    // Squared distance from the point to the closest path segment within the tolerance, or Integer.MAX_VALUE if none
    private static int distanceToPath(int[] point, PointArray path, int tolerance) {
    if (path.size() == 0) {
        return Integer.MAX_VALUE;
    }
    int[] min = new int[point.length];
    int[] max = new int[point.length];
    // The whole path's bounds, grown by the tolerance, reject far points before any segment is
    // measured.
    path.getBounds(min, max);
    for (int i = 0; i < point.length; ++i) {
        if (point[i] < min[i] - tolerance || point[i] > max[i] + tolerance) {
            return Integer.MAX_VALUE;
        }
    }
    int[] start = new int[point.length];
    int[] end = new int[point.length];
    // Returns at the first segment within tolerance, which need not be the nearest segment.
    for (int n = 1; n < path.size(); ++n) {
        path.getPoint(n - 1, start);
        path.getPoint(n, end);
        boolean near = true;
        for (int i = 0; i < point.length; ++i) {
            if (point[i] < Math.min(start[i], end[i]) - tolerance
                    || point[i] > Math.max(start[i], end[i]) + tolerance) {
                near = false;
                break;
            }
        }
        if (!near) continue;

        int[] direction = Geometry.subtractVectors(end, start);
        int[] relative = Geometry.subtractVectors(point, start);
        int dot = 0;
        for (int i = 0; i < relative.length; ++i) {
            dot += relative[i] * direction[i];
        }
        int squaredLength = Geometry.squaredNorm(direction);
        int distance;
        // If the projection falls before the start or past the end, the nearest point is that end
        // of the segment.
        if (dot <= 0) {
            distance = Geometry.squaredNorm(Geometry.subtractVectors(point, start));
        } else if (dot >= squaredLength) {
            distance = Geometry.squaredNorm(Geometry.subtractVectors(point, end));
        } else {
            // scale both down to keep the projection within int range
            while (Math.abs(dot) > 36863) {
                dot /= 2;
                // Only values above 2 are halved, so the divisor stays at least 1.
                if (Math.abs(squaredLength) > 2) {
                    squaredLength /= 2;
                }
            }
            distance = Geometry.squaredNorm(Geometry.subtractVectors(point,
                    Geometry.addVectors(start, Geometry.divideVector(Geometry.scaleVector(direction, dot), squaredLength))));
        }
        // The test compares squares: tolerance 10 accepts squared distances up to 100.
        if (distance <= tolerance * tolerance) {
            return distance;
        }
    }
    return Integer.MAX_VALUE;
    }

}
