package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A CanvasElement to handle idoc content. PageView handles selection, loading,
 * and activation of idoc content.
 */
public final class PageView extends CanvasElement {

    /**
     * Horizontal offsets of the arrow outline.
     */
    private static final int[] ARROW_X = new int[] {0, 4, 2, 2, -2, -2, -4, 0};
    /**
     * Vertical offsets of the arrow outline, for an up arrow.
     */
    private static final int[] ARROW_Y = new int[] {0, 4, 4, 11, 11, 4, 4, 0};
    private final ScrollController scrollState;
    private Page page;
    /**
     * Whether the page's start handler has run since the page was set.
     */
    private boolean pageStarted = false;
    /**
     * The y coordinate of the last pointer press, or -1 before any press.
     */
    private int pressY = -1;
    /**
     * A flag used to detect dragging.
     */
    private boolean dragged = false;
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Constructor.
     * @param page the content to display
     */
    public PageView(final Page page, final int width, final int height) {
        super(Gui.getCanvas());
        // Created before setPage, which hands the page to the scroll controller.
        scrollState = new ScrollController(this, page);
        // Width is stored through setAngle and height through setZIndex; getAngle() and zIndex are
        // read back as the view size.
        setAngle(width);
        setZIndex(height);
        setPage(page);
    }

    public synchronized void sendEvent(final PropSet params) {
        if (page == null) {
            return;
        }
        page.reload(params);
    }

    /**
     * Whether the page is currently being loaded.
     * @return true if a page load request has been made
     */
    public synchronized boolean isPageLoaded() {
        if (page == null) {
            return false;
        } else {
            return page.reloadRequested;
        }
    }

    /**
     * Renders the page without drawing scroll arrows.
     * @param graphics the Graphics object to draw on
     * @param quick if set to false, another repaint is requested because
     *      scrolling is still in progress.
     */
    private synchronized void paintPage(final Graphics graphics,
            final boolean quick) {
        final int[] oldClip = Gui.saveClip(graphics);
        // Drawing is clipped to the view, and the caller's clip is restored afterwards.
        graphics.setClip(0, 0, getAngle(), zIndex);
        if (page != null) {
            page.paint(graphics, scrollState.anchorOffset, getAngle(), zIndex);
        }
        // While scrolling is still animating, another frame is requested so the motion continues.
        if (!quick) {
            canvas.repaint();
        }
        Gui.restoreClip(graphics, oldClip);
    }

