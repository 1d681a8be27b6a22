/*
 * Part of the stand-in route server of the 004_unnamed app (see RouteServer): the streets of the
 * stand-in map (map.txt of standin.server.geo, read by its GeoData), from the most detailed
 * transport dataset of the map database Map1: every Road (NAME, FUNC_CLASS; open to cars),
 * OtherRoad (NAME; on foot only) and Ferry (NAME; foot passengers only).
 */
package standin.server.route;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.geo.GeoData;

final class MapStreets {
    static final String DATABASE = "Map1", DATASET = "Transportation0";

    private MapStreets() {
    }

    static List<StreetGraph.Street> load() throws IOException {
        InputStream in = GeoData.class.getResourceAsStream("map.txt");
        try {
            return streets(new GeoData(in).find(DATABASE, DATASET).classes);
        } finally {
            in.close();
        }
    }

    /** The streets among the classes of the dataset (class name to GeoData.ObjectClass). */
    static List<StreetGraph.Street> streets(Map<String, GeoData.ObjectClass> classes) {
        List<StreetGraph.Street> streets = new ArrayList<StreetGraph.Street>();
        for (String kind : new String[] {"Road", "OtherRoad", "Ferry"}) {
            GeoData.ObjectClass c = classes.get(kind);
            for (GeoData.Feature f : c == null ? new ArrayList<GeoData.Feature>() : c.features) {
                int[] fx = f.xs, fy = f.ys;
                double[] xs = new double[fx.length], ys = new double[fy.length];
                for (int i = 0; i < xs.length; i++) {
                    xs[i] = fx[i] / (double) GeoData.UNITS;
                    ys[i] = fy[i] / (double) GeoData.UNITS;
                }
                boolean road = kind.equals("Road");
                String funcClass = f.get("FUNC_CLASS");
                streets.add(new StreetGraph.Street(f.get("NAME"), road && funcClass.length() > 0
                  ? Integer.parseInt(funcClass) : 7, road, xs, ys));
            }
        }
        return streets;
    }

}
