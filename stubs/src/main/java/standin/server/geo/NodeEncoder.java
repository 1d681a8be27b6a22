/*
 * Part of the stand-in geodata server of the 004_unnamed app (see GeoServer): encodes a dataset of
 * GeoData as the app reads it, a quad tree of node blocks.
 *
 * A node block: a 6-byte block of three 16-bit fields (the second: the length of the next block),
 * the ClassIndex table (class id short, block size int per record), then one block per record
 * holding the table of that class, column by column (BitWriter.column), and when the node has
 * children a last block with the child table (child level, child row).
 *
 * The classes, sent in the root's ClassInfo record (name, parent, attributes {name, type code,
 * layout: 1 = reference}, enumeration strings), type code = row: 0 Coord2 (x, y), 1 Coord2Path
 * and 2 Coord2Ring (end offsets, x[], y[]), 3 SubtileInfo (the child tiles: slot, bounds row, x,
 * y, level), 4 DatasetInfoItem (minX, maxX, minY, maxY, 0, the ratio 1 : 200000 per axis,
 * revision), then the dataset's own classes, their geometry as the first attribute ("shape").
 * The root holds the classes, the dataset info and the tile table; its four children (level 2,
 * rows 0..3) hold the objects, split by the quarter their middle lies in. A dynamic dataset has one
 * child slot, filled by each search.
 */
