/*
 * Collects label candidates, sorts them and lays them out inside a viewport, keeping a second list
 * of the labels already placed. prepare empties both lists only after a finished layout, so
 * candidates added while a layout is pending pile up until the next sortLabels pass. sortLabels
 * lets each candidate apply this placer, sorts them, and then hands each candidate that is not
 * suppressed to its own handleEvent in sorted order. The remaining methods share the two lists and
 * the viewport bounds: they test overlaps against placed labels, hide duplicate texts and swap
 * entries.
 */
package unnamed;

public final class LabelPlacer {
    ObjectList candidates = new ObjectList();
    ObjectList labels = new ObjectList();
    /**
     * True while candidates have not been laid out. sortLabels clears it and prepare sets it
     * again.
     */
    private boolean needsLayout = true;
    /**
     * Viewport edges, read by isOutside and hideDuplicates.
     */
    int vx1;
    int vy1;
    int vx2;
    int vy2;
    boolean disabled = true;
    /**
     * Number of candidates at the last sort.
     */
    int labelCount = 0;
    /**
     * Passed on to each candidate's handleEvent.
     */
    int padding = 5;

    /**
     * Resets only after a finished layout. While a layout is pending it does nothing, so
     * candidates already queued are kept.
     */
    final void prepare() {
    if (!this.needsLayout) {
        this.candidates.clear();
        this.labels.clear();
        this.needsLayout = true;
    }
    }

    final void sortLabels() {
    if (!this.needsLayout) {
        return;
    }
    // The placed labels are rebuilt from scratch on every pass.
    this.labels.clear();
    if (this.candidates.size == 0) {
        this.needsLayout = false;
        return;
    }
    for (int i = 0; i < this.candidates.size; ++i) {
        ((PrioritizedItem)this.candidates.items[i]).apply(this);
    }
    // Only the first size slots are copied out, sorted and written back, so any spare capacity of
    // the list array is left untouched.
    PrioritizedItem[] arrhandler = new PrioritizedItem[this.candidates.size];
    System.arraycopy(this.candidates.items, 0, arrhandler, 0, this.candidates.size);
    this.labelCount = this.candidates.size;
    int n = this.candidates.size;
    boolean bl = n > 1;
    // heap sort of the candidates
    if (bl) {
        // n2 is the last index still inside the heap. The build step sifts down from n/2 - 1 to 0,
        // so for n = 5 the nodes 1 and 0 are sifted.
        int n2 = n - 1;
        int n3 = n / 2;
        do {
        --n3;
        int n4 = n3;
        int n5;
        do {
            n5 = n4;
            // These are the children of n4 in the array heap: for n4 = 1 they are 3 and 4.
            int n6 = (n4 << 1) + 1;
            int n7 = (n4 << 1) + 2;
            // The heap is a max-heap under indexOf. The final order is therefore ascending: an item
            // whose indexOf against another is positive ends up after it.
            if (n6 <= n2 && arrhandler[n6].indexOf(arrhandler[n5]) > 0) {
            n4 = n6;
            }
            if (n7 <= n2 && arrhandler[n7].indexOf(arrhandler[n4]) > 0) {
            n4 = n7;
            }
            // continue jumps to the while test, which ends the sift because n4 equals n5.
            if (n4 == n5) continue;
            PrioritizedItem handler = arrhandler[n4];
            arrhandler[n4] = arrhandler[n5];
            arrhandler[n5] = handler;
        } while (n4 != n5);
        } while (n3 > 0);
        int n8 = n;
        // Each step shrinks the heap by one, swaps the root into the freed slot and sifts the new
        // root down. For n = 5 the first step swaps slots 0 and 4 and sifts within 0..3.
        while (n2 > 0) {
        --n2;
        --n8;
        int n9 = n8;
        PrioritizedItem handler = arrhandler[n9];
        arrhandler[n9] = arrhandler[0];
        arrhandler[0] = handler;
        int n10 = 0;
        int n11;
        do {
            n11 = n10;
            int n12 = (n10 << 1) + 1;
            int n13 = (n10 << 1) + 2;
            if (n12 <= n2 && arrhandler[n12].indexOf(arrhandler[n11]) > 0) {
            n10 = n12;
            }
            if (n13 <= n2 && arrhandler[n13].indexOf(arrhandler[n10]) > 0) {
            n10 = n13;
            }
            if (n10 == n11) continue;
            PrioritizedItem handler2 = arrhandler[n10];
            arrhandler[n10] = arrhandler[n11];
            arrhandler[n11] = handler2;
        } while (n10 != n11);
        }
    }
    System.arraycopy(arrhandler, 0, this.candidates.items, 0, this.candidates.size);
    // Candidates run in sorted order and receive their sorted index. Candidates marked suppressed,
    // for example by hideDuplicates from an earlier index, are skipped.
    for (int i = 0; i < n; ++i) {
        PrioritizedItem priority = (PrioritizedItem)this.candidates.items[i];
        if (!priority.suppressed) {
        priority.handleEvent(i, this, this.padding);
        }
    }
    // A final pass sets visible on every candidate whose placed flag is still false.
    for (int i = 0; i < this.candidates.size; ++i) {
        PrioritizedItem priority = (PrioritizedItem)this.candidates.items[i];
        if (priority.placed) continue;
        ((Record)priority).visible = true;
    }
    this.needsLayout = false;
    }

