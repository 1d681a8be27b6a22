/*
 * Draws a layer's features as polylines, using minZoom as the line width and maxZoom as the
 * colour. Once setValue has bound a key, per-class ranges resolved for each feature override both
 * values. Every point is mapped to screen coordinates before drawing, and drawing runs under the
 * shared LOCK.
 */
package unnamed;

public final class StyledLayer extends Layer {
    public int minZoom = 1;
    public int maxZoom = 0;
    private NmeaParser ranges = null;

    public StyledLayer(DataStore buf, String name, String lang, ResourceCache mgr, int col, int zIndex) {
        super(buf, name, lang, mgr);
        this.minZoom = col;
        this.maxZoom = zIndex;
    }

    public StyledLayer(String name, ResourceCache mgr) {
        super(name, mgr);
    }

    public final void setValue(String keyName) {
        if (ranges == null) {
            int[] range = new int[2];
            range[0] = minZoom;
            range[1] = maxZoom;
            ranges = new NmeaParser(range);
        }
        ranges.bindKey(dataset.getClassByName(layerName), keyName);
    }

    /**
     * setValue must run first, because ranges is created only there.
     */
    public final void setRange(int idx, int col, int zIndex) {
        int[] range = new int[2];
        range[0] = col;
        range[1] = zIndex;
        ranges.setSlot(idx, range);
    }

    public final void draw(Painter gfx, Cursor2 cursor) {
        if (cursor == null) {
            return;
        }
        synchronized (LOCK) {
            int lns = minZoom;
            // A selected, visible layer is drawn with width 1, and per-feature ranges then change
            // only its colour, not its width.
            if (isSelected() && isVisible()) {
                lns = 1;
            }
            int fs = maxZoom;
            PointArray pl = new PointArray();
            int[] point = new int[2];
            try {
                AbstractRenderer renderer = cursor.getCurrent();
                while (cursor.moveTo(renderer)) {
                    if (ranges != null) {
                        // res[0] is the width and res[1] the colour, the same order in which
                        // setValue and setRange store them.
                        int[] res = (int[])ranges.resolve(renderer);
                        if (!isSelected() || !isVisible()) {
                            lns = res[0];
                        }
                        fs = res[1];
                    }
                    renderer.draw(pl);
                    for (int i = 0; i < pl.size(); ++i) {
                        toScreenPoint(pl.getX(i), pl.getY(i), point);
                        pl.setX(i, point[0]);
                        pl.setY(i, point[1]);
                    }
                    gfx.setColor(fs);
                    gfx.lineWidth = lns;
                    gfx.drawPolyline(pl);
                }
            }
            catch (DataException ex) {
                ex.printStackTrace();
            }
        }
    }
}
