/*
 * Fills a polygon by ear clipping, drawing each triangle with Graphics.fillTriangle. Vertices are
 * stored as x,y pairs in a flat int array and addressed through offset and length, so the working
 * polygon can shrink in place. fill copies the vertices into a fresh instance and hands it to
 * triangulate. triangulate removes consecutive duplicate points, then repeatedly picks a corner by
 * coordinate comparisons. It either clips the ear at that corner's middle vertex or, when another
 * vertex lies inside that triangle, splits the polygon along a diagonal to that vertex, recurses
 * on the piece it copied out, and restarts on what remains.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Triangulation of a polygon, based on the ear clipping method.
 */
public final class PolygonTriangulator
{
    /**
     * Flat coordinates, with x at even and y at odd positions relative to offset; triangulate
     * rewrites and shifts them in place.
     */
    private int points[];
    /**
     * Start of this polygon inside points; a split can advance it to drop leading vertices without
     * copying.
     */
    private int offset;
    /**
     * Number of ints in use from offset, which is twice the vertex count.
     */
    private int length;
    /**
     * Extra point rings stored as int arrays; fill copies them along with the outline.
     */
    private final Vector holes;

    static
    {
        new Vector();
    }

    private PolygonTriangulator(int points[])
    {
        holes = new Vector();

        this.points = points;
        offset = 0;
        length = points.length;
    }

    private PolygonTriangulator(int points[], int length)
    {
        holes = new Vector();

        this.points = points;
        offset = 0;
        this.length = length;
    }

    /**
     * Null entries in holes are skipped.
     */
    private PolygonTriangulator(int points[], int holes[][])
    {
        this.holes = new Vector();

        this.points = points;
        offset = 0;
        length = points.length;
        for (int i = 0; i < holes.length; i++)
            if (holes[i] != null)
                this.holes.addElement(holes[i]);
    }

    /** Used to create a Triangulator object from a path, so we can fill it
     * with a triangular surface.
     * @param points The path to fill with triangles.
     */
    public static PolygonTriangulator fromPoints(PointArray points)
    {
        // Two ints per point; for example, three points give a six-element array
        // x0,y0,x1,y1,x2,y2.
        int length = points.size() << 1;
        int array[] = new int[length];
        for (int i = 0; i < points.size(); i++)
        {
            array[i << 1] = points.getX(i);
            array[(i << 1) + 1] = points.getY(i);
        }

        return new PolygonTriangulator(array, length);
    }

    /**
     * Deletes vertex i by shifting every later pair one pair to the left. For example, with four
     * vertices, removing vertex 1 moves pairs 2 and 3 into slots 1 and 2 and leaves length at 6.
     * With one vertex or fewer, nothing changes.
     */
    private void removeVertex(int i)
    {
        if (length > 2)
        {
            for (int j = (i << 1) + 2; j < length; j += 2)
            {
                points[offset + j - 2] = points[offset + j];
                points[offset + j - 1] = points[offset + j + 1];
            }

            length -= 2;
        }
    }

    private int getX(int i)
        { return points[offset + (i << 1)]; }

    private int getY(int i)
        { return points[offset + (i << 1) + 1]; }

    private int size()
        { return length / 2; }

    /** Triangulates and fills the polygon with triangles.
     * @param g The graphics to draw the triangles with.
     */
    public final void fill(Graphics g)
    {
        // Works on a copy because triangulation deletes vertices and moves offset and length; this
        // way the instance keeps its outline and fill can be called again.
        int pointCopy[] = new int[length];
        System.arraycopy(points, offset, pointCopy, 0, length);
        int holesCopy[][] = new int[holes.size()][];
        for (int i = 0; i < holesCopy.length; i++)
        {
            holesCopy[i] = new int[((int[]) holes.elementAt(i)).length];
            System.arraycopy(holes.elementAt(i), 0, holesCopy[i], 0, holesCopy[i].length);
        }

        triangulate(g, new PolygonTriangulator(pointCopy, holesCopy));
    }

