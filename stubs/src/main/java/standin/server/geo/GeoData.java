/*
 * Part of the stand-in geodata server of the 004_unnamed app (see GeoServer): the map it serves,
 * read from a plain text file (map.txt beside this class). Lines:
 *   database <name>                 the datasets that follow belong to geodata/<name>
 *   dataset <name> [dynamic]        a dataset; "dynamic" ones answer DatasetDynamic searches only;
 *                                   "*" in a name stands for any text
 *   class <Class> <point|path|ring|none> [<attribute>:<int|short|byte|string|ref:Class> ...]
 *   <Class> <attribute>=<value>|... : <lon> <lat>, <lon> <lat>, ...    one object of the class
 *                                   (" : " before the points)
 * A ref value is the object's number (from 1) among the objects of the class it points to; those
 * objects are sent with the one that points to them. Longitudes and latitudes are degrees; the
 * datasets store them as degrees * 200000.
 */
package standin.server.geo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeoData {
    /** World units per degree. */
    public static final int UNITS = 200000;

    static final class Attribute {
        final String name;
        /** int, short, byte, string or ref. */
        final String type;
        final String target;

        Attribute(String name, String type, String target) {
            this.name = name;
            this.type = type;
            this.target = target;
        }
    }

    public static final class ObjectClass {
        final String name;
        final String geometry;
        final List<Attribute> attributes = new ArrayList<Attribute>();
        public final List<Feature> features = new ArrayList<Feature>();
        /** True when another class refers to it: its objects go along with those that do. */
        boolean referenced;

        ObjectClass(String name, String geometry) {
            this.name = name;
            this.geometry = geometry;
        }
    }

    public static final class Feature {
        final ObjectClass type;
        final Map<String, String> values;
        public final int[] xs, ys;

        Feature(ObjectClass type, Map<String, String> values, int[] xs, int[] ys) {
            this.type = type;
            this.values = values;
            this.xs = xs;
            this.ys = ys;
        }

        public String get(String name) {
            String v = values.get(name);
            return v == null ? "" : v;
        }

        /** minX, minY, maxX, maxY; a feature with no points has none (null). */
        int[] bounds() {
            if (xs.length == 0) {
                return null;
            }
            int[] b = {xs[0], ys[0], xs[0], ys[0]};
            for (int i = 1; i < xs.length; i++) {
                b[0] = Math.min(b[0], xs[i]);
                b[1] = Math.min(b[1], ys[i]);
                b[2] = Math.max(b[2], xs[i]);
                b[3] = Math.max(b[3], ys[i]);
            }
            return b;
        }
    }

    public static final class Dataset {
        final String name;
        final boolean dynamic;
        public final Map<String, ObjectClass> classes = new LinkedHashMap<String, ObjectClass>();

        Dataset(String name, boolean dynamic) {
            this.name = name;
            this.dynamic = dynamic;
        }

        boolean matches(String requested) {
            String[] parts = name.split("\\*", -1);
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                regex.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
            }
            return requested.matches(regex.toString());
        }
    }

    /** Datasets by database name. */
    final Map<String, List<Dataset>> databases = new LinkedHashMap<String, List<Dataset>>();
    /** A version of the data (changes with the file), sent at DatabaseOpen. */
    final String version;

    public GeoData(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Dataset> db = null;
        Dataset ds = null;
        int hash = 17;
        int lineNo = 0;
        for (String line; (line = r.readLine()) != null;) {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            hash = 31 * hash + line.hashCode();
            String[] w = line.split("\\s+");
            try {
                if (w[0].equals("database")) {
                    db = new ArrayList<Dataset>();
                    databases.put(w[1], db);
                } else if (w[0].equals("dataset")) {
                    ds = new Dataset(w[1], w.length > 2 && w[2].equals("dynamic"));
                    db.add(ds);
                } else if (w[0].equals("class")) {
                    ObjectClass c = new ObjectClass(w[1], w[2]);
                    for (int i = 3; i < w.length; i++) {
                        String[] a = w[i].split(":");
                        c.attributes.add(new Attribute(a[0], a[1], a.length > 2 ? a[2] : null));
                        if (a[1].equals("ref")) {
                            ds.classes.get(a[2]).referenced = true;
                        }
                    }
                    ds.classes.put(c.name, c);
                } else {
                    ds.classes.get(w[0]).features.add(parseFeature(ds.classes.get(w[0]), line.substring(w[0].length())));
                }
            } catch (RuntimeException ex) {
                throw new IOException("map data line " + lineNo + ": " + line, ex);
            }
        }
        version = "v" + Integer.toHexString(hash);
    }

    private static Feature parseFeature(ObjectClass c, String rest) {
        int colon = rest.indexOf(" : ");
        String attrs = colon < 0 ? rest : rest.substring(0, colon);
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : attrs.trim().split("\\|")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        List<int[]> points = new ArrayList<int[]>();
        if (colon >= 0) {
            for (String p : rest.substring(colon + 3).split(",")) {
                String[] xy = p.trim().split("\\s+");
                if (xy.length == 2) {
                    points.add(new int[] {toUnits(Double.parseDouble(xy[0])), toUnits(Double.parseDouble(xy[1]))});
                }
            }
        }
        int[] xs = new int[points.size()], ys = new int[points.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = points.get(i)[0];
            ys[i] = points.get(i)[1];
        }
        return new Feature(c, values, xs, ys);
    }

    static int toUnits(double degrees) {
        return (int) Math.round(degrees * UNITS);
    }

    /** The dataset of a database by name, or null. */
    public Dataset find(String database, String name) {
        List<Dataset> list = databases.get(database);
        if (list != null && name != null) {
            for (Dataset d : list) {
                if (d.matches(name)) {
                    return d;
                }
            }
        }
        return null;
    }
}
