/*
 * Part of the stand-in route server of the 004_unnamed app (see RouteServer): the street graph of
 * the stand-in map and the shortest path over it. The streets are the Road, OtherRoad and Ferry
 * objects of the map's most detailed transport dataset; they meet where they share a point or
 * cross. On foot every street but a motorway (FUNC_CLASS 0) may be used and the path is the
 * shortest; by car only Roads, and the path is the quickest at the speed of each road's class.
 * A start or end point is taken to the nearest point of a usable street, at most MAX_SNAP metres
 * away; farther, or with no path between them, there is no route.
 */
package standin.server.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

final class StreetGraph {
    static final double MAX_SNAP = 1500;
    /** km/h by FUNC_CLASS (0 motorway .. 7 small street), and on foot. */
    private static final double[] CAR_SPEED = {110, 90, 70, 60, 50, 40, 30, 30};
    static final double FOOT_SPEED = 5;

    /** A street of the map: name, FUNC_CLASS (7 when it has none), open to cars, points in degrees. */
    static final class Street {
        final String name;
        final int funcClass;
        final boolean cars;
        final double[] xs, ys;

        Street(String name, int funcClass, boolean cars, double[] xs, double[] ys) {
            this.name = name;
            this.funcClass = funcClass;
            this.cars = cars;
            this.xs = xs;
            this.ys = ys;
        }

        boolean open(boolean walking) {
            return walking ? funcClass != 0 : cars;
        }

        /** km/h along this street. */
        double speed(boolean walking) {
            return walking ? FOOT_SPEED : CAR_SPEED[Math.max(0, Math.min(7, funcClass))];
        }
    }

    /** A piece of a street between two nodes. */
    static final class Edge {
        final int a, b;
        final Street street;
        final double length;

        Edge(int a, int b, Street street, double length) {
            this.a = a;
            this.b = b;
            this.street = street;
            this.length = length;
        }

        int other(int n) {
            return n == a ? b : a;
        }
    }

    /** The path found: its nodes (degrees) and the edges between them. */
    static final class Path {
        final List<double[]> points = new ArrayList<double[]>();
        final List<Edge> edges = new ArrayList<Edge>();
    }

    final List<double[]> nodes = new ArrayList<double[]>();
    final List<Edge> edges = new ArrayList<Edge>();
    private final List<List<Edge>> adjacent = new ArrayList<List<Edge>>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    StreetGraph(List<Street> streets) {
        // every point where a street has a vertex or meets another street, by segment: {t, x, y}
        Map<Street, List<List<double[]>>> cuts = new HashMap<Street, List<List<double[]>>>();
        for (Street s : streets) {
            List<List<double[]>> segs = new ArrayList<List<double[]>>();
            for (int i = 0; i + 1 < s.xs.length; i++) {
                List<double[]> c = new ArrayList<double[]>();
                c.add(new double[] {0, s.xs[i], s.ys[i]});
                c.add(new double[] {1, s.xs[i + 1], s.ys[i + 1]});
                segs.add(c);
            }
            cuts.put(s, segs);
        }
        for (int p = 0; p < streets.size(); p++) {
            for (int q = p + 1; q < streets.size(); q++) {
                Street s = streets.get(p), r = streets.get(q);
                for (int i = 0; i + 1 < s.xs.length; i++) {
                    for (int j = 0; j + 1 < r.xs.length; j++) {
                        cross(s, i, r, j, cuts);
                    }
                }
            }
        }
        for (Street s : streets) {
            for (List<double[]> c : cuts.get(s)) {
                c.sort((u, v) -> Double.compare(u[0], v[0]));
                for (int k = 0; k + 1 < c.size(); k++) {
                    int a = node(c.get(k)[1], c.get(k)[2]), b = node(c.get(k + 1)[1], c.get(k + 1)[2]);
                    if (a != b) {
                        add(new Edge(a, b, s, metres(nodes.get(a), nodes.get(b))));
                    }
                }
            }
        }
    }

    /** Where segment i of s crosses segment j of r, a cut in both. */
    private static void cross(Street s, int i, Street r, int j, Map<Street, List<List<double[]>>> cuts) {
        double x1 = s.xs[i], y1 = s.ys[i], dx = s.xs[i + 1] - x1, dy = s.ys[i + 1] - y1;
        double x3 = r.xs[j], y3 = r.ys[j], ex = r.xs[j + 1] - x3, ey = r.ys[j + 1] - y3;
        double d = dx * ey - dy * ex;
        if (d == 0) {
            return;
        }
        double t = ((x3 - x1) * ey - (y3 - y1) * ex) / d, u = ((x3 - x1) * dy - (y3 - y1) * dx) / d;
        if (t > 0 && t < 1 && u >= 0 && u <= 1 || u > 0 && u < 1 && t >= 0 && t <= 1) {
            double x = x1 + t * dx, y = y1 + t * dy;
            cuts.get(s).get(i).add(new double[] {t, x, y});
            cuts.get(r).get(j).add(new double[] {u, x, y});
        }
    }