    public synchronized void paint(final Graphics graphics) {
        // The background is white while a reload is pending or there is no page.
        if (isPageLoaded() || (page == null)) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getAngle(), zIndex);
        }
        if (page == null) {
            return;
        }
        // onStart runs once per page, on the first paint after setPage.
        if (!pageStarted) {
            pageStarted = true;
            page.onStart();
        }
        // scrollQuick is true if the anchor offset has reached the scroll
        // offset, so scrolling isn't in progress.
        boolean scrollQuick;
        final ScrollController scroll = scrollState;
        if (scroll.anchorOffset == scroll.scrollOffset) {
            scrollQuick = true;
        } else {
            final int diff = scroll.scrollOffset - scroll.anchorOffset;
            // The anchor moves at most 5 px per paint toward the scroll offset. Going from 0 to 12
            // takes three paints: 5, 10, 12.
            if (Math.abs(diff) < 5) {
                scroll.anchorOffset += diff;
            } else {
                final int delta = diff < 0 ? -5 : 5;
                scroll.anchorOffset += delta;
            }
            scrollQuick = (scroll.anchorOffset == scroll.scrollOffset);
        }
        paintPage(graphics, scrollQuick);
        final int scrollY = scrollState.anchorOffset;
        final int height = zIndex;
        final Graphics g = graphics;
        final PageView pane = this;
        // Arrows sit 6 px in from the right edge: the outline reaches 4 px either side of its
        // centre, plus a 2 px margin.
        final int x = getAngle() - 4 - 2;
        // The up arrow shows when the view is scrolled away from the top.
        if (scrollY > 0) {
            g.setColor(0x444444);
            drawArrow(g, x, 3, true);
        }
        // The down arrow shows while scrollY plus the view height is still below
        // page.countTiles().
        if (scrollY + height < pane.page.countTiles()) {
            g.setColor(0x444444);
            drawArrow(g, x, height - 3, false);
        }
    }

    private static void drawArrow(final Graphics g, final int centerX,
            final int destY, final boolean up) {
        // A factor of -1 mirrors the outline, so the down arrow's tip is at destY and its body
        // lies above it.
        final int mult = up ? 1 : -1;
        final int sizeX = ARROW_X.length;
        for (int i = 0; i < sizeX - 1; i++) {
            g.drawLine(centerX + ARROW_X[i],
                    destY + (ARROW_Y[i] * mult),
                    centerX + ARROW_X[i + 1],
                    destY + (ARROW_Y[i + 1] * mult));
        }
    }

    public void setSize(final int width, final int height) {
        // No resize happens while a form is shown or a reload is pending, so a pending reload is
        // not requested again.
        if (Gui.getInstance().isFormShown()) {
            return;
        }
        if (isPageLoaded()) {
            return;
        }
        // The width counts as unchanged only if the page's pageIndex matches it too.
        final boolean widthSame = getAngle() == width && (page == null || page.pageIndex == width);
        final boolean heightSame = zIndex == height;
        if (widthSame && heightSame) {
            return;
        }
        setAngle(width);
        setZIndex(height);
        if (page == null) {
            return;
        }
        // Without a URL, only the size is updated.
        if ((page.pageUrl == null) || page.pageUrl.equals("")) {
            return;
        }
        // Set before the event so that isPageLoaded turns true and later setSize calls return
        // early. PageMode answers the event by reloading the URL.
        page.reloadRequested = true;
        page.listener.event("page reload request event",
                page, page.pageUrl, new PropSet());
    }

    /**
     * Sets the page displayed by this PageView.
     * @param page the new Page object to render
     */
    public synchronized void setPage(final Page page) {
        // Clearing pageStarted makes the new page's onStart run on the next paint.
        this.page = page;
        pageStarted = false;
        scrollState.setDocument(page);
        lastX = -1;
        lastY = -1;
    }

    /**
     * Sets the visibility of the PageView.
     * @param visible the new visibility state
     */
    public void setVisible(final boolean visible) {
        if (visible == isVisible()) {
            return;
        }
        super.setVisible(visible);
    }

    /**
     * Gets the page managed by this PageView.
     * @return a Page object drawn by this PageView
     */
    public Page getPage() {
        return page;
    }

    /**
     * Scroll to the previous element.
     */
    public void scrollToPrevious() {
        scrollState.scrollToCursor(false);
    }

    /**
     * Scroll to the next element.
     */
    public void scrollToNext() {
        scrollState.scrollToCursor(true);
    }

    /**
     * Handles a pointer event and scrolls the view.
     * @param type 0 for a press, 1 for a release, 2 for a drag
     * @param x the x coordinate relative to this view
     * @param y the y coordinate relative to this view
     * @return true if an element was handled, false otherwise
     */
    public synchronized boolean handleEvent(final int type, final int x, final int y) {
        // A press falls through to record lastX and lastY, so the first drag measures from the
        // press point.
        switch (type) {
        case 0:
            pressY = y;
            dragged = false;
            break;
        case 2:
            final int dragDiff = y - lastY;
            // Sticky: once the pointer has moved more than 50 px from the press, the gesture stays
            // a drag until the next press.
            dragged = dragged || (Math.abs(y - pressY) > 50);
            final ScrollController scroll = scrollState;
            // Content scrolls against the pointer; dragging down 10 px scrolls by -10.
            scroll.scroll(-dragDiff);
            canvas.repaint();
            lastX = x;
            lastY = y;
            return false;
        case 1:
            break;
        default:
            return false;
        }
        lastX = x;
        lastY = y;
        // Only a press or a release without a drag reaches the page. Its y is shifted by the
        // scroll anchor into page coordinates, and the last argument is true for a release.
        if (!dragged && page != null) {
            final boolean result = page.handleEvent(lastX, lastY + scrollState.anchorOffset,
                    type == 1);
            if (result) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clearSelection() {
        if (page == null) {
            return false;
        }
        if (page.currentTile == null) {
            return false;
        }
        page.currentTile.onUpdate();
        return true;
    }

    /**
     * Returns true if an element of the page is focused.
     * @return true if a cursor key handler is active
     */
    public synchronized boolean hasSelection() {
        if ((page == null) || (page.currentTile == null)) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized void clearLinkFocus() {
        if ((page == null) || (page.showElement == null)) {
            return;
        }
        page.showElement.handleAction(null);
    }

}
