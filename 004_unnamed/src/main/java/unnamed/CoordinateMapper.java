package unnamed;

/**
 * Maps points in a world box onto a rotated pixel area of srcWidth by srcHeight, and back again.
 */
public final class CoordinateMapper extends BoundingBoxTransform {
    private int originX = 0;
    private int originY = 0;
    private int srcWidth = 1;
    private int dstWidth = 1;
    private int srcHeight = 1;
    private int dstHeight = 1;
    private int baseWidth = 1;
    private int baseHeight = 1;
    /**
     * 4096 stands for 1.0, so the default is no rotation.
     */
    private int cosFixed = 4096; // 4.12 fixed
    private int sinFixed = 0; // 4.12 fixed
    private int offsetX = 0;
    private int offsetY = 0;

    /**
    @param angle rotation in degrees.
    */
    public final void setTransform(double left, double top, double right, double bottom,
            int srcWidth, int srcHeight, int angle) {
        dstWidth = (int) (right - left);
        dstHeight = (int) (bottom - top);
        originX = (int) left;
        // originY is the bottom edge. mapY counts up from there, so a point at bottom maps to row
        // 0 and a point at top maps to row srcHeight.
        originY = (int) bottom;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        baseWidth = srcWidth;
        baseHeight = srcHeight;
        // Rotation by angle degrees around the center of the pixel area, 4.12 fixed point.
        cosFixed  = (int) (Math.cos(angle * 0.017453292519943295) * 4096.0);
        sinFixed  = (int) (Math.sin(angle * 0.017453292519943295) * 4096.0);
        // These offsets keep the rotation centered. At angle 0, with srcWidth 200: (-4096 * 200 /
        // 2) >> 12 = -100, plus 100 gives an offset of 0.
        offsetX = ((((-cosFixed) * srcWidth / 2 - sinFixed * srcHeight / 2) >> 12) + srcWidth / 2);
        offsetY = ((((sinFixed * srcWidth / 2 - cosFixed * srcHeight / 2) >> 12) + srcHeight / 2));

        // Halve oversized extents (at most four times) to keep the fixed point products in range.
        for (int i = 0; dstWidth > 1000000 && i < 4; i++) {
            dstWidth /= 2;
            this.srcWidth /= 2;
        }
        for (int i = 0; dstHeight > 1000000 && i < 4; i++) {
            dstHeight /= 2;
            this.srcHeight /= 2;
        }
        // This keeps the divisions below and in projectPoint from dividing by zero when the box is
        // narrower than one unit.
        if (dstWidth == 0) {
            dstWidth = 1;
        }
        if (dstHeight == 0) {
            dstHeight = 1;
        }
        // Fractional part of the origin, scaled to pixels and rotated.
        double normalizedOffsetX = (Math.floor(left) - left) * this.srcWidth / dstWidth;
        double normalizedOffsetY = (bottom - Math.floor(bottom)) * this.srcHeight / dstHeight;
        int pixDeltaX = (int) (cosFixed * normalizedOffsetX + sinFixed * normalizedOffsetY) >> 12;
        int pixDeltaY = (int) (-sinFixed * normalizedOffsetX + cosFixed * normalizedOffsetY) >> 12;
        offsetX += pixDeltaX;
        offsetY += pixDeltaY;
    }

    /** Maps a point to rotated pixel coordinates. */
    public final void projectPoint (int[] point, int[] result) {
        // Adding half the divisor rounds to nearest. With a difference of 5, srcWidth 100 and
        // dstWidth 40: (500 + 20) / 40 = 13, where the exact value is 12.5.
        final int mapX =  ((point[0] - originX) * srcWidth + (dstWidth / 2)) / dstWidth;
        final int mapY =  ((originY - point[1]) * srcHeight + (dstHeight / 2)) / dstHeight;
        result[0] =  (((cosFixed * mapX + sinFixed * mapY) >> 12)) + offsetX;
        result[1] =  (((-sinFixed * mapX + cosFixed * mapY) >> 12)) + offsetY;
    }

    /** Inverse projection. */
    public final void projectPointInverse (int[] point, int[] tmp) {
        final int mapX = point[0] - offsetX;
        final int mapY = point[1] - offsetY;
        // Applies the transposed rotation, which undoes the rotation in projectPoint.
        final int ex = (cosFixed * mapX - sinFixed * mapY) >> 12;
        final int ey = (sinFixed * mapX + cosFixed * mapY) >> 12;
        tmp[0] = (ex * dstWidth / srcWidth) + originX;
        tmp[1] = originY - (ey * dstHeight + (srcHeight / 2)) / srcHeight;
    }

    /** Fills in the pixel bounds as x, y, width, height. */
    public final void applyOffset(int[] rect) {
        // Reports the unhalved pixel size and ignores the rotation.
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = baseWidth;
        rect[3] = baseHeight;
    }
}
