/*
 * Stores points of a fixed dimension in one flat int array, point i taking the dimension slots
 * from i * dimension. count is the number of points in use, and capacity is the array length
 * divided by dimension. The no-argument constructor gives an empty one-dimensional array; the int
 * constructor gives a two-dimensional array of that many zeroed points. The x and y accessors,
 * append, containsPoint and the polygon test read the first two coordinates, so they need a
 * dimension of 2 or more. The other operations work per axis.
 */
package unnamed;

public final class PointArray {
    /**
     * Empty instances share this zero-length array; growth allocates a new array, so the shared
     * one is never written.
     */
    private int[] points = PointArray.EMPTY_POINTS;
    private int count;
    private int dimension;
    private static int[] EMPTY_POINTS = new int[0];

    public PointArray() {
        super();
        this.dimension = 1;
        this.count = 0;
    }

    public PointArray(int size) {
        super();
        this.dimension = 2;
        this.setSize(size);
    }

    public final int size() {
        return this.count;
    }

    /**
     * Growth allocates exactly size * dimension ints and copies the current points, e.g. dimension
     * 2, count 3, setSize(5) gives 10 ints with 6 copied. Shrinking only lowers count and keeps
     * stale values past it.
     */
    public final void setSize(int size) {
        if (size * this.dimension > this.points.length) {
            int[] grown = new int[size * this.dimension];
            System.arraycopy(this.points, 0, grown, 0, this.count * this.dimension);
            this.points = grown;
        }

        this.count = size;
    }

    /**
     * capacity is raised to at least size. When the array cannot hold size points, it grows to
     * capacity points to make room for later growth, and count is then set to size. Example:
     * dimension 2, length 4, ensureCapacity(3, 8) grows to 16 ints with count 3.
     */
    final void ensureCapacity(int size, int capacity) {
        if (capacity < size) {
            capacity = size;
        }

        if (size * this.dimension > this.points.length) {
            this.setSize(capacity);
        }

        this.count = size;
    }

    public final int getDimension() {
        return this.dimension;
    }

    /**
     * Existing storage is kept but reinterpreted under the new dimension, so count is reset to 0.
     */
    public final void setDimension(int dimension) {
        if (this.dimension <= 0) {
            throw new IllegalArgumentException("Invalid dimension in PointArray. Must be >0.");
        }

        this.count = 0;
        this.dimension = dimension;
    }

    /**
     * Copies dimension coordinates into the caller's array, which needs at least that many slots,
     * and returns the same array.
     */
    public final int[] getPoint(int index, int[] point) {
        int axis = 0;
        while (axis < this.dimension) {
            point[axis] = this.points[index * this.dimension + axis];
            ++axis;
        }

        return point;
    }

    public final void setPoint(int index, int[] point) {
        int axis = 0;
        while (axis < this.dimension) {
            this.points[index * this.dimension + axis] = point[axis];
            ++axis;
        }

    }

    private int getCoordinate(int axis, int index) {
        return this.points[index * this.dimension + axis];
    }

    final void copyTo(int start, int length, PointArray target) {
        // setDimension clears the target's count, so setSize never copies old target data before
        // the range is copied in.
        target.setDimension(this.dimension);
        target.setSize(length);
        System.arraycopy(this.points, this.dimension * start, target.points, 0 * this.dimension, length * this.dimension);
    }

    final void copyFrom(PointArray source, int sourceStart, int length, int targetStart) {
        // Offsets in both arrays use this array's dimension, and nothing is resized; the target
        // must already hold targetStart + length points.
        System.arraycopy(source.points, sourceStart * this.dimension, this.points, targetStart * this.dimension, length * this.dimension);
    }

    final void expand() {
        int oldCount = this.count;
        // grow by about a third when there is no room for one more point
        if (this.points.length < this.count * this.dimension + this.dimension) {
            this.setSize((this.count << 2) / 3 + 3);
        }

        this.count = oldCount + 1;
    }

    final void append(int x, int y) {
        this.expand();
        // The new point's slot is the last one, at count - 1 after expand.
        this.setX(this.count - 1, x);
        this.setY(this.count - 1, y);
    }

    /**
     * Whole points swap pairwise from both ends inward, and the middle point of an odd length
     * stays put; e.g. start 0, length 3 swaps points 0 and 2.
     */
    final void reverse(int start, int length) {
        int step = 0;
        int front;
        int axis;
        while (step < length / 2) {
            front = (start + step) * this.dimension;
            int back = (start + length - 1 - step) * this.dimension;
            axis = 0;
            while (axis < this.dimension) {
                int swap = this.points[front];
                this.points[front] = this.points[back];
                this.points[back] = swap;
                ++front;
                ++back;
                ++axis;
            }

            ++step;
        }

    }

    public final void setCoordinate(int index, int axis, int value) {
        this.points[this.dimension * index + axis] = value;
    }

    public final int getX(int index) {
        return this.points[this.dimension * index];
    }

    public final void setX(int index, int x) {
        this.points[this.dimension * index] = x;
    }

    public final int getY(int index) {
        return this.points[this.dimension * index + 1];
    }

    public final void setY(int index, int y) {
        this.points[this.dimension * index + 1] = y;
    }

    public final int[] getPoints() {
        return this.points;
    }

    // even-odd test of the point against the polygon formed by the points
    final boolean containsPoint(int[] point) {
        double px = point[0];
        double py = point[1];
        boolean inside = false;
        // Each edge runs from the previous vertex to the current one; the first edge closes the
        // polygon from the last vertex.
        double prevX = this.getX(this.count - 1);
        double prevY = this.getY(this.count - 1);
        int total = this.count;
        int i = 0;
        while (i < total) {
            double curX = this.getX(i);
            double curY = this.getY(i);
            // The half-open y test counts a vertex shared by two edges once and skips horizontal
            // edges, so prevY - curY is never 0. The parity flips when the edge crosses the
            // horizontal ray to the right of px. Example: square (0,0), (10,0), (10,10), (0,10)
            // with point (5,5): only the edge at x 10 crosses to the right, so the point is
            // inside.
            if (((curY <= py) && (py < prevY) || ((prevY <= py) && (py < curY))) && (px < (prevX - curX) * (py - curY) / (prevY - curY) + curX)) {
                inside = !inside;
            }

            prevX = curX;
            prevY = curY;
            ++i;
        }

        return inside;
    }

    final void getBounds(int[] min, int[] max) {
        int total;
        // An empty array leaves min and max untouched; otherwise each needs dimension slots and
        // receives per-axis extremes over count points.
        if ((total = this.count) == 0) {
            return;
        }

        int axis = 0;
        while (axis < this.dimension) {
            min[axis] = this.getCoordinate(axis, 0);
            max[axis] = this.getCoordinate(axis, 0);
            ++axis;
        }

        int index = 1;
        while (index < total) {
            int coordAxis = 0;
            while (coordAxis < this.dimension) {
                int value = this.getCoordinate(coordAxis, index);
                if (value < min[coordAxis]) {
                    min[coordAxis] = value;
                }

                if (value > max[coordAxis]) {
                    max[coordAxis] = value;
                }

                ++coordAxis;
            }

            ++index;
        }

    }
}
