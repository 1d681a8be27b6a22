/*
 * Keeps an ordered list of view handlers and acts on them only while the map's zoom level lies
 * within the layer's range. render draws each handler whose bounds meet the rectangle taken from
 * the map projection. paint, when the layer is selectable, collects each handler whose bounds
 * overlap a box around a screen point. dispatch stores the map that inZoomRange and render read,
 * so render needs a prior dispatch to have set it.
 */
package unnamed;

import java.util.Vector;

/**
 * Handles a collection of ViewHandler objects.
 *
 */
public final class HitTestLayer extends Widget {
    
    private final Vector handlers = new Vector();
    private GeoMap map = null;
    
    /**
     * Add a handler.
     */
    public void addHandler(final ViewHandler handler) {
        handlers.addElement(handler);
    }
    
    /**
     * Without a map any level passes; otherwise the level must lie in selectedIndex..limit
     * inclusive, so with 3 and 10 a level of 12 hides the layer.
     */
    private boolean inZoomRange() {
        if (map == null) {
            return true;
        }
        final int level = map.computeLevel();
        if ((level < selectedIndex) || (level > limit)) {
            return false;
        } else {
            return true;
        }
    }
    
    public void render(final Painter painter) {
        if (!inZoomRange()) {
            return;
        }
        final int[] min = new int[2];
        final int[] max = new int[2];
        final int[] corners = new int[4];
        map.projection.applyOffset(corners);
        map.projection.computeBounds(corners);
        for (int i = 0; i < handlers.size(); i++) {
            final ViewHandler handler = (ViewHandler) handlers.elementAt(i);
            // transform refills the shared min and max arrays for each handler, so their values
            // only hold for the current iteration.
            handler.transform(min, max, map);
            if (!Geometry.rectsIntersect(corners[0], corners[1],
                    corners[2], corners[3], min[0], min[1], max[0], max[1])) {
                continue;
            } else {
                handler.renderTo(painter, map);
            }
        }
    }
    
    public boolean isReady() {
        return false;
    }
    
    public void dispatch(final boolean doRender, final GeoMap map,
            final Listener listener) {
        this.map = map;
    }
    
    /**
     * Builds a query box maxX wide and maxY high centred on (x, y); for x 100, y 50, maxX 20, maxY
     * 10 the screen corners are (90, 55) and (110, 45), compared below as the projected minimum
     * and maximum.
     */
    public void paint(final int x, final int y, final int maxX, final int maxY,
            final GeoMap map, final ObjectList handlerList) {
        if (!selectable || !inZoomRange()) {
            return;
        }
        final int[] cornerA = new int[2];
        final int[] cornerB = new int[2];
        map.toProjected(x - maxX / 2, y + maxY / 2, cornerA);
        map.toProjected(x + maxX / 2, y - maxY / 2, cornerB);
        final int[] min = new int[2];
        final int[] max = new int[2];
        for (int i = 0; i < handlers.size(); i++) {
            final ViewHandler viewHandler = (ViewHandler) handlers.elementAt(i);
            viewHandler.transform(min, max, map);
            // Edges that merely touch count as overlap, since only a strict gap rejects a handler.
            if ((max[0] < cornerA[0]) || (min[0] > cornerB[0])
                    || (max[1] < cornerA[1]) || (min[1] > cornerB[1])) {
                continue;
            }
            handlerList.add(viewHandler);
        }
    }
    
}
