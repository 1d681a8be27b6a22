package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas element that shows a GeoMap and
 * forwards pointer input to it.
 */
public final class MapComponent extends CanvasElement implements Listener {
    /**
     * Wraps the GeoMap shown by this MapComponent
     */
    public final OverlayContainer controller;
    /**
     * Handles user's panning behavior with 
     * the map using touch devices or pointing device
     */
    public final MapPanController touchHandler;
    /**
     * Handles the rendering of this MapComponent.
     */
    public final MapRenderer renderer;
    /**
     * Pointer back to the application environment
     */
    public final Environment  app;
    
    public DataObject lastValue = null;

    public MapComponent(final Environment env, final GeoMap map, final int width, final int height, final String unique) {
        super(Gui.getCanvas());
        
        app = env;
        controller = new OverlayContainer(map, this);       
                
        renderer = new MapRenderer(controller);
        // Sets renderer.interpolation to 1.
        renderer.interpolation = 1;
        
        // These overrides store the width and height in the map view, so controller must already
        // be assigned.
        setAngle(width);
        setZIndex(height);           
                        
        controller.getRenderThread().idleListener = AutomationLoader.getAutomation();
        
        boolean animate = app.sessionStore.getBoolean("animate", true);
        
        touchHandler = new MapPanController(controller, renderer, Gui.getCanvas().hasPointerEvents(), animate, unique);
        new ScaleBar(controller);
    }    

    public final void paint(final Graphics drawPane) {        
        controller.drawFrame(new Painter(drawPane));
        
        MapRenderThread renderThread = controller.getRenderThread();
        // Once the render thread is ready and updated and no redraw is pending, the next frame is
        // flagged for redraw.
        boolean rc = !renderThread.redrawRequested && renderThread.ready && renderThread.updated;
        if(rc) {
            controller.needsRedraw = true;
        }
    }

    public final void event(Object source, Object data, Object arg2, Object arg3) {
        // Compares by identity, so only the interned constant matches.
        if(source == "Component Repaint Request") {
            canvas.repaint();
        }
        else {
            Logger.logErrorMessage("unexpected event in MapComponent:" + source + ", " + data);
        }
    }

    public final void error(Object source, Object data, Object arg2, String arg3) {
    }
    
    public final void setAngle(final int newAngle) {
        super.setAngle(newAngle);
        final GeoMap map = controller.map;
        // The map is marked dirty only when the size changes, but the viewport is always updated
        // and refreshed.
        if (map.tileWidth != newAngle) {
            map.setDirty(true);
        }
        map.tileWidth = newAngle;
        map.setViewHeight(map.viewHeight);
        controller.refreshView();
    }
    
    public final void setZIndex(final int newZIndex) {
        super.setZIndex(newZIndex);
        final GeoMap map = controller.map;
        if (map.tileHeight != newZIndex) {
            map.setDirty(true);
        }
        map.tileHeight = newZIndex;
        map.setViewHeight(map.viewHeight);
        controller.refreshView();
    }
    /**
     * A hidden component only records that the map is dirty. A clean map gets a plain repaint, and
     * anything else triggers a refresh.
     */
    public final void requestRepaint(final boolean dirtyMap) {
        if (dirtyMap) {
            controller.map.setDirty(true);
        }
        if (!isVisible()) {
            return;
        }        
        if (!controller.map.dirty && dirtyMap == false) {
            canvas.repaint();
        } else {
            controller.refreshView();
        }
    }
    
    /**
     * Retrieves the first layer information found for the given category.  
     * 
     * @param category the category of information desired.
     * @param xClick the map X-Coordinate of the point for which information is desired.
     * @param yClick the map Y-Coordinate of the point for which information is desired.
     * @return Information on the given X and Y coordinates, or an empty string if nothing is found.
     */
    public final String infoAt(final String category, final double xClick, final double yClick) {
        int coords[] = new int[2];
        controller.map.toPixel(xClick, yClick, coords);
        
        final GeoMap map = controller.map;
        
        int i = 0;        
        
        String result = null;        
        while (i < map.layers.size()) {
            final Widget widget = (Widget) map.layers.elementAt(i);
            result = widget.dispatchNamed(category, coords[0], coords[1], map);
            if (result != null) { 
                break;
            }
            i++;
        }
        return (result != null) ? result : "";        
    }
    
    /**
     * Joins the non-empty results with ", ", for example "Main St, Springfield". This relies on
     * infoAt returning the "" constant when nothing is found.
     */
    public final String infoAtAll(final String[] categories, final double xClick, final double yClick) {
        String retVal = "";
        for (int i = 0; i < categories.length; i++) {
            String x;
            if ((x = infoAt(categories[i], xClick, yClick)) != "") {                
                if(retVal != "")
                retVal = retVal + ", ";
                retVal = retVal + x;
            }
        }
        return retVal;
    }
    /**
     * Type 0 is press, 1 is drag and 2 is release. Coordinates are made relative to this
     * component, and press and release also stamp app.geCoordSeq.
     */
    public final boolean handleEvent(final int type, final int param1, final int param2) {             
        switch (type) {
            case 0:
                app.geCoordSeq = System.currentTimeMillis();
                controller.notifyPointerPressed(param1 - x, param2 - y);
                return true;
            case 1:                
                controller.notifyPointerDragged(param1 - this.x, param2 - this.y);
                return true;
            case 2:
                app.geCoordSeq = System.currentTimeMillis();
                controller.notifyPointerReleased(param1 - x , param2 - y);
                return true;
            default:
                return false;                
        }        
    }
    /**
     * Updates the session store and then saves the whole store to "MapSettings". Failures are only
     * logged.
     */
    static void saveSetting(final MapComponent mapComponent, final String key, final DataObject value) {
        try {
            mapComponent.app.sessionStore.setEntry(key, value);
            DeviceUtils.saveSettings("MapSettings", mapComponent.app.sessionStore);
        } catch (Exception ex) {
            Logger.logError("Failed to save map settings", ex);
        }
    }    
}
