package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A laid-out page: its elements, its layout of tiles, its options and the cursor over the focusable tiles.
 */

public final class Page implements Listener {
    public final String pageUrl;
    final ObjectList elements;
    public final LineLayout layout;
    public final int pageIndex;
    public final String title;
    public final String subtitle;
    private final int flags;
    final int backgroundColor;
    final boolean circular;
    final ClickableField showElement;
    final ClickableField loadElement;
    public final ClickableField reloadElement;
    final Listener listener;
    Element currentTile;
    int cursorRow;       // position of the current tile
    int cursorCol;   
    public boolean reloadRequested = false;
    private DocScriptObject navigator;
    public DataObject view;
    int offsetX = 0;
    int offsetY = 0;


    public Page(Listener container, int pageIndex, final LineLayout layout, final ObjectList newElements, Object[] opt, boolean circularNav) {
        this.listener = container;
        this.pageIndex = pageIndex;

        this.layout = layout;

        // elements are informed about their page
        showElement = findElement(newElements, "show");
        loadElement = findElement(newElements, "load");
        reloadElement = findElement(newElements, "reloadInvalidated");
        // Every item must be a ClickableField, or the cast throws.
        for (int i = 0; i<newElements.size; ++i)  ((ClickableField)newElements.items[i]).setActionBinding(this);

        // A non-empty last line is closed first, so the loop below reaches all its tiles.
        if (this.layout.getLineLength(this.layout.lineCount-1) > 0) this.layout.closeLine();
        for (int i=0; i<this.layout.lineCount; ++i) {
            int items = this.layout.getLineLength(i);
            for (int j=0; j<items; ++j) {
                Element tile;
                // Only Field tiles get this page as action binding.
                if ((tile=this.layout.getItem(i, j)) instanceof Field) {
                    ((Field)tile).setActionBinding(this);
                }
            }
        }
        this.elements = newElements;

        // opt is positional: 0 url, 1 title, 2 subtitle, 3 flags, 4 background. Missing trailing
        // entries take defaults. A present entry must be a String or Integer of the right kind,
        // and a null at 3 or 4 throws.
        this.pageUrl = optString(opt, 0, "");
        this.title = optString(opt, 1, "");
        this.subtitle = optString(opt, 2, null);
        this.flags = optInt(opt, 3, 0);
        this.backgroundColor = optInt(opt, 4, 0xFFFFFF);
        this.cursorRow = 0;
        // Column -1 makes the first findNextTile start at column 0 of row 0.
        this.cursorCol = -1;
        this.circular = circularNav;
        // Layout events reach event() and repaint the canvas.
        layout.listener = this;
    }

    public static Object[] defaultOptions() {
        // 16777215 equals 0xFFFFFF, matching the constructor default.
        return new Object[] { "", "", null, new Integer(0), new Integer(16777215) };
    }

    /**
     * Copy constructor; shares the elements and layout of the source page, with a new listener.
     */
    public Page(Page src, Listener listener) {
        this.pageUrl = src.pageUrl;
        this.elements = src.elements;
        this.layout = src.layout;
        this.pageIndex = src.pageIndex;
        this.title = src.title;
        this.subtitle = src.subtitle;
        this.flags = src.flags;
        this.backgroundColor = src.backgroundColor;
        this.circular = src.circular;
        this.showElement = src.showElement;
        this.loadElement = src.loadElement;
        this.reloadElement = src.reloadElement;
        // layout.listener is not reassigned here, so it stays with the page that last set it.
        this.listener = listener;
        this.currentTile = src.currentTile;
        this.cursorRow = src.cursorRow;
        this.cursorCol = src.cursorCol;
        this.navigator = src.navigator;
        this.view = src.view;
        this.offsetX = src.offsetX;
        this.offsetY = src.offsetY;
    }

    /**
     * Reloads the page specified by the {@link #pageUrl} url of this object,
     * with the given arguments.
     * 
     * @param params the arguments for the reload request
     */
    public final void reload(PropSet params)
    {
        requestReload(pageUrl, params);
    }

    public final void requestReload(String baseUrl, PropSet params)
    {
        // An empty url shows message 82 and returns without flagging a reload. A null url goes on.
        if ((pageUrl != null) && (pageUrl.equals("")))  {
            String[] msg = new String[] { Messages.getMessage(82) };
            Gui.getInstance().showInfoDialog(0, msg, 0);
            return;
        }
        reloadRequested = true;
        // The connection gets pageUrl while the event carries baseUrl and params.
        Environment.instance.connection.removeRequest(this.pageUrl);
        this.listener.event("page reload request event", this, baseUrl, params);
    }


    private static String optString(Object[] args, int index, String dflt) {
        return args.length > index ? (String)args[index] : dflt;
    }
    
    
    private static int optInt(Object[] args, int index, int dflt) {
        return args.length > index ? ((Integer)args[index]).intValue() : dflt;
    }

    private static ClickableField findElement(final ObjectList elements, final String name) {
        for (int i=0; i<elements.size; ++i) {
            ClickableField elem = (ClickableField)elements.items[i];
            if (name.equals(elem.getName())) return elem;
        }
        return null;
    }



    /**
     * Pick the Widget that occupies tile(i,j), if it can take the focus.
     */
    final boolean selectTile(int i, int j) {
        // A tile that cannot take focus leaves the selection and cursor unchanged.
        if (layout.getItem(i, j).isFocused()) {
            if (currentTile != null) currentTile.setSelected(false);
            currentTile = layout.getItem(i, j);
            currentTile.setSelected(true);
            cursorRow = i;
            cursorCol = j;
            return true;
        }
        return false;
    }


