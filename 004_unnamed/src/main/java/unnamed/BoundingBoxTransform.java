/*
 * Subclasses supply the forward, inverse and pixel-bounds mappings. computeBounds builds on the
 * inverse mapping to turn the view's pixel rectangle into the world box it covers.
 */
package unnamed;

/**
 * Maps world points to pixels of a view and back, and gives the world box the view shows.
 */
public abstract class BoundingBoxTransform {
    /** Maps a world point to pixels. */
    public abstract void projectPoint(int[] point, int[] result);

    /** Maps a pixel point to world coordinates. */
    public abstract void projectPointInverse(int[] point, int[] result);

    /** Fills in the pixel bounds as x, y, width, height. */
    public abstract void applyOffset(int[] rect);

    /**
     * Turns the pixel rectangle x, y, width, height (from applyOffset) into the world box
     * minX, minY, maxX, maxY that holds its four corners.
     */
    public final void computeBounds(int[] rect) {
        int x0 = rect[0], y0 = rect[1], x1 = rect[0] + rect[2], y1 = rect[1] + rect[3];
        int[] p = new int[2];
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        // Bit 0 of i picks the x edge and bit 1 the y edge, so i = 0..3 visits (x0,y0), (x1,y0),
        // (x0,y1) and (x1,y1). Taking all four corners also covers an inverse map that does not
        // keep the axes aligned.
        for (int i = 0; i < 4; i++) {
            p[0] = (i & 1) == 0 ? x0 : x1;
            p[1] = (i & 2) == 0 ? y0 : y1;
            // The same array is passed as both input and output, so implementations must read both
            // coordinates before writing either.
            projectPointInverse(p, p);
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        rect[0] = minX;
        rect[1] = minY;
        rect[2] = maxX;
        rect[3] = maxY;
    }
}