    /**
     * (x2, y2) to (width, height) is a label's line. Each label is padded by half its y plus 1.
     * With mode 1, both ends are pulled in by that padding. The mode is also the number
     * of pieces compared, so a mode of 0 never overlaps.
     */
    static boolean overlaps(PrioritizedItem priority, PrioritizedItem priority2) {
    int n = ((Record)priority).y / 2 + 1;
    int n2 = ((Record)priority2).y / 2 + 1;
    int n3 = priority.mode == 1 ? n : 0;
    int n4 = priority2.mode == 1 ? n2 : 0;
    int n5 = priority.x2 + n3;
    int n6 = priority.y2;
    int n7 = priority.width - n3;
    int n8 = priority.height;
    byte segments = priority.mode;
    int n9 = priority2.x2 + n4;
    int n10 = priority2.y2;
    int n11 = priority2.width - n4;
    int n12 = priority2.height;
    byte segments2 = priority2.mode;
    // This is a quick reject on the bounding boxes of the whole lines, each grown by its padding.
    // Example: y = 10 gives padding 6, so a mode 2 line from (0, 0) to (100, 0) has the box
    // -6..106 by -6..6.
    if (Geometry.rectsIntersect(Math.min(n5, n7) - n, Math.min(n6, n8) - n, Math.max(n5, n7) + n, Math.max(n6, n8) + n, Math.min(n9, n11) - n2, Math.min(n10, n12) - n2, Math.max(n9, n11) + n2, Math.max(n10, n12) + n2)) {
        // compare the single pieces of both labels
        int dx = n7 - n5;
        int dy = n8 - n6;
        int dx2 = n11 - n9;
        int dy2 = n12 - n10;
        for (int i = 0; i < segments; ++i) {
        // Piece i starts i/segments of the way along and is dx/segments long, using integer
        // division. With dx = 100 and 3 pieces, the pieces are 0..33, 33..66 and 66..99.
        int n13 = n5 + dx * i / segments;
        int n14 = n6 + dy * i / segments;
        int n15 = n13 + dx / segments;
        int n16 = n14 + dy / segments;
        for (int j = 0; j < segments2; ++j) {
            int n17 = n9 + dx2 * j / segments2;
            int n18 = n10 + dy2 * j / segments2;
            int n19 = n17 + dx2 / segments2;
            int n20 = n18 + dy2 / segments2;
            if (Geometry.rectsIntersect(Math.min(n13, n15) - n, Math.min(n14, n16) - n, Math.max(n13, n15) + n, Math.max(n14, n16) + n, Math.min(n17, n19) - n2, Math.min(n18, n20) - n2, Math.max(n17, n19) + n2, Math.max(n18, n20) + n2)) {
                return true;
            }
        }
        }
    }
    return false;
    }

