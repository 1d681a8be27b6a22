/*
 * Places a label-like item by trying the candidate offsets of a MoveTable in ranked order, until
 * one lies inside the LabelPlacer's view and clears already placed items. Above level 4, when the
 * only obstacle is one movable item, it may displace that item by placing it elsewhere, and
 * restores that item's geometry if this fails. On success the item is registered with the placer
 * and its anchor is set; on failure it returns to its origin.
 */
package unnamed;

public final class WalkingSprite extends PrioritizedItem{
    private final int originX;
    private final int originY;
 
    public WalkingSprite(int posX, int posY, short itemWidth, short itemHeight, String labelText, short flags, int priority, MoveTable moveOffsetTable ){
        // Here x and y hold the item's width and height, while x2/y2 hold its position, width
        // holds the right edge, and height repeats the vertical position.
        this.x = itemWidth;
        this.y = itemHeight;
        label = labelText;
        this.flags = flags;
        handler = moveOffsetTable;
        layer = priority; 
        
        originX = posX;
        // The origin is raised by half the height, so y2 refers to the item's vertical centre, as
        // the bounds check below assumes.
        originY = posY - itemHeight/2;
        x2 = originX;
        y2 = originY;
        this.width = x2 + itemWidth;
        this.height = y2;
    }

    public final void apply(LabelPlacer array) {
    }

    public final boolean handleEvent(int indentPlaceOnScreen, LabelPlacer array, int level) {
        this.visible = true;
        boolean fits = false;
        PrioritizedItem collidingLbl = null;
        int swapIndex = -1;
        byte[] indices = handler.rowIndices;
        byte[] colIndices = handler.colIndices;
        byte[] xDiffs = handler.rowDeltas;
        byte[] yDiffs = handler.colDeltas;
        
        // Swap candidates are searched only above level 4; the recursive call uses level -1 and
        // never searches, so displacement goes only one item deep.
        boolean checkLabels = level > 4;
        boolean screenCheck = !array.disabled;
        for (int i = 0; i < indices.length; ++i) {
            // In integer arithmetic, with width 40 and row weight -4, x2 is originX - 40; a weight
            // of -2 gives originX - 20, and 0 keeps the origin.
            x2 = originX + x * handler.rowWeights[indices[i]]/ 4 + xDiffs[i];
            y2 = originY + y * handler.colWeights[colIndices[i]] / 4 + yDiffs[i];
            width = x2 + x;
            height = y2;
            
            if (!screenCheck || (x2 > array.vx1 && width < array.vx2 && y2-y/2 > array.vy1 && y2+y/2 < array.vy2)) {
                if (checkLabels) {
                    collidingLbl = findSwapCandidate(array);
                    if (collidingLbl == null) {
                        fits = true;
                        break;
                    }
                    // The first displaceable obstacle fixes swapIndex; later positions use only
                    // the plain collision test.
                    if (collidingLbl != this) {
                        // remember the position at which the other label could be displaced
                        checkLabels = false;
                        swapIndex = i;
                    } else {
                        collidingLbl = null;
                    }
                } else if (!array.collidesWithPlaced(this)) {
                    fits = true;
                    break;
                }
            }
            // After the last candidate fails inside the view, i becomes -1, so the loop's
            // increment restarts at 0 for one second pass that ignores the view bounds.
            if (screenCheck && i == indices.length-1) {
                // last try: go through all positions again without the screen check
                screenCheck = false;
                i = -1;
            }
        }
        
        boolean placed = false;
        if (!fits && collidingLbl != null) {
            // try to displace the colliding label
            array.swapLabel(collidingLbl, this, indentPlaceOnScreen, true);
            collidingLbl.dirty = false; 
            dirty=true;
            
            // store original values
            int ox = collidingLbl.x2;
            int ow = collidingLbl.width;
            int oy = collidingLbl.y2;
            int oh = collidingLbl.height;
            int ax = collidingLbl.anchorX;
            int ay = collidingLbl.anchorY;
            short ostyle = collidingLbl.style;
            
            this.x2 = originX + x * handler.rowWeights[indices[swapIndex]]/ 4 + xDiffs[swapIndex];
            this.y2 = originY + y * handler.colWeights[colIndices[swapIndex]] / 4 + yDiffs[swapIndex];
            this.width = x2 + x;
            this.height = y2;
            // The displaced item is tried at its own positions with level -1, so it checks plain
            // collisions only.
            placed = collidingLbl.handleEvent(indentPlaceOnScreen, array, -1);
            fits = placed;
            
            // restore the other label if it could not be placed elsewhere
            if (!placed) {
                collidingLbl.x2 = ox;
                collidingLbl.width = ow;
                collidingLbl.y2 = oy;
                collidingLbl.height = oh;
                collidingLbl.anchorX = ax;
                collidingLbl.anchorY = ay;
                collidingLbl.style = ostyle;
                collidingLbl.visible = false;
                collidingLbl.dirty = true;
            }
            array.swapLabel(this, collidingLbl, indentPlaceOnScreen, !placed);
        }

        if (!fits) {
            // reset to the original position
            x2 = originX; y2 = originY;
            width = x2+x; height = y2;
            
            return false;
        }
        this.visible = false;
        array.hideDuplicates(indentPlaceOnScreen, label);
        // only place the label if it wasn't already placed through swap
        if (!placed) { array.placeLabel(this);}
        // The anchor is the left edge at the item's vertical centre.
        this.anchorX = x2;
        this.anchorY = y2+y/2;
        this.style = 0; 
        return true;
    }

    /**
     * Returns the only placed item this one overlaps, null if it overlaps none,
     * or this item itself if it overlaps several or one that cannot be moved.
     */
    private PrioritizedItem findSwapCandidate(LabelPlacer placer) {
        PrioritizedItem found = null;
        // A second overlap ends the scan at once and returns this item.
        for (int i = 0; i < placer.labels.size; i++) {
            PrioritizedItem other = (PrioritizedItem) placer.labels.items[i];
            if (LabelPlacer.overlaps(this, other)) {
                if (found != null) {
                    return this;
                }
                found = other;
            }
        }
        return found != null && !found.isFocusable() ? this : found;
    }
    
    public final boolean isFocusable() {
        // An item whose table has a single position cannot move, so findSwapCandidate never picks
        // it for displacement.
        return handler.rowIndices.length > 1;
    }
}
