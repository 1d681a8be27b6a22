package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Map layer that draws a route as a polyline,
 * with optional start and end pins.
 */
public final class RouteLayer extends Widget implements Listener {
    /**
     * The map this widget is drawn on
     */ 
    private final GeoMap map;
    /**
     * The view region
     */
    private BoundingBoxTransform viewport;
    private final int scaleLimit;
    private final int lineColor;
    private final int borderColor;
    private final int lineWidth;
    /**
     * Both are 1 by default, so progress starts at 1.0 and the viewport ratio at 1.
     */
    public long elapsedTime = 1;
    public long totalTime = 1;

    private CanvasImage startPin;
    private CanvasImage endPin;
    /**
     * The collection of routes associated with this layer
     */
    public Route routeData;
    /**
     * Construct a RouteLayer instance to be drawn on a map
     * @param target the GeoMap to draw this RouteLayer object
     */
    public RouteLayer(final GeoMap target) {
        map = target;
        viewport = null;
        scaleLimit = 250000;

        // color #D21D61
        lineColor = 0x00D21D61;
        // color #FF4A8E
        borderColor = 0x00FF4A8E;
        lineWidth = 5;
        routeData = null;
        startPin  = null;
        endPin    = null;
    }
    /**
     * A totalTime of 0 gives infinity or NaN, because this is double division.
     */
    public final double getProgress() {
        return ((double)elapsedTime) / totalTime;
    }
    private void drawPin(Painter ctx, CanvasImage img, int xproj, int yproj) {
        int[] xypos = new int[] {0, 0};
        projectPoint(xproj, yproj, xypos);
        
        ctx.drawImage(img, xypos[0], xypos[1], Graphics.HCENTER|Graphics.VCENTER);
    }
    /**
     * Render all routes associated with this RouteLayer.
     */
    public final synchronized void render(final Painter ctx) {
        if (routeData == null) {
            return;
        }
        
        // render the route we have so far...
        int[] point1 = new int[4];
        // After computeBounds, indices 0 and 1 hold the lower-left corner and 2 and 3 the
        // upper-right.
        viewport.applyOffset(point1);
        viewport.computeBounds(point1);
        
        int[] lowerLeft = new int[] {point1[0], point1[1]};
        int[] upperRight = new int [] {point1[2], point1[3]};
        
        synchronized (routeData) {
            // level 0 below the scale limit, level 1 otherwise
            int level = (map.computeLevel() < scaleLimit) ? 0 : 1;
            int length = routeData.getBound(level);
        
            for (int segment = 0; segment < length; segment++) {                    
                RoutePart part = routeData.getSegment(level, segment, false);
                if (part == null) {
                    // A missing segment asks for the visible box to be loaded and is skipped for
                    // this frame, so its pins are not drawn either.
                    routeData.loadRange(level, lowerLeft[0], lowerLeft[1], upperRight[0], upperRight[1]);
                } else {
                    int xcoords[] = part.getXCoords();
                    int ycoords[] = part.getYCoords();
                    final Painter c = ctx; 
                    c.setColor(lineColor);
                    if (xcoords.length != 0) {
                        // Render the first point apart from the rest
                        // to reduce various countings when
                        // building the path array
                        int[] previous = new int[] {0, 0};
                        projectPoint(xcoords[0], ycoords[0], previous);
                        
                        int[] point = new int[] {0, 0};
                        final PointArray pathArray = new PointArray();
                        pathArray.setDimension(2);
                        pathArray.setSize(xcoords.length);
                        pathArray.setPoint(0, previous);                        
                        for (int i = 1; i < xcoords.length; i++) {
                            projectPoint(xcoords[i], ycoords[i], point);                            
                            pathArray.setPoint(i, point);
                        }

                        c.setColor(lineColor);
                        c.lineWidth = lineWidth;
                        c.drawPolyline(pathArray);
                        
                        // Draw a border for the line if the width is bigger than 1
                        if (lineWidth > 1) {
                           c.setColor(borderColor);
                           c.lineWidth = 1;
                           c.drawPolyline(pathArray);                        
                        }

                        // Draw the start pin on the first segment and the end pin on the last one.
                        if (startPin != null && segment == 0) {
                            drawPin(ctx, startPin, xcoords[0], ycoords[0]);
                        }
                        if (endPin != null && segment == (length - 1)) {
                            drawPin(ctx, endPin, xcoords[xcoords.length-1], ycoords[ycoords.length-1]);
                        }
                    }
                }
            }
        }
    }
    /**
     * Always false, so LayerDispatcher draws this layer in the base pass, using the enabled flag.
     */
    public final boolean isReady() {
        return false;
    }

    public final void paint(int x1, int y1, int x2, int y2, GeoMap gmap, ObjectList delayed) {
    }
    public final void dispatch(final boolean dispatch, final GeoMap map, final Listener arg1) {
        // For example, elapsed 1 and total 4 give a ratio of 4.
        double ratio = (double)totalTime/elapsedTime;
        viewport = map.getViewport(viewport, ratio, ratio);    
    }
    /**
     * Helper function
     * @param xproj 
     * @param yproj
     * @param coords
     */
    private void projectPoint(int xproj, int yproj, int[] coords) {
        coords[0] = xproj;
        coords[1] = yproj;
        viewport.projectPoint(coords, coords);        
    }  
    
    /**
     * Compares by identity, so only the interned string constant matches; a string built at
     * runtime does not.
     */
    public final void event(Object src, Object data, Object arg2, Object arg3) {
        if (data == "i:pinlime.png") {
            startPin = (CanvasImage) arg3;            
        }
        if (data == "i:pinred.png") {
            endPin = (CanvasImage) arg3;            
        }
    }
    /**
     * The substituted pin may still be null if the other image has not loaded yet.
     */
    public final void error(Object src, Object data, Object arg2, String arg3) {
        if (data == "i:pinlime.png") {
            startPin = endPin;  // use this pin as start if no start pin loaded
        }
        if (data == "i:pinred.png") {
            endPin = startPin;  // use this pin as end if no end pin loaded
        }
    }
}
