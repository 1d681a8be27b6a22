/*
 * Stand-in of the route server ("RaveGeoRouteServer10") that the 004_unnamed app (MIDlet
 * com.mivalor.app.MyMidlet) plans its routes with; the real one is not to be had. It joins the
 * stand-in app server (standin.server.AppServer calls register), under /RaveGeoRouteServer10/,
 * and computes each route on the streets of the stand-in map (StreetGraph):
 *   GenerateRoute?startPoint=<x>;<y>&endPoint=<x>;<y>[&transp=pedestrian]&scheme=G1
 *       (degrees) plans the route, on foot with transp=pedestrian, else by car, and answers its id
 *       as one text line; with no route "!ERROR!", the reason's code and "No route found!";
 *   GetRoute?id=<id>&seqno=-1   the route's RouteInfo table, one row per part: xmin, ymin, xmax,
 *       ymax (int), level (short: 0 for the parts that hold the steps, in route order, then 1 for
 *       one overview part), acc_length (m), acc_time (s) (int; through that part, the overview's
 *       the whole route's);
 *   GetRoute?id=<id>&seqno=<n>  part n as a RoutePart table, one row per step: length (m), time
 *       (s) (int), seqno (the step's number in the route), type (0 start, 1 straight on, 2 right,
 *       3 left), startDir, endDir (short: compass bearing in degrees at the step's start and end),
 *       name (string: the street), point (int: the end of the step's points, exclusive) and the
 *       points x, y (int) of all steps, each step from the point where it starts.
 * Coordinates are in 1e-5 degree. Each table is one block of the geodata bit stream, its columns
 * packed as the map's (the BitWriter of standin.server.geo). A step is a stretch
 * along one street; a part holds at most PART_STEPS steps.
 */
package standin.server.route;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.server.geo.BitWriter;
import standin.server.geo.GeoServer;

public final class RouteServer implements HttpHandler {
    static final String PATH = "/RaveGeoRouteServer10/";
    static final int PART_STEPS = 3;
    static final double UNITS = 100000;

    private final StreetGraph graph;
    /** Planned routes by id: the RouteInfo block, then one block per part. */
    private final Map<String, List<byte[]>> routes = new LinkedHashMap<String, List<byte[]>>();
    /** The requests served ("GenerateRoute <query>", "GetRoute <id> <seqno>"), oldest first. */
    public final List<String> log = new ArrayList<String>();

    RouteServer(StreetGraph graph) {
        this.graph = graph;
    }

