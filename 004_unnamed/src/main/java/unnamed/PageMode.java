/*
 * Menu screen that shows a PageView and feeds it key, pointer and loader events. Up and down
 * presses scroll between elements, and pointer coordinates are made relative to the view. Loader
 * events are matched by comparing String references with ==, so senders must pass these same
 * literal tags. A completed load, whether first load or reload, replaces the view's page and
 * repaints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Handles idoc page viewing.
 */
public final class PageMode extends MenuScreen {

    private final PageLoader loader;
    private final SessionTracker session;
    private final PageView pageView;
    private final boolean menuEnabled;

    public PageMode(final Environment environment, final Page page,
            final boolean menuEnabled) {
        super(environment, Gui.getInstance().getTitleBar());
        this.menuEnabled = menuEnabled;
        loader = environment.connection;
        session = environment.session;
        // The view gets the full canvas width and the canvas height minus the view's zIndex; a
        // null page stays null.
        pageView = new PageView(page == null ? null : new Page(page, this),
                Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight() - view.zIndex);
    }

    public PageMode(final Environment environment, final String url) {
        this(environment, null, true);
        // Starts with an empty view; the loaded page arrives later through handleEvent under the
        // page mode load tag.
        environment.connection.loadDocument(url, this,
                "page mode page load event", Gui.getCanvas().getWidth(), (byte)1, environment.session.sessionId);
    }

    public void onKeyEvent(final String name, final int keyCode, final int gameAction) {
        // Only press events scroll; other key event names are ignored.
        if (name == "key pressed event") {
            if (gameAction == Canvas.UP) {
                pageView.scrollToPrevious();
            }
            if (gameAction == Canvas.DOWN) {
                pageView.scrollToNext();
            }
        }
    }

    public PageView getSelection() {
        return pageView;
    }

    protected void onLeftTap() {
        Gui.getInstance().popHandler();
    }

    protected void onMiddleTap() {
        pageView.clearSelection();
    }

    protected void toggleMenu() {
        if (menuEnabled) {
            super.toggleMenu();
        }
    }

    protected int getTitleId() {
        return menuEnabled? super.getTitleId() : 39;
    }

    protected String getPageName() {
        return Messages.getMessage(16);
    }

    protected void paintContent(final Graphics graphics, final int width, final int height) {
        // Sizing on every paint lets PageView.setSize notice a new width or height and request a
        // reload, which comes back here as a reload request event.
        pageView.setSize(width, height);
        pageView.paint(graphics);
    }

    public void onPointerEvent(final String name, final int x, final int y) {
        final int paneX = x - pageView.x;
        final int paneY = y - pageView.y;
        pageView.handleEvent(Gui.pointerEventType(name), paneX, paneY);
    }


    protected boolean handleEvent(final Object type, final Object sender, final Object data, final Object longData) {
        // The request carries the URL in data and the parameters in longData, and is reissued
        // under the reload tag so its result is told apart from the first load.
        if (type == "page reload request event") {
            final String url = data.toString();
            final PropSet params = (PropSet)longData;
            loader.loadDocumentWithParams(url, params, this,
                    "com.mivalor.idoc.Page reload event", Gui.getCanvas().getWidth(), (byte)3, session.sessionId);
            return true;
        } else {
            if ((type == PageLoader.idocEvent)
                    && (sender == "page mode page load event")) {
                final Page page = (Page)longData;
                pageView.setPage(page);
                Gui.getCanvas().repaint();
                return true;
            }
            if ((type == PageLoader.idocEvent)
                    && (sender == "com.mivalor.idoc.Page reload event")) {
                final Page page = (Page)longData;
                pageView.setPage(page);
                Gui.getCanvas().repaint();
                return true;
            }
            // Returns false for any event it does not recognise.
            return false;
        }
    }

    public void release() {
    }

    public void clearState() {
        pageView.clearLinkFocus();
    }

    public String toString() {
        return "Page mode";
    }
}
