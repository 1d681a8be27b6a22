/*
 * Builds a map widget lazily from a LoLaCenterProjection and later fills its layers from restored
 * data. getMapView must succeed before finish, because finish builds layers into that widget's
 * map. finish then releases the builder, so it can run only once.
 */
package unnamed;


/**
 * Builds the map view and its layers.
 */
public final class MapLoader {

    /**
     * Name of the map
     */
    private final String mapName;

    /**
     * Object model map builder
     */
    private LoLaCenterProjection mapBuilder;

    /**
     * Map widget
     */
    private MapComponent mapView;

    public MapLoader(ResourceCache resourceCache, String mapName) {
        mapBuilder = new LoLaCenterProjection(resourceCache);
        this.mapName = mapName;
    }

    /**
     * Create layers and add items into them
     */
    public final void finish(DataStore restoredObjects) throws DataException {
        // Layers are built from restoredObjects into the widget's own map, and then every layer is
        // made non-tappable.
        mapBuilder.buildLayers(restoredObjects, getMapView().controller.map);
        int layersCount = getMapView().controller.map.layers.size();
        for (int i = 0; i < layersCount; i++) {
            getMapView().controller.map.getLayer(i).tappable = false;
        }
        // From here on mapBuilder is null, so neither finish nor a first getMapView can build
        // anything.
        mapBuilder = null;
    }

    /**
     * Get or Create map wiget
     */
    public final MapComponent getMapView() {
        // The widget is created once, on the first call. It fills the GUI width and canvas height
        // at the origin and is published to scripts as the global "map". Any exception is logged
        // and rethrown unchecked.
        if (mapView == null) {
            try {
                GeoMap map = mapBuilder.build();
                mapView = new MapComponent(Environment.instance, map, Gui.getInstance().getWidth(), Gui.getCanvas().getHeight(), mapName);
                mapView.x = 0;
                mapView.y = 0;
                ScriptRunner scriptRunner = ScriptRunner.getInstance();
                scriptRunner.setGlobal("map", new MapProperties(mapView));
            } catch (Exception e) {
                Logger.logError("map could not be loaded", e);
                throw new RuntimeException("map creation failed");
            }
        }
        return mapView;
    }
}