    /** Serves routes on the streets of the stand-in map under /RaveGeoRouteServer10/ of the given server. */
    public static RouteServer register(HttpServer http) throws IOException {
        RouteServer server = new RouteServer(new StreetGraph(MapStreets.load()));
        http.createContext(PATH, server);
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String op = ex.getRequestURI().getPath().substring(PATH.length());
            Map<String, String> q = GeoServer.query(ex.getRequestURI().getRawQuery());
            synchronized (log) {
                log.add(op + " " + q);
            }
            byte[] body;
            String type = "application/octet-stream";
            if (op.equals("GenerateRoute")) {
                body = generate(q).getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            } else if (op.equals("GetRoute")) {
                List<byte[]> route;
                synchronized (routes) {
                    route = routes.get(q.get("id"));
                }
                int n = q.containsKey("seqno") ? Integer.parseInt(q.get("seqno")) + 1 : -1;
                if (route == null || n < 0 || n >= route.size()) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                body = route.get(n);
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Plans a route: its id line, or the error lines. */
    String generate(Map<String, String> q) {
        double[] from = point(q.get("startPoint")), to = point(q.get("endPoint"));
        if (from == null || to == null) {
            return "!ERROR!\n2\nNo route found!\n";
        }
        StreetGraph.Path path = graph.route(from, to, "pedestrian".equals(q.get("transp")));
        if (path == null) {
            return "!ERROR!\n1\nNo route found!\n";
        }
        List<byte[]> blocks = tables(steps(path, "pedestrian".equals(q.get("transp"))));
        synchronized (routes) {
            String id = "R" + (routes.size() + 1);
            routes.put(id, blocks);
            return id + "\n";
        }
    }

    /** "x;y" in degrees, or null. */
    private static double[] point(String s) {
        try {
            String[] xy = s.split(";");
            return new double[] {Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One stretch along one street. */
    static final class Step {
        final String name;
        final List<double[]> points = new ArrayList<double[]>();
        double length, time;

        Step(String name) {
            this.name = name;
        }
    }

    /** The path's steps: its edges joined while they are on the same street; no empty ones. */
    static List<Step> steps(StreetGraph.Path path, boolean walking) {
        List<Step> steps = new ArrayList<Step>();
        Step step = null;
        for (int i = 0; i < path.edges.size(); i++) {
            StreetGraph.Edge e = path.edges.get(i);
            if (e.length < 0.01 && path.edges.size() > 1) {
                continue;
            }
            if (step == null || !step.name.equals(e.street.name)) {
                step = new Step(e.street.name);
                step.points.add(path.points.get(i));
                steps.add(step);
            }
            step.points.add(path.points.get(i + 1));
            step.length += e.length;
            step.time += e.length / (e.street.speed(walking) / 3.6);
        }
        return steps;
    }

    /** The RouteInfo block and the blocks of the parts: the detail parts, then the overview. */
    static List<byte[]> tables(List<Step> steps) {
        List<List<Step>> parts = new ArrayList<List<Step>>();
        for (int i = 0; i < steps.size(); i += PART_STEPS) {
            parts.add(steps.subList(i, Math.min(steps.size(), i + PART_STEPS)));
        }
        Step whole = new Step(steps.get(steps.size() - 1).name);
        for (Step s : steps) {
            for (double[] p : s.points) {
                if (whole.points.isEmpty() || !java.util.Arrays.equals(p, whole.points.get(whole.points.size() - 1))) {
                    whole.points.add(p);
                }
            }
            whole.length += s.length;
            whole.time += s.time;
        }
        parts.add(java.util.Collections.singletonList(whole));
        int n = parts.size();
        int[][] info = new int[7][n];
        List<byte[]> blocks = new ArrayList<byte[]>();
        blocks.add(null);
        double length = 0, time = 0;
        int seqno = 0;
        Step before = null;
        for (int p = 0; p < n; p++) {
            List<Step> part = parts.get(p);
            int rows = part.size();
            int[][] cols = new int[8][rows];
            List<Integer> xs = new ArrayList<Integer>(), ys = new ArrayList<Integer>();
            StringBuilder names = new StringBuilder();
            int[] bounds = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            for (int r = 0; r < rows; r++) {
                Step s = part.get(r);
                List<double[]> pts = s.points;
                int start = StreetGraph.bearing(pts.get(0), pts.get(1));
                int end = StreetGraph.bearing(pts.get(pts.size() - 2), pts.get(pts.size() - 1));
                cols[0][r] = (int) Math.round(s.length);
                cols[1][r] = (int) Math.round(s.time);
                cols[2][r] = p == n - 1 ? 0 : seqno++;
                cols[3][r] = p == n - 1 || before == null ? 0 : turnType(start - StreetGraph.bearing(
                  before.points.get(before.points.size() - 2), before.points.get(before.points.size() - 1)));
                cols[4][r] = start;
                cols[5][r] = end;
                names.append(s.name);
                cols[6][r] = names.length();
                for (double[] pt : pts) {
                    int x = (int) Math.round(pt[0] * UNITS), y = (int) Math.round(pt[1] * UNITS);
                    xs.add(x);
                    ys.add(y);
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.min(bounds[1], y);
                    bounds[2] = Math.max(bounds[2], x);
                    bounds[3] = Math.max(bounds[3], y);
                }
                cols[7][r] = xs.size();
                if (p < n - 1) {
                    before = s;
                    length += s.length;
                    time += s.time;
                }
            }
            BitWriter w = new BitWriter();
            for (int c = 0; c < 7; c++) {
                w.column(cols[c]);
            }
            w.column(names.chars().toArray());
            w.column(cols[7]);
            w.column(xs.stream().mapToInt(Integer::intValue).toArray());
            w.column(ys.stream().mapToInt(Integer::intValue).toArray());
            blocks.add(w.toBytes());
            for (int c = 0; c < 4; c++) {
                info[c][p] = bounds[c];
            }
            info[4][p] = p == n - 1 ? 1 : 0;
            info[5][p] = (int) Math.round(p == n - 1 ? whole.length : length);
            info[6][p] = (int) Math.round(p == n - 1 ? whole.time : time);
        }
        BitWriter w = new BitWriter();
        for (int[] column : info) {
            w.column(column);
        }
        blocks.set(0, w.toBytes());
        return blocks;
    }

    /** 1 straight on, 2 right, 3 left, for a turn in degrees. */
    private static int turnType(int turn) {
        turn = ((turn % 360) + 540) % 360 - 180;
        return turn > 10 ? 2 : turn < -10 ? 3 : 1;
    }

}