    private static void triangulate(Graphics g, PolygonTriangulator poly)
    {
        restart:
        for (;;)
        {
            int nextVertex = 0;

            // Remove consecutive duplicate points.
            int removedPoints = 0;
            // clean is the same object as poly, so the deduplicated array replaces poly's own
            // array.
            PolygonTriangulator clean = poly;
            // Counts each vertex that equals its predecessor. For example, A,A,B,B,C gives 2, so
            // the rebuilt array holds A,B,C.
            for (int i = 1; i < clean.size(); i++)
                if (clean.getX(i - 1) == clean.getX(i) && clean.getY(i - 1) == clean.getY(i))
                    removedPoints++;

            if (removedPoints != 0)
            {
                int points[] = new int[2 * (clean.size() - removedPoints)];
                int skipped = 0;

                points[0] = clean.getX(0);
                points[1] = clean.getY(0);
                // Each slot takes the next input vertex that differs from the previous slot;
                // skipped counts how many repeats were passed over.
                for (int i = 1; i < points.length / 2; i++)
                {
                    while (points[2 * (i - 1)] == clean.getX((i + skipped))
                            && points[2 * (i - 1) + 1] == clean.getY((i + skipped)))
                        skipped++;

                    points[i << 1] = clean.getX((i + skipped));
                    points[(i << 1) + 1] = clean.getY((i + skipped));
                }

                clean.points = points;
                clean.offset = 0;
                clean.length = points.length;

                for (; points[0] == points[clean.length - 2]
                        && points[1] == points[clean.length - 1] && clean.length > 2;)
                {
                    clean.length--;
                }
            }

            g.getColor();

            // Each pass either clips one ear, lowering the vertex count by one, or splits and
            // restarts, until at most two vertices remain.
            for (; poly.size() > 2;)
            {
                if (nextVertex >= poly.size())
                    nextVertex = 0;

                // Find a convex corner, starting at the current vertex.
                int vStart = nextVertex;
                // Walks the corners from nextVertex around the ring until one passes the test
                // below, and gives up after a full turn.
                int corner = vStart;
                int convex = -1;
                for (;;)
                {
                    // Indices wrap at the end, so for the last two corners the following vertices
                    // come from the start. For example, with 5 vertices, corner 4 uses middle 0
                    // and last 1.
                    int middle = corner + 1;
                    int last = corner + 2;
                    if (corner == poly.size() - 2)
                        last = 0;
                    if (corner == poly.size() - 1)
                    {
                        middle = 0;
                        last = 1;
                    }
                    // Each clause tests one orientation using coordinates alone: the middle vertex
                    // must reach at least as far as both neighbours on one axis, while the path
                    // moves a set way on the other axis. For example, corner (0,10), middle (5,5)
                    // and last (0,0) pass the first clause, because 10 > 0 and both x values of 0
                    // are at most 5.
                    if ((poly.getY(corner) > poly.getY(last) && poly.getX(corner) <= poly.getX(middle)
                                && poly.getX(last) <= poly.getX(middle))
                            || (poly.getX(last) < poly.getX(corner) && poly.getY(corner) >= poly.getY(middle)
                                && poly.getY(last) >= poly.getY(middle))
                            || (poly.getY(last) > poly.getY(corner) && poly.getX(middle) <= poly.getX(corner)
                                && poly.getX(middle) <= poly.getX(last))
                            || (poly.getX(corner) < poly.getX(last) && poly.getY(middle) >= poly.getY(corner)
                                && poly.getY(middle) >= poly.getY(last)))
                    {
                        convex = corner;
                        break;
                    }
                    corner++;
                    if (corner == poly.size())
                        corner = 0;
                    if (corner == vStart)
                        break;
                }
                nextVertex = convex;
                // If no corner passed, the ear is taken at vertex 1 anyway.
                if (convex == -1)
                    nextVertex = 0;

                // The ear is centred on the middle vertex of the chosen corner, with prev and
                // after as its neighbours.
                int next = nextVertex + 1;
                if (next == poly.size())
                    next = 0;

                // Find the vertex inside the triangle at "next" that lies farthest
                // from the line between its neighbours.
                int prev = next - 1;
                int after = next + 1;
                int intruder = -1;
                if (next == 0)
                    prev = poly.size() - 1;
                if (next == poly.size() - 1)
                    after = 0;
                // The triangle's bounding box cheaply rules out most vertices before the costlier
                // sign tests run.
                int minX = Math.min(Math.min(poly.getX(prev), poly.getX(after)), poly.getX(next));
                int maxX = Math.max(Math.max(poly.getX(prev), poly.getX(after)), poly.getX(next));
                int minY = Math.min(Math.min(poly.getY(prev), poly.getY(after)), poly.getY(next));
                int maxY = Math.max(Math.max(poly.getY(prev), poly.getY(after)), poly.getY(next));
                // Squared length of the base from prev to after, with the differences widened to
                // long before multiplying.
                long squaredBase = ((long) poly.getX(after) - poly.getX(prev)) * ((long) poly.getX(after) - poly.getX(prev))
                        + ((long) poly.getY(after) - poly.getY(prev)) * ((long) poly.getY(after) - poly.getY(prev));
                long baseLength = FixedMath.quickSqrt(squaredBase);
                long baseSquared = FixedMath.fromLong(squaredBase);
                // A zero base skips the search, so the ear is clipped without checking for
                // vertices inside it.
                if (baseLength != 0L)
                {
                    // Starts far below zero, the score a vertex on the base line gets, so such a
                    // vertex can still be chosen.
                    long maxQuality = -0x1000000L;
                    for (int j = 0; j < poly.size(); j++)
                    {
                        if (poly.getX(j) >= minX && poly.getX(j) <= maxX
                                && poly.getY(j) >= minY && poly.getY(j) <= maxY)
                        {
                            // Three sign tests place j in the closed triangle. Each product is
                            // non-negative when j lies on the same side of one edge line as the
                            // opposite vertex, or on that line. The edges tested are prev–after,
                            // next–after and prev–next.
                            if ((((long) poly.getY(next) - poly.getY(prev)) * (poly.getX(after) - poly.getX(prev))
                                    - ((long) poly.getY(after) - poly.getY(prev)) * (poly.getX(next) - poly.getX(prev)))
                                    * (((long) poly.getY(j) - poly.getY(prev)) * (poly.getX(after) - poly.getX(prev))
                                    - ((long) poly.getY(after) - poly.getY(prev)) * (poly.getX(j) - poly.getX(prev))) >= 0L
                                    && (((long) poly.getY(prev) - poly.getY(next)) * (poly.getX(after) - poly.getX(next))
                                    - ((long) poly.getY(after) - poly.getY(next)) * (poly.getX(prev) - poly.getX(next)))
                                    * (((long) poly.getY(j) - poly.getY(next)) * (poly.getX(after) - poly.getX(next))
                                    - ((long) poly.getY(after) - poly.getY(next)) * (poly.getX(j) - poly.getX(next))) >= 0L
                                    && (((long) poly.getY(after) - poly.getY(prev)) * (poly.getX(next) - poly.getX(prev))
                                    - ((long) poly.getY(next) - poly.getY(prev)) * (poly.getX(after) - poly.getX(prev)))
                                    * (((long) poly.getY(j) - poly.getY(prev)) * (poly.getX(next) - poly.getX(prev))
                                    - ((long) poly.getY(next) - poly.getY(prev)) * (poly.getX(j) - poly.getX(prev))) >= 0L)
                            {
                                // m is the squared distance from prev to j, in FixedMath units.
                                long m = FixedMath.square(FixedMath.fromInt(poly.getX(j) - poly.getX(prev)))
                                        + FixedMath.square(FixedMath.fromInt(poly.getY(j) - poly.getY(prev)));
                                // The law of cosines gives the projection of prev→j onto the base
                                // as (m + base² − |j−after|²) / (2·base); subtracting its square
                                // leaves the squared distance from j to the base line. For
                                // example, with prev (0,0), after (4,0) and j (1,2): m is 5, base²
                                // is 16 and |j−after|² is 13, so the projection is 8/8 = 1 and the
                                // quality is 5 − 1 = 4, which is a height of 2, squared.
                                long quality = m - FixedMath.square(FixedMath.divide(m + baseSquared
                                        - (FixedMath.square(FixedMath.fromInt(poly.getX(j) - poly.getX(after)))
                                        + FixedMath.square(FixedMath.fromInt(poly.getY(j) - poly.getY(after)))),
                                        2L * baseLength));
                                // The ear's own three vertices always pass the tests, so they are
                                // excluded; among the remaining vertices, the one farthest from
                                // the base wins.
                                if (maxQuality < quality && j != prev && j != after && j != next)
                                {
                                    maxQuality = quality;
                                    intruder = j;
                                }
                            }
                        }
                    }
                }

                // With no vertex inside, or only a triangle left, the ear at next is filled and
                // next is removed. The three branches differ only in how the neighbours wrap
                // around.
                if (intruder == -1 || poly.size() <= 3)
                {
                    if (next == 0)
                        g.fillTriangle(poly.getX(0), poly.getY(0),
                                poly.getX(poly.size() - 1), poly.getY(poly.size() - 1),
                                poly.getX(1), poly.getY(1));
                    else if (next == poly.size() - 1)
                        g.fillTriangle(poly.getX(next), poly.getY(next),
                                poly.getX(next - 1), poly.getY(next - 1),
                                poly.getX(0), poly.getY(0));
                    else
                        g.fillTriangle(poly.getX(next), poly.getY(next),
                                poly.getX(next - 1), poly.getY(next - 1),
                                poly.getX(next + 1), poly.getY(next + 1));

                    // The next search starts from the same corner index; if that index now lies
                    // past the end, it wraps to 0.
                    poly.removeVertex(next);
                }
                else
                {
                    // Split the polygon along the diagonal, fill the split-off part
                    // and go on with the rest.
                    int i = intruder;
                    int j = next;
                    PolygonTriangulator ear;
                    if (j == i)
                        throw new IllegalArgumentException("The supplied vertices is not allowed to be equal!");
                    // Orders the diagonal's ends so that j < i.
                    if (j > i)
                    {
                        int k2 = j;
                        j = i;
                        i = k2;
                    }
                    // wf counts the vertices outside the chain j..i and wh counts those strictly
                    // between; each piece also gets the two ends of the diagonal. For example, 8
                    // vertices with j = 2 and i = 5 give wf = 4 and wh = 2, so the pieces have 6
                    // and 4 vertices.
                    int wf = poly.size() + j - i - 1;
                    int wh = i - j - 1;
                    // The smaller piece is copied out as the ear and the larger one stays in
                    // poly's array. The copied piece therefore has at most size/2 + 1 vertices,
                    // which keeps recursion shallow.
                    if (wf < wh)
                    {
                        int points1[] = new int[(wf + 2) << 1];

                        for (int k = 0; k < j + 1; k++)
                        {
                            points1[k << 1] = poly.getX(k);
                            points1[(k << 1) + 1] = poly.getY(k);
                        }

                        for (int k = i; k < poly.size(); k++)
                        {
                            points1[(k - i + j + 1) << 1] = poly.getX(k);
                            points1[((k - i + j + 1) << 1) + 1] = poly.getY(k);
                        }

                        // Keeps only vertices j..i by moving offset to vertex j and cutting
                        // length; nothing is copied for this piece.
                        poly.offset += j << 1;
                        poly.length = (wh + 2) << 1;
                        ear = new PolygonTriangulator(points1);
                    }
                    else
                    {
                        int points2[] = new int[(wh + 2) << 1];
                        for (int k = j; k < i + 1; k++)
                        {
                            points2[(k - j) << 1] = poly.getX(k);
                            points2[((k - j) << 1) + 1] = poly.getY(k);
                        }

                        // Moves vertices i through the end down to follow j, closing the gap left
                        // by the copied-out chain. In the example above, vertices 5, 6 and 7 move
                        // to slots 3, 4 and 5.
                        for (int k = i; k < poly.size(); k++)
                        {
                            int px = poly.getX(k);
                            int py = poly.getY(k);
                            poly.points[poly.offset + ((k - i + j + 1) << 1)] = px;
                            poly.points[poly.offset + ((k - i + j + 1) << 1) + 1] = py;
                        }

                        poly.length = (wf + 2) << 1;
                        ear = new PolygonTriangulator(points2);
                    }

                    // The copied piece is filled recursively. The outer loop then restarts on the
                    // remainder, redoing deduplication and starting the corner search at vertex 0.
                    triangulate(g, ear);
                    continue restart;
                }
            }
            // Reached only when at most two vertices remain.
            break;
        }
    }

}
