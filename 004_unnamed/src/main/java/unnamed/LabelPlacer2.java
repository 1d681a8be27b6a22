/*
 * Wraps a record cursor and registers a label candidate with the shared LabelPlacer for each
 * record with non-empty text, keeping one item per record, null where no label was made, so items
 * line up with cursor positions. rebuildLabels builds candidates by walking the delegate to its
 * end and resetting it. moveTo and isReady then step through items after calling sortLabels,
 * skipping null items and, once placed is set, visible ones; moveTo moves the delegate in step.
 */
package unnamed;

/**
 * A data layer which places the labels of the given cursor and skips
 * obscured labels. If rotated is set, placed labels follow the line geometry.
 */
public final class LabelPlacer2 extends AbstractDataLayer {

    /**
     * Position in items of the current label; -1 before the first step.
     */
    private int index = -1;
    private final short style;
    private ObjectList items = new ObjectList();
    private LabelPlacer labels;
    /**
     * Set by rebuildLabels once candidates exist; until then visible flags are not consulted when
     * stepping.
     */
    private boolean placed;
    private final BoundingBoxTransform transform;
    private final StringFormatter formatter;
    private final MoveTable moveTable;
    private final boolean rotated;

    public LabelPlacer2(final Cursor2 delegate, final LabelPlacer labels,
            final StringFormatter formatter, final MoveTable moveTable, final short style,
            final BoundingBoxTransform transform, final boolean rotated) throws DataException {
        super(delegate);
        this.style = style;
        this.labels = labels;
        this.formatter = formatter;
        this.moveTable = moveTable;
        this.transform = transform;
        this.rotated = rotated;
        rebuildLabels();
    }

    public void closeDelegate() throws DataException {
        super.closeDelegate();
        rebuildLabels();
    }

