/*
 * Exposes the map behind a MapComponent as named script properties. lookup reads the view center,
 * zoom level, corner bounds, point info and stored settings; setEntry writes the center, zoom and
 * settings. Settings go through MapComponent.saveSetting, which updates the session store and
 * persists it, so a later lookup of animate, showKeyboardGuide or db sees the new value. Failures
 * inside either method surface as a CodedException with code 1 and a message prefixed by
 * map.<name>.
 */
package unnamed;

public final class MapProperties extends DataObject {
    private final MapComponent owner;
    public MapProperties(MapComponent component) {
        owner = component;
    }
    public final DataObject lookup(String name, DataObject arg1, DataObject arg2) throws CodedException {
        try {
            
            GeoMap map = owner.controller.map;
        // Names are compared by reference, so only the same interned literal strings match; any
        // other instance falls through to super.lookup.
        if (name == "centerX") {
            return new RoundedNumber(map.centerX);
        } 
        else if (name == "centerY") {
            return new RoundedNumber(map.centerY);
        } 
        else if (name == "scale") {
            return new IntValue(map.computeLevel());
        } 
        else if (name == "xmin") {
            // xmin and ymin read the first array that getCorners fills, and xmax and ymax read the
            // second.
            double[] coords1 = new double[2];
            map.getCorners(coords1, new double[2]);
            return new RoundedNumber(coords1[0]);
        } 
        else if (name == "ymin") {
            double[] coords1 = new double[2];
            map.getCorners(coords1, new double[2]);
            return new RoundedNumber(coords1[1]);
        } 
        else if (name == "xmax") {
            double[] coords1 = new double[2];
            double[] coords2 = new double[2];
            map.getCorners(coords1, coords2);
            return new RoundedNumber(coords2[0]);
        } 
        else if (name == "ymax") {
            double[] coords1 = new double[2];
            double[] coords2 = new double[2];
            map.getCorners(coords1, coords2);
            return new RoundedNumber(coords2[1]);
        } 
        else if (name == "infoAt") {
            String category = arg1.getString("category", "");
            // An empty category queries street, city, state and country in turn and joins the
            // non-empty answers with commas.
            if (category == "") {

                return new StringValue(owner.infoAtAll(new String[] {"street", "city", "state", "country"}, arg1.getDouble("x", 0), arg1.getDouble("y", 0)));
            }
            return new StringValue(owner.infoAt(category, arg1.getDouble("x", 0), arg1.getDouble("y", 0)));
        } 
        else if (name == "animate") {
            // A setting missing from the store reads as true here and as 1 for db; booleans are
            // returned as the strings true or false.
            boolean animate = owner.app.sessionStore.getBoolean("animate", true);
            return new StringValue(animate ? "true" : "false");
        } 
        else if (name == "showKeyboardGuide") {
            boolean showKeyboardGuide = owner.app.sessionStore.getBoolean("showKeyboardGuide", true);
            return new StringValue(showKeyboardGuide ? "true" : "false");
        } 
        else if (name == "db") {
            return new IntValue(owner.app.sessionStore.getInt("mapDb", 1));
        } 

        }
        catch(Exception ex) {
            
            // Only failures inside the try are wrapped; an exception from super.lookup below
            // propagates unchanged.
            throw new CodedException("map." + name + " failed: " + ex.getMessage(), 1);
        }
        return super.lookup(name, arg1, arg2);
    }
public final void setEntry(String key, DataObject val) throws CodedException {
        try {
        GeoMap map = owner.controller.map;
        if (key == "centerX") {
            map.setCenterX(val.toDouble());
        } 
        else if (key == "centerY") {
            map.setCenterY(val.toDouble());
        } 
        else if (key == "scale") {
            map.setZoom(val.toInt());
        } 
        else if(key == "animate") {
            // saveSetting logs its own save failures, so the pan controller is updated even if
            // persisting fails.
            boolean animate = val.toBoolean();
            
            MapComponent.saveSetting(owner, "animate", new StringValue(animate));
            owner.touchHandler.setPanning(animate);
        } 
        else if(key == "showKeyboardGuide") {
            boolean showKeyboardGuide = val.toBoolean();
            
            MapComponent.saveSetting(owner, "showKeyboardGuide", new StringValue(showKeyboardGuide));            
            owner.touchHandler.keyboardGuideVisible = showKeyboardGuide;
            owner.controller.refreshView();
        } 
        else if(key == "db") {            
            // Only the stored mapDb value changes; the map itself is not touched here.
            MapComponent.saveSetting(owner, "mapDb", val);            
        } 
        else {
            // Unlike in lookup, this fallback runs inside the try, so its errors are rewrapped
            // with the map. prefix.
            super.setEntry(key, val);
        }

        } 
            catch(Exception ex){
                throw new CodedException("map."+key + " failed: " + ex.getMessage(), 1);
            }
    }    
    protected final String getTypeName() {
        return "ISMap";
    }    
}