    private int node(double x, double y) {
        String key = Math.round(x * 1e7) + ":" + Math.round(y * 1e7);
        Integer id = ids.get(key);
        if (id == null) {
            id = nodes.size();
            ids.put(key, id);
            nodes.add(new double[] {x, y});
            adjacent.add(new ArrayList<Edge>());
        }
        return id;
    }

    private void add(Edge e) {
        edges.add(e);
        adjacent.get(e.a).add(e);
        adjacent.get(e.b).add(e);
    }

    /** Metres between two points given in degrees. */
    static double metres(double[] p, double[] q) {
        double cos = Math.cos(Math.toRadians((p[1] + q[1]) / 2));
        double dx = (q[0] - p[0]) * cos, dy = q[1] - p[1];
        return Math.sqrt(dx * dx + dy * dy) * 6371000 * Math.PI / 180;
    }

    /** Compass bearing from p to q in whole degrees, 0..359 (0 north, 90 east). */
    static int bearing(double[] p, double[] q) {
        double cos = Math.cos(Math.toRadians((p[1] + q[1]) / 2));
        int b = (int) Math.round(Math.toDegrees(Math.atan2((q[0] - p[0]) * cos, q[1] - p[1])));
        return (b % 360 + 360) % 360;
    }

    /**
     * The shortest (on foot) or quickest (by car) path from one point to another, both in degrees;
     * null when there is none.
     */
    Path route(double[] from, double[] to, boolean walking) {
        int start = nodes.size(), end = start + 1;
        List<double[]> points = new ArrayList<double[]>(nodes);
        List<Edge> extra = new ArrayList<Edge>();
        Edge onStart = snap(from, start, points, extra, walking);
        Edge onEnd = snap(to, end, points, extra, walking);
        if (onStart == null || onEnd == null) {
            return null;
        }
        if (onStart == onEnd) {
            extra.add(new Edge(start, end, onStart.street, metres(points.get(start), points.get(end))));
        }
        double[] cost = new double[points.size()];
        Arrays.fill(cost, Double.POSITIVE_INFINITY);
        Edge[] via = new Edge[points.size()];
        cost[start] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<double[]>((u, v) -> Double.compare(u[0], v[0]));
        queue.add(new double[] {0, start});
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int n = (int) top[1];
            if (top[0] > cost[n]) {
                continue;
            }
            if (n == end) {
                break;
            }
            List<Edge> out = new ArrayList<Edge>(n < adjacent.size() ? adjacent.get(n) : new ArrayList<Edge>());
            for (Edge e : extra) {
                if (e.a == n || e.b == n) {
                    out.add(e);
                }
            }
            for (Edge e : out) {
                if (!e.street.open(walking)) {
                    continue;
                }
                int m = e.other(n);
                double c = cost[n] + (walking ? e.length : e.length / e.street.speed(false));
                if (c < cost[m]) {
                    cost[m] = c;
                    via[m] = e;
                    queue.add(new double[] {c, m});
                }
            }
        }
        if (via[end] == null) {
            return null;
        }
        Path path = new Path();
        for (int n = end; ; ) {
            path.points.add(0, points.get(n));
            if (n == start) {
                break;
            }
            path.edges.add(0, via[n]);
            n = via[n].other(n);
        }
        return path;
    }

    /**
     * Puts node id (the point taken to the nearest usable street) into points, with the edges from
     * it to the ends of that street's piece; returns the piece, or null with none near enough.
     */
    private Edge snap(double[] p, int id, List<double[]> points, List<Edge> extra, boolean walking) {
        Edge best = null;
        double bestDist = MAX_SNAP;
        double[] at = null;
        for (Edge e : edges) {
            if (!e.street.open(walking)) {
                continue;
            }
            double[] a = nodes.get(e.a), b = nodes.get(e.b);
            double cos = Math.cos(Math.toRadians(p[1]));
            double dx = (b[0] - a[0]) * cos, dy = b[1] - a[1];
            double t = dx == 0 && dy == 0 ? 0 : ((p[0] - a[0]) * cos * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy);
            t = Math.max(0, Math.min(1, t));
            double[] q = {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            double d = metres(p, q);
            if (d <= bestDist) {
                bestDist = d;
                best = e;
                at = q;
            }
        }
        if (best != null) {
            points.add(at);
            extra.add(new Edge(id, best.a, best.street, metres(at, nodes.get(best.a))));
            extra.add(new Edge(id, best.b, best.street, metres(at, nodes.get(best.b))));
        }
        return best;
    }
}