    /**
     * Stops at the first placed label that overlaps. With no placed labels it returns false.
     */
    final boolean collidesWithPlaced(PrioritizedItem priority) {
    for (int i = 0; i < this.labels.size; ++i) {
        PrioritizedItem priority2 = (PrioritizedItem)this.labels.items[i];
        if (!LabelPlacer.overlaps(priority, priority2)) continue;
        return true;
    }
    return false;
    }

    /**
     * Adds the candidate to the list that collidesWithPlaced tests against. No overlap check is
     * made here.
     */
    final void placeLabel(PrioritizedItem priority) {
    priority.placed = true;
    this.labels.add(priority);
    }

    /**
     * A later candidate whose label equals string is suppressed when the smaller of the two min
     * distances reaches the larger viewport side. Otherwise it is suppressed only when its box
     * meets this label's box grown by that distance.
     */
    final void hideDuplicates(int n, String string) {
    PrioritizedItem priority = (PrioritizedItem)this.candidates.items[n];
    // n2 is the larger viewport side.
    int n2 = Math.max(this.vx2 - this.vx1, this.vy2 - this.vy1);
    for (int i = n + 1; i < this.candidates.size; ++i) {
        PrioritizedItem priority2 = (PrioritizedItem)this.candidates.items[i];
        if (!priority2.label.equals(string)) continue;
        // a later label with the same text stays only if it is far enough away
        boolean bl = false;
        int n3 = Math.min(priority.handler.getMaxSteps(), priority2.handler.getMaxSteps());
        if (!(n3 >= n2)) {
        // This label's box runs in x from x2 to width, and in y from the smaller end minus half
        // its y to the larger end plus half its y, all grown by n3. The other label's box is not
        // grown. Example: n3 = 20, x2 = 10, width = 60, y2 = height = 100 and y = 10 give -10..80
        // by 75..125.
        boolean bl2 = !Geometry.rectsIntersect(priority.x2 - n3, Math.min(priority.y2, priority.height) - ((Record)priority).y / 2 - n3, priority.width + n3, Math.max(priority.y2, priority.height) + ((Record)priority).y / 2 + n3, priority2.x2, Math.min(priority2.y2, priority2.height) - ((Record)priority2).y / 2, priority2.width, Math.max(priority2.y2, priority2.height) + ((Record)priority2).y / 2);
        bl = bl2;
        }
        if (bl) continue;
        priority2.suppressed = true;
    }
    }

    /**
     * Points on an edge count as outside: with vx1 = 0 and vx2 = 100, x = 0 is outside and x = 1
     * is inside.
     */
    final boolean isOutside(int n, int n2) {
    return n <= this.vx1 || n >= this.vx2 || n2 <= this.vy1 || n2 >= this.vy2;
    }

    /**
     * Moves priority to slot n of candidates and puts priority2 into the slot priority left, so if
     * priority2 sat at n the two are exchanged. With bl set, priority2 also takes priority's place
     * in labels. Placed flags are left unchanged, and an Error is thrown when priority is missing
     * from a searched list.
     */
    final void swapLabel(PrioritizedItem priority, PrioritizedItem priority2, int n, boolean bl) {
    int n2;
    int n3 = -1;
    int n4 = this.candidates.size;
    n2 = 0;
    while (n2 < n4) {
        if (this.candidates.items[n2] == priority) {
        n3 = n2;
        break;
        }
        ++n2;
    }
    if (n3 == -1) {
        throw new Error("Internal Error: Label not found in labels list.");
    }
    this.candidates.items[n3] = priority2;
    this.candidates.items[n] = priority;
    if (!(bl)) {
        return;
    }
    n3 = -1;
    n4 = this.labels.size;
    n2 = 0;
    while (n2 < n4) {
        if (this.labels.items[n2] == priority) {
        n3 = n2;
        break;
        }
        ++n2;
    }
    if (n3 == -1) {
        throw new Error("Internal Error: Label not found in placed labels list.");
    }
    this.labels.items[n3] = priority2;
    }
}