package standin.server.geo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NodeEncoder {
    static final int FIRST_CLASS = 5;
    private static final int CLASS_INFO = -24, CLASS_INDEX_CHILDREN = -19;

    private final GeoData.Dataset dataset;
    private final List<GeoData.ObjectClass> classes;

    NodeEncoder(GeoData.Dataset dataset) {
        this.dataset = dataset;
        this.classes = new ArrayList<GeoData.ObjectClass>(dataset.classes.values());
    }

    /** The 12-byte header of a dataset: "rave", flags (bit 25: Coord2 quad tree, bit 26: dynamic), levels. */
    byte[] header() {
        BitWriter w = new BitWriter();
        w.bits(0x65766172, 32);
        w.bits(1 << 25 | (dataset.dynamic ? 1 << 26 : 0), 32);
        w.bits(2, 16); // min level: root level 2
        w.bits(0, 16); // max level
        return w.toBytes();
    }

    /** The objects of the top level (not only pointed to), by tile: four quarters, or one for a dynamic dataset. */
    List<List<GeoData.Feature>> tiles() {
        List<GeoData.Feature> all = new ArrayList<GeoData.Feature>();
        for (GeoData.ObjectClass c : classes) {
            if (!c.referenced) {
                all.addAll(c.features);
            }
        }
        List<List<GeoData.Feature>> tiles = new ArrayList<List<GeoData.Feature>>();
        int n = dataset.dynamic ? 1 : 4;
        for (int i = 0; i < n; i++) {
            tiles.add(new ArrayList<GeoData.Feature>());
        }
        if (dataset.dynamic) {
            return tiles;
        }
        int[] b = bounds(all);
        int midX = (int) (((long) b[0] + b[2]) / 2), midY = (int) (((long) b[1] + b[3]) / 2);
        for (GeoData.Feature f : all) {
            int[] fb = f.bounds();
            if (fb != null) {
                int cx = (int) (((long) fb[0] + fb[2]) / 2), cy = (int) (((long) fb[1] + fb[3]) / 2);
                tiles.get((cx >= midX ? 1 : 0) + (cy >= midY ? 2 : 0)).add(f);
            }
        }
        return tiles;
    }

    /** minX, minY, maxX, maxY of the features (the whole world for none). */
    private static int[] bounds(List<GeoData.Feature> features) {
        int[] b = null;
        for (GeoData.Feature f : features) {
            int[] fb = f.bounds();
            if (fb != null && b == null) {
                b = fb;
            } else if (fb != null) {
                b = new int[] {Math.min(b[0], fb[0]), Math.min(b[1], fb[1]), Math.max(b[2], fb[2]), Math.max(b[3], fb[3])};
            }
        }
        return b != null ? b : new int[] {-180 * GeoData.UNITS, -90 * GeoData.UNITS, 180 * GeoData.UNITS, 90 * GeoData.UNITS};
    }

    /** The root node: classes, dataset info, the tile table and the child table. */
    byte[] root() {
        List<List<GeoData.Feature>> tiles = tiles();
        List<GeoData.Feature> all = new ArrayList<GeoData.Feature>();
        for (List<GeoData.Feature> t : tiles) {
            all.addAll(t);
        }
        int[] b = bounds(all);
        List<Integer> ids = new ArrayList<Integer>();
        List<byte[]> blocks = new ArrayList<byte[]>();
        ids.add(CLASS_INFO);
        blocks.add(classInfo());
        ids.add(4);
        blocks.add(table(new int[] {b[0], b[2], b[1], b[3], 0, 1, 1, GeoData.UNITS, GeoData.UNITS, 0}));
        int n = tiles.size();
        int[] slot = new int[n], row = new int[n], xs = new int[2 * n], ys = new int[2 * n], level = new int[n];
        int[] childLevel = new int[n], childRow = new int[n];
        for (int i = 0; i < n; i++) {
            int[] tb = bounds(tiles.get(i));
            slot[i] = i + 1;
            row[i] = 2 * i + 2;
            xs[2 * i] = tb[0];
            ys[2 * i] = tb[1];
            xs[2 * i + 1] = tb[2] + 1;
            ys[2 * i + 1] = tb[3] + 1;
            childLevel[i] = 2;
            childRow[i] = i;
        }
        ids.add(3);
        blocks.add(table(slot, row, xs, ys, level));
        ids.add(CLASS_INDEX_CHILDREN);
        blocks.add(table(childLevel, childRow));
        return node(ids, blocks);
    }

    /** A node holding the given objects and those they point to. */
    byte[] leaf(List<GeoData.Feature> features) {
        Map<GeoData.ObjectClass, List<GeoData.Feature>> rows = new LinkedHashMap<GeoData.ObjectClass, List<GeoData.Feature>>();
        for (GeoData.ObjectClass c : classes) {
            rows.put(c, new ArrayList<GeoData.Feature>());
        }
        Map<GeoData.Feature, Integer> rowOf = new IdentityHashMap<GeoData.Feature, Integer>();
        for (GeoData.Feature f : features) {
            add(f, rows, rowOf);
        }
        List<Integer> ids = new ArrayList<Integer>();
        List<byte[]> blocks = new ArrayList<byte[]>();
        for (int i = 0; i < classes.size(); i++) {
            List<GeoData.Feature> list = rows.get(classes.get(i));
            if (!list.isEmpty()) {
                ids.add(FIRST_CLASS + i);
                blocks.add(records(classes.get(i), list, rowOf));
            }
        }
        return node(ids, blocks);
    }

    private void add(GeoData.Feature f, Map<GeoData.ObjectClass, List<GeoData.Feature>> rows,
      Map<GeoData.Feature, Integer> rowOf) {
        if (rowOf.containsKey(f)) {
            return;
        }
        List<GeoData.Feature> list = rows.get(f.type);
        list.add(f);
        rowOf.put(f, list.size());
        for (GeoData.Attribute a : f.type.attributes) {
            GeoData.Feature target = target(f, a);
            if (target != null) {
                add(target, rows, rowOf);
            }
        }
    }

    private GeoData.Feature target(GeoData.Feature f, GeoData.Attribute a) {
        if (!a.type.equals("ref") || f.get(a.name).length() == 0) {
            return null;
        }
        return dataset.classes.get(a.target).features.get(Integer.parseInt(f.get(a.name)) - 1);
    }

    /** The table of one class: its columns in component order. */
    private byte[] records(GeoData.ObjectClass c, List<GeoData.Feature> list, Map<GeoData.Feature, Integer> rowOf) {
        BitWriter w = new BitWriter();
        if (c.geometry.equals("point")) {
            int[] x = new int[list.size()], y = new int[list.size()];
            for (int i = 0; i < x.length; i++) {
                x[i] = list.get(i).xs[0];
                y[i] = list.get(i).ys[0];
            }
            w.column(x);
            w.column(y);
        } else if (!c.geometry.equals("none")) {
            int[] ends = new int[list.size()];
            List<Integer> x = new ArrayList<Integer>(), y = new ArrayList<Integer>();
            for (int i = 0; i < ends.length; i++) {
                GeoData.Feature f = list.get(i);
                for (int p = 0; p < f.xs.length; p++) {
                    x.add(f.xs[p]);
                    y.add(f.ys[p]);
                }
                ends[i] = x.size();
            }
            w.column(ends);
            w.column(ints(x));
            w.column(ints(y));
        }
        for (GeoData.Attribute a : c.attributes) {
            int[] v = new int[list.size()];
            if (a.type.equals("string")) {
                StringBuilder chars = new StringBuilder();
                for (int i = 0; i < v.length; i++) {
                    chars.append(list.get(i).get(a.name));
                    v[i] = chars.length();
                }
                w.column(v);
                int[] cs = new int[chars.length()];
                for (int i = 0; i < cs.length; i++) {
                    cs[i] = chars.charAt(i);
                }
                w.column(cs);
                continue;
            }
            for (int i = 0; i < v.length; i++) {
                GeoData.Feature f = list.get(i);
                if (a.type.equals("ref")) {
                    GeoData.Feature t = target(f, a);
                    v[i] = t == null ? 0 : rowOf.get(t);
                } else {
                    v[i] = f.get(a.name).length() == 0 ? 0 : Integer.parseInt(f.get(a.name));
                }
            }
            w.column(v);
        }
        return w.toBytes();
    }

    /** The ClassInfo record: one row per class (11 columns, see the class comment). */
    private byte[] classInfo() {
        List<String> names = new ArrayList<String>();
        List<List<Object[]>> attributes = new ArrayList<List<Object[]>>();
        names.add("Coord2");
        attributes.add(attrs("x", -1, 0, "y", -1, 0));
        names.add("Coord2Path");
        attributes.add(attrs("index", -14, 0, "x", -1, 0, "y", -1, 0));
        names.add("Coord2Ring");
        attributes.add(attrs("index", -14, 0, "x", -1, 0, "y", -1, 0));
        names.add("SubtileInfo");
        attributes.add(attrs("slot", -1, 0, "bounds", -1, 0, "x", -1, 0, "y", -1, 0, "level", -5, 0));
        names.add("DatasetInfoItem");
        attributes.add(attrs("value", -1, 0));
        for (GeoData.ObjectClass c : classes) {
            names.add(c.name);
            List<Object[]> list = new ArrayList<Object[]>();
            if (!c.geometry.equals("none")) {
                list.add(new Object[] {"shape", c.geometry.equals("point") ? 0 : c.geometry.equals("path") ? 1 : 2, 0});
            }
            for (GeoData.Attribute a : c.attributes) {
                int code = a.type.equals("int") ? -1 : a.type.equals("short") ? -3 : a.type.equals("byte") ? -5
                  : a.type.equals("string") ? -15 : FIRST_CLASS + classes.indexOf(dataset.classes.get(a.target));
                list.add(new Object[] {a.name, code, a.type.equals("ref") ? 1 : 0});
            }
            attributes.add(list);
        }
        int n = names.size();
        StringBuilder nameChars = new StringBuilder(), attrChars = new StringBuilder();
        int[] nameEnds = new int[n], parents = new int[n], attrEnds = new int[n], stringEnds = new int[n];
        List<Integer> attrNameEnds = new ArrayList<Integer>(), codes = new ArrayList<Integer>(), layouts = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            nameChars.append(names.get(i));
            nameEnds[i] = nameChars.length();
            for (Object[] a : attributes.get(i)) {
                attrChars.append((String) a[0]);
                attrNameEnds.add(attrChars.length());
                codes.add((Integer) a[1]);
                layouts.add((Integer) a[2]);
            }
            attrEnds[i] = attrNameEnds.size();
        }
        return table(nameEnds, chars(nameChars), parents, attrEnds, ints(attrNameEnds), chars(attrChars), ints(codes),
          ints(layouts), stringEnds, new int[0], new int[0]);
    }

    private static List<Object[]> attrs(Object... v) {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int i = 0; i < v.length; i += 3) {
            list.add(new Object[] {v[i], v[i + 1], v[i + 2]});
        }
        return list;
    }

    private static byte[] table(int[]... columns) {
        BitWriter w = new BitWriter();
        for (int[] c : columns) {
            w.column(c);
        }
        return w.toBytes();
    }

    /** A node block: sizes, ClassIndex, the blocks; a last id -19 marks the child table. */
    private static byte[] node(List<Integer> ids, List<byte[]> blocks) {
        int[] sizes = new int[blocks.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = blocks.get(i).length;
        }
        byte[] index = table(ints(ids), sizes);
        BitWriter head = new BitWriter();
        head.bits(0, 16);
        head.bits(index.length, 16);
        head.bits(0, 16);
        byte[][] parts = new byte[blocks.size() + 2][];
        parts[0] = head.toBytes();
        parts[1] = index;
        for (int i = 0; i < sizes.length; i++) {
            parts[i + 2] = blocks.get(i);
        }
        return BitWriter.join(parts);
    }

    private static int[] ints(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    private static int[] chars(CharSequence s) {
        int[] a = new int[s.length()];
        for (int i = 0; i < a.length; i++) {
            a[i] = s.charAt(i);
        }
        return a;
    }
}