    /**
     * Clears the position and stops if there is no delegate; otherwise copies the transform's
     * offset rectangle into the placer's viewport fields before building candidates.
     */
    private void rebuildLabels() throws DataException {
        index = -1;
        if (delegate == null) {
            return;
        }
        final int[] offset = new int[4];
        transform.applyOffset(offset);
        labels.vx1 = offset[0];
        labels.vy1 = offset[1];
        labels.vx2 = offset[2];
        labels.vy2 = offset[3];
        if (rotated) {
            final Cursor2 delegate = super.delegate;
            placed = true;
            labels.prepare();
            final AbstractRenderer source = delegate.getCurrent();
            int[] xyTemp = new int[2];
            int[] swhTemp = new int[2];
            PointArray allPoints = new PointArray();
            while (delegate.moveTo(source)) {
                final String text = formatter.format(source);
                // An empty text still adds a null item so later indices keep matching cursor
                // records.
                if (text.length() == 0) {
                    items.add(null);
                    continue;
                }
                source.draw(allPoints);
                // A line-following label needs a path, so a record with fewer than two points
                // aborts the whole rebuild.
                if (allPoints.size() < 2) {
                    throw new DataException("Rotated labels must have more than one point");
                }
                final PointArray points = new PointArray(allPoints.size());
                for (int i = 0; i < allPoints.size(); i++) {
                    transform.projectPoint(allPoints.getPoint(i, xyTemp), xyTemp);
                    points.setX(i, xyTemp[0]);
                    points.setY(i, xyTemp[1]);
                }
                // A two-point path whose ends project to the same pixel has no direction and gets
                // a null item instead of a label.
                boolean filtered = points.size() == 2 && points.getX(0) == points.getX(points.size() - 1)
                        && points.getY(0) == points.getY(points.size() - 1);
                if (filtered) {
                    items.add(null);
                    continue;
                }
                formatter.layoutText(text, swhTemp);
                labels.candidates.add(new RouteSegment(points, (short)swhTemp[0], (short)swhTemp[1], text, style, moveTable));
                final RouteSegment label = (RouteSegment) labels.candidates.peekLast();
                items.add(label);
            }
            // Rewinds the cursor so moveTo can walk the same records again in step with items.
            delegate.reset();
        } else {
            int[] xyTemp = null;
            int[] tileXy = null;
            int[] swhTemp = new int[2];
            final Cursor2 delegate = super.delegate;
            placed = true;
            // Both scratch arrays are reused for every record; tileXy keeps its old contents, so a
            // record that draws no points takes the previous anchor with a size of zero.
            xyTemp = new int[delegate.getOwner().tileSize];
            tileXy = new int[delegate.getOwner().tileSize];
            short type = delegate.getEntry().depth;
            // Depths 1 and 4 take their anchor from processPixels with size 0; other depths derive
            // anchor and size from the drawn geometry.
            boolean needCenter2 = type != 1 && type != 4;
            PointArray allPoints = needCenter2 ? new PointArray() : null;
            labels.prepare();
            final AbstractRenderer source = delegate.getCurrent();
            while (delegate.moveTo(source)) {
                int y2 = 0;
                final String text = formatter.format(source);
                if (text.length() == 0) {
                    items.add(null);
                    continue;
                }
                if (needCenter2) {
                    source.draw(allPoints);
                    if (allPoints.size() == 0) {
                        y2 = 0;
                    } else if (type != 5 && type != 2) {
                        final int pointCount = allPoints.size();
                        // step is always 1 because pointCount equals the point count, so every
                        // point is visited and index equals i.
                        final float step = allPoints.size() / (float) pointCount;
                        int x1 = Integer.MAX_VALUE;
                        int y1 = Integer.MAX_VALUE;
                        int x2 = Integer.MIN_VALUE;
                        int y2Temp = Integer.MIN_VALUE;
                        for (int i = 0; i < pointCount; i++) {
                            final int index = (int) (i * step + 0.01f);
                            final int x = allPoints.getX(index);
                            final int y = allPoints.getY(index);
                            if (x < x1) {
                                x1 = x;
                            }
                            if (x > x2) {
                                x2 = x;
                            }
                            if (y < y1) {
                                y1 = y;
                            }
                            if (y > y2Temp) {
                                y2Temp = y;
                            }
                        }
                        // The full box's centre is kept before clipping, since the anchor is later
                        // averaged from it and the clipped box's centre.
                        final int centerX = (x1 + x2) / 2;
                        final int centerY = (y1 + y2Temp) / 2;
                        if (!labels.disabled) {
                            final int[] bounds = new int[4];
                            transform.applyOffset(bounds);
                            transform.computeBounds(bounds);
                            x1 = Math.max(x1, bounds[0]);
                            y1 = Math.max(y1, bounds[1]);
                            x2 = Math.min(x2, bounds[2]);
                            y2Temp = Math.min(y2Temp, bounds[3]);
                        }
                        final int tempSizeX = x2 - x1;
                        final int tempSizeY = y2Temp - y1;
                        // The size given to the label is the shorter side of the clipped box.
                        y2 = Math.min(tempSizeX, tempSizeY);
                        // Example: points spanning x 0..100 and y 0..40 clipped to x 0..60 give
                        // full centre (50, 20), clipped centre (30, 20), anchor (40, 20) and size
                        // min(60, 40) = 40.
                        tileXy[0] = (centerX + (x1 + x2) / 2) / 2;
                        tileXy[1] = (centerY + (y1 + y2Temp) / 2) / 2;
                    } else {
                        // Middle point, sized by the distance between the end points
                        tileXy[0] = allPoints.getX(allPoints.size() / 2);
                        // Ends (0, 0) and (30, -80) give a size of 80, the larger of the
                        // horizontal and vertical spans.
                        tileXy[1] = allPoints.getY(allPoints.size() / 2);
                        y2 = Math.max(Math.abs(allPoints.getX(0) - allPoints.getX(allPoints.size() - 1)),
                                Math.abs(allPoints.getY(0) - allPoints.getY(allPoints.size() - 1)));
                    }
                } else {
                    source.processPixels(tileXy);
                }
                // Only the anchor is projected; the size was measured on the drawn points before
                // projection.
                transform.projectPoint(tileXy, xyTemp);
                formatter.layoutText(text, swhTemp);
                labels.candidates.add(new WalkingSprite(xyTemp[0], xyTemp[1], (short)swhTemp[0], (short)swhTemp[1], text, style, y2, moveTable));
                final WalkingSprite label = (WalkingSprite) labels.candidates.peekLast();
                items.add(label);
            }
            delegate.reset();
        }
    }

    /**
     * Stops at the next item that is non-null and, once placed, not visible, moving the delegate
     * once per skipped item; one more delegate move lands on the chosen record and fills entry,
     * and false means items or records ran out.
     */
    public boolean moveTo(final AbstractRenderer entry) throws DataException {
        labels.sortLabels();
        index++;
        while (index < items.size) {
            if ((items.items[index] != null)
                    && (!placed || !((PrioritizedItem) items.items[index]).visible)) {
                break;
            }
            index++;
            super.delegate.moveTo(entry);
        }
        if (index >= items.size || !super.delegate.moveTo(entry)) {
            return false;
        }
        return true;
    }

    /**
     * Same scan as moveTo but the delegate is not moved, so afterwards index and cursor position
     * no longer correspond.
     */
    public boolean isReady() {
        labels.sortLabels();
        index++;
        while (index < items.size) {
            if ((items.items[index] != null)
                    && (!placed || !((PrioritizedItem) items.items[index]).visible)) {
                break;
            }
            index++;
        }
        if (index >= items.size) {
            return false;
        }
        return true;
    }

    public void reset() {
        super.reset();
        index = -1;
    }

    /**
     * Returns the item at the current position, so it is valid only after moveTo or isReady
     * returned true; at -1 the array access throws.
     */
    public Record createDataSource() throws DataException {
        return (PrioritizedItem) items.items[index];
    }
    
}