    /**
     * Finds the next tile to move the cursor to.
     * 
     * @return an array of length 2, where item 0 is the beginning coordinate, and item 1 is the
     *         ending coordinate, for the line height that contains the stop.
     */
    public final int[] findNextTile(int wordCount, int endPos, int startPos) {

        // The search resumes after the cursor. It returns the row span of the first focusable
        // tile. With no such tile before passing startPos+wordCount, it returns that row's end to
        // scroll instead.
        boolean wrapped = false;
        for (;;) {
        // traverse from next tile on same row possibly wrapping to next row

            final int dx = startPos+wordCount;
            final int rows = layout.lineCount;
            int curEndPos = 0;
            // curEndPos sums row heights up to and including row i. With heights 10, 20 and
            // cursorRow 1, row 1 spans 10..30.
            for (int i=0; i<cursorRow; ++i) {
                curEndPos += layout.lineHeights[i];
            }
            for (int i=cursorRow; i<rows; ++i) {
                curEndPos += layout.lineHeights[i];
                final int k = layout.getLineLength(i);
                for (int j = (i==cursorRow ? cursorCol+1 : 0); j<k; ++j) {
                    final int pageStartPos = curEndPos-layout.lineHeights[i];
                    if (selectTile(i,j)) return new int[] { pageStartPos, curEndPos };
                }
                if (curEndPos > dx) {
                    return new int[] { curEndPos, curEndPos }; // return to scrolling
                }
            }

            // When circular, the search restarts once from the top after reaching the end.
            if (circular && !wrapped) {
                wrapped = true;
                cursorRow = 0;
                cursorCol = -1;
                endPos = 0;
                wordCount = 0;
                continue; // scroll to beginning of page
            }
            return new int[] { endPos, endPos };
        }

    }


    public final int countTiles() {
        // -1 marks an uncomputed total. The sum of line heights is cached on the layout, which
        // copies share.
        if (layout.cachedSize == -1) {
            LineLayout l = layout;
            layout.cachedSize = 0;
            for (int i=0; i<l.lineCount; ++i)  layout.cachedSize += l.lineHeights[i];
        }
        return layout.cachedSize;
    }
    
    
    public static String resolveUrl(String currentUrl, String relativeUrl) {
        // Absolute when "://" appears after the first character, or with an "i:" prefix.
        if (
                (relativeUrl.indexOf("://") > 0) || relativeUrl.startsWith("i:")
        ) {
            return relativeUrl;
        }
        
        if (relativeUrl.startsWith("/")) {
            int domainEndIdx = currentUrl.indexOf('/', currentUrl.indexOf("://") + 3);
            // the url may have no path after the host
            if (domainEndIdx == -1) domainEndIdx = currentUrl.length();
            String urlDomain = currentUrl.substring(0, domainEndIdx);
            return urlDomain + relativeUrl;
        } else {
            int urlDirPathEndIdx = currentUrl.lastIndexOf('/');
            return currentUrl.substring(0, urlDirPathEndIdx + 1) + relativeUrl;
        }
    }
    

    public static String baseUrl(String url) {
        int idx;
        // Keeps the trailing slash; "" when the url has none.
        if ((idx=url.lastIndexOf('/')) != -1) {
            return url.substring(0, idx+1);
        }
        return "";
    }

    /**
     * Runs the page's "load" handler; PageView calls it on the first paint.
     */
    public final void onStart() {
        if (loadElement != null) {
            loadElement.handleAction(null);
        }
    }

    /**
     * Draws the background and the lines that fall in the view, scrolled up by scrollOffset.
     */
    public final void paint(Graphics g, int scrollOffset, int width, int height) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        int top = -scrollOffset;
        for (int i = 0; i < layout.lineCount && top < height; ++i) {
            final int lineHeight = layout.lineHeights[i];
            if (top + lineHeight > 0) {
                for (int j = 0, n = layout.getLineLength(i); j < n; ++j) {
                    final Element tile = layout.getItem(i, j);
                    if (tile != Element.EMPTY && !tile.isDisposed()) {
                        tile.paint(g, tile.getIndex(), top);
                    }
                }
            }
            top += lineHeight;
        }
    }

    /**
     * A press or release at (x, y) in page coordinates selects the focusable tile there; a release
     * also activates it. Returns true if a tile was activated (a menu closes then, not on the press).
     */
    public final boolean handleEvent(int x, int y, boolean release) {
        int top = 0;
        for (int i = 0; i < layout.lineCount; ++i) {
            final int lineHeight = layout.lineHeights[i];
            if (y >= top && y < top + lineHeight) {
                for (int j = 0, n = layout.getLineLength(i); j < n; ++j) {
                    final Element tile = layout.getItem(i, j);
                    if (x >= tile.getIndex() && x < tile.getIndex() + tile.getWidth() && selectTile(i, j)) {
                        if (release) {
                            tile.onUpdate();
                        }
                        Gui.getCanvas().repaint();
                        return release;
                    }
                }
                return false;
            }
            top += lineHeight;
        }
        return false;
    }

    public final DataObject getView() {
        // Created on first call and reused afterwards.
        if (navigator == null) navigator = new DocScriptObject(this);
        return navigator;
    }

    public final void event(Object src, Object data, Object type, Object params) {
        Gui.getCanvas().repaint();
    }
    public final void error(Object src, Object data, Object type, String event) { }
}
