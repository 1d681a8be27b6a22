package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for clients that have a StatusBar and a left (middle/right) menu.
 */
public abstract class MenuScreen implements Listener, ViewHandler {
	protected final Environment session;
	protected final StatusBar view;
	private final PageView defaultMenu;
	private final Page signedOutMenu;
	private final Page signedInMenu;
	private PageView activeMenu = null;
	private Listener menuReceiver = null;
	private boolean keyDown = false;

	private int lastPointerX = -1;
	private int dragThreshold = 100;
	private boolean dragged = false;

	public MenuScreen(Environment session, StatusBar view) {
		this.session = session;
		this.view = view;
		signedOutMenu = createMenu(false);
		signedInMenu = createMenu(true);
		// The default menu starts hidden with the signed-out page; toggleMenu switches pages and
		// lays it out again on each show.
		defaultMenu = new PageView(null, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight());
		defaultMenu.setPage(signedOutMenu);
		defaultMenu.setVisible(false);
		layoutMenu(defaultMenu, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight()-view.zIndex);
	}

	public void notifyChanged() {
		// no-op by default
	}

	/**
	 * Display the given menu near the given coordinates.
	 * @param menu the menu to display
	 * @param x the requested top left x-coordinate of the menu
	 * @param y the requested top left y-coordinate of the menu
	 * @param receiver receives the reply result when a menu item is chosen
	 */
	public void drawItem(PageView menu, int x, int y, Listener receiver) {
		if (receiver == null) {
			throw new IllegalArgumentException("menu requires result receiver");
		}
		// Layout runs first so the width and height used for clamping below belong to this menu's
		// current page.
		layoutMenu(menu, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight() - view.zIndex);
		int x2 = x; // rightwards by default
		if (x2 + menu.getAngle() > Gui.getCanvas().getWidth()) {
			x2 = Gui.getCanvas().getWidth()-menu.getAngle(); // align right edge
		}
		// The left edge is applied last, so a menu wider than the canvas sticks to x = 0. Example:
		// canvas 240, menu 100, x = 200 gives x2 = 140.
		x2 = Math.max(x2, 0); // align left edge
		int y2 = y; // downwards by default
		// The bottom limit is the top of the status bar, not the canvas bottom.
		if (y2 + menu.zIndex > Gui.getCanvas().getHeight() - view.zIndex) {
			y2 = Gui.getCanvas().getHeight()-menu.zIndex - view.zIndex; // align bottom edge
		}
		y2 = Math.max(y2, 0); // align top edge
		menu.x = x2;
		menu.y = y2;
		menu.setVisible(true);
		// While set, activeMenu takes precedence over the default menu for painting, keys and
		// pointer input.
		activeMenu = menu;
		menuReceiver = receiver;
	}

	private void hideMenu() {
		if (activeMenu != null) {
			activeMenu.setVisible(false);
			activeMenu = null;
			menuReceiver = null;
		}
		defaultMenu.setVisible(false);
	}

	/**
	 * Reports the chosen menu item to the receiver, then hides the menus.
	 * @param title the chosen menu item
	 */
	public final void setTitle(String title) {
		// setTitle calls the receiver without a null check, which is why drawItem rejects a null
		// receiver. A failing receiver is logged so hideMenu still runs.
		if (activeMenu != null) {
			try {
				menuReceiver.event(Field.EVENT_TAG, title, null, null);
			} catch (Exception ex) {
				Logger.logError("menuReply failed", ex);
			}
		}
		hideMenu();
	}
	
	private Page createMenu(boolean signedIn) {
		String menuText0 = signedIn ? Messages.getMessage(68) : Messages.getMessage(67);
		String[] menuText = new String[] {
			menuText0,
			Messages.getMessage(69),
			Messages.getMessage(26),
			Messages.getMessage(25),
			Messages.getMessage(70),
			Messages.getMessage(80),
			Messages.getMessage(20)
		};
		String pagesUrl = LocagoAppController.getPagesUrl() + "/";
		String signInAction = signedIn ? "app.flurry({event:'menu->sign out'}); app.signOut()" :
			"app.flurry({event:'menu->sign in'}); doc.link('" + pagesUrl + "signin.idoc" + "')";
		String[] signInLink = new String[] {
			signInAction,
			"app.flurry({event:'menu->add layer'}); doc.link('" + pagesUrl + "add2.idoc')",
			"app.flurry({event:'menu->remove layer'}); layer.remove()",
			"app.reloadPage()",
			"app.flurry({event:'menu->more'}); doc.link('" + pagesUrl + "more2.idoc')",
			"app.flurry({event:'menu->about'}); doc.link('" + pagesUrl + "about.idoc')",
			"app.flurry({event:'menu->exit'}); app.exit()"
		};
		Page menu = TextLinkBuilder.buildActionRow(this, menuText, signInLink, Gui.getInstance().getSettings());
		return menu;
	}

	/**
	 * Paint order matters: content, status bar at its own origin, background, then the open menu
	 * last so it covers everything. Each translate is undone so later drawing starts at the canvas
	 * origin.
	 */
	public final void paint(Graphics g) {
		int canvasHeight = Gui.getCanvas().getHeight() - view.zIndex;
		
		paintContent(g, Gui.getCanvas().getWidth(), canvasHeight);
		g.translate(view.x, view.y);
		view.setTitle(getPageName());
		view.setHint(Messages.getMessage(getTitleId()));
		view.setStatus(getStatusText());
		view.paint(g);
		g.translate(-view.x, -view.y);
		paintBackground(g, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight());
		if (activeMenu != null && activeMenu.isVisible()) {
			g.translate(activeMenu.x, activeMenu.y);
			activeMenu.paint(g);
			g.translate(-activeMenu.x, -activeMenu.y);
		} else if (defaultMenu.isVisible()) {
			g.translate(defaultMenu.x, defaultMenu.y);
			defaultMenu.paint(g);
			g.translate(-defaultMenu.x, -defaultMenu.y);
		}
	}

	private PageView currentMenu() {
		return activeMenu != null ? activeMenu : defaultMenu;
	}

	/*
	 * Key and pointer event handling for all sub-classes.
	 */

	public final void drawText(String event, int keyCode, int gameAction) {
		// Events are compared with ==, so callers must pass these exact string literals.
		PageView menu = currentMenu();
		// While a menu is shown, UP, DOWN and FIRE go only to the menu. Any other key falls
		// through and closes it.
		if (menu.isVisible()) {
			switch (gameAction) {
				case Canvas.UP:
					if (event == "key pressed event") {
						menu.scrollToPrevious();
					}
					return;
				case Canvas.DOWN:
					if (event == "key pressed event") {
						menu.scrollToNext();
					}
					return;
				case Canvas.FIRE:
					if (event == "key released event") {
						menu.clearSelection();
						menu.setVisible(false);
					}
					return;
			}
		}
		// -7 is left out so toggleMenu still sees the default menu as visible and can close it.
		// Otherwise hideMenu would hide it first and the toggle would reopen it.
		if (keyCode != -7) {
			hideMenu();
		}
		if (keyCode == Canvas.KEY_NUM0) {
			if (event == "key pressed event") {
				// The sequence is reset before the location layer refreshes. The cast assumes that
				// layer is a LocationLayer.
				session.geCoordSeq = 0;
				LocationLayer location = (LocationLayer)session.geoTracker.findLayerByName("location layer").content;
				location.locateMe();
			}
		}
		else if (keyCode == -6) {
			if (event == "key released event") {
				onLeftTap();
			}
		}
		else if (keyCode == -7) {
			if (event == "key released event") {
				toggleMenu();
			}
		}
		else if (gameAction == Canvas.FIRE) {
			// keyDown makes a middle tap require both the press and the release to reach this
			// screen.
			if (event == "key pressed event") {
				keyDown = true;
			}
			if (event == "key released event" && keyDown) {
				onMiddleTap();
			}
		}
		else {
			onKeyEvent(event, keyCode, gameAction);
		}
		// Every release clears keyDown, whichever branch handled it.
		if (event == "key released event") {
			keyDown = false;
		}
	}
	
	public final void drawLabel(String event, int x, int y) {
		// Points above the status bar go to the menu or the subclass. Points on the bar act as
		// three buttons.
		if (y < view.y) {
			if (currentMenu().isVisible()) {
				// The bounds are strict, so a point exactly on the menu's edge counts as outside.
				boolean xInMenu = x > currentMenu().x && x < currentMenu().x + currentMenu().getAngle();
				boolean yInMenu = y > currentMenu().y && y < currentMenu().y + currentMenu().zIndex;
				if (xInMenu && yInMenu) {
					int menuX = x - currentMenu().x;
					int menuY = y - currentMenu().y;
					// The menu closes only when it reports the event as handled.
					if (currentMenu().handleEvent(Gui.pointerEventType(event), menuX, menuY)) {
						currentMenu().setVisible(false);
					}
				} else if (event == "pointer released event") {
					currentMenu().setVisible(false);
				}
			}
			else {
				onPointerEvent(event, x, y);
			}
		}
		else { // on menu bar region
			if (event == "pointer released event") {
				// The bar is split into thirds. Example: width 240 gives left below 80, middle
				// below 160, and the menu toggle otherwise.
				if (x < view.getAngle()/3) {
					onLeftTap();
				}
				else if (x < 2*view.getAngle()/3) {
					onMiddleTap();
				}
				else {
					toggleMenu();
				}
			}
		}
	}

	public final void event(Object event, Object localId, Object remoteId, Object arg) {
		// The subclass gets first chance. Any event that is neither handled nor a document link
		// throws.
		if (handleEvent(event, localId, remoteId, arg)) {
			return;
		}
		// handle document link clicks
		else if (event == PageLoader.idocEvent && localId == "doc.link event id") {
			Gui.getInstance().pushHandler(new PageMode(session, (Page)arg, true));
		}
		else {
			throw new IllegalArgumentException("unsupported event " + event);
		}
	}
	
	/**
	 * An error the subclass does not handle is dropped.
	 */
	public final void error(Object event, Object localId, Object remoteId, String message) {
		if (handleError(event, remoteId)) {
			return;
		}
	}

	protected abstract String getPageName();
	
	protected String getStatusText() {
		return null;
	}

	protected int getTitleId() {
		return 15;
	}

	/**
	 * Hide the default menu if visible, otherwise show the signed-in
	 * or signed-out variant of it.
	 */
	protected void toggleMenu() {
		if (this.defaultMenu.isVisible()) {
			this.defaultMenu.setVisible(false);
		} else {
			// Each page needs its own layout because the two sign-in states give different menu
			// sizes.
			if (session.session.isLoggedIn()) {
				this.defaultMenu.setPage(signedInMenu);
				layoutMenu(defaultMenu, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight()-view.zIndex);
			} else {
				this.defaultMenu.setPage(signedOutMenu);
				layoutMenu(defaultMenu, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight()-view.zIndex);
			}
			// This closes any drawItem menu. It also hides the default menu, which is shown again
			// just below.
			hideMenu();
			if (!this.defaultMenu.hasSelection()) {
				if (!Gui.getCanvas().hasPointerEvents()) { // select first item automatically on non-touch screens only
					this.defaultMenu.getPage().findNextTile(0, 0, Short.MAX_VALUE);
				}
			}
			this.defaultMenu.setVisible(true);
		}
	}

	protected void onMiddleTap() {
	}

	protected abstract void onLeftTap();

	protected abstract void paintContent(Graphics g, int canvasWidth, int canvasHeight);

	protected abstract void onKeyEvent(String event, int keyCode, int action);

	protected abstract void onPointerEvent(String event, int x, int y);

	/**
	 * Track drag x, and return true if drag has started.
	 * A pointer pressed event records the passed x position.
	 * Each dragged event that moves further than dragThreshold from the
	 * recorded position sends a left or right key event and doubles the threshold.
	 * @param event the event passed to onPointerEvent
	 * @param x the x value passed to onPointerEvent
	 * @return true iff dragged and not released
	 */
	protected final boolean trackDrag(String event, int x) {
		// lastPointerX -1 means no press was seen, so drags without a press are ignored.
		if (event == "pointer dragged event" && lastPointerX != -1) {
			int diff = lastPointerX - x;
			if (Math.abs(diff) > dragThreshold) {
				dragged = true;
				// Each step doubles the next threshold. Example: canvas width 240 starts at 40,
				// then 80, then 160. A positive diff means the pointer moved left, which sends
				// RIGHT.
				dragThreshold *= 2; // start slow, then get faster
				lastPointerX = x;
				onKeyEvent("key pressed event", 0, diff > 0 ? Canvas.RIGHT : Canvas.LEFT);
			}
			return dragged; // supports drag after crossing threshold
		} else if (event == "pointer pressed event") {
			// The threshold is a sixth of the canvas width, never more than 100 px.
			dragThreshold = Math.min(Gui.getCanvas().getWidth() / 6, 100);
			lastPointerX = x;
		} else if (event == "pointer released event") {
			// A release reports whether a drag happened and resets the tracking for the next
			// press.
			boolean dragging = dragged;
			dragged = false;
			lastPointerX = -1;
			return dragging;
		}
		return false;
	}

	protected boolean handleEvent(Object event, Object localId, Object remoteId, Object arg) {
		return false;
	}

	protected boolean handleError(Object event, Object remoteId) {
		return false;
	}

	protected void paintBackground(Graphics g, int canvasWidth, int canvasHeight) {
		// no-op by default
	}

	/**
	 * Draw a segmented scroll bar as a two pixel high line.
	 * @param segmentCount the number of segments
	 * @param selectedSegment the highlighted segment
	 * @param maxInterval the total width of the bar
	 * @param startX the y-coordinate of the bar's lower line
	 */
	protected static void drawScrollBar(Graphics g, int segmentCount, int selectedSegment, int maxInterval, int startX) {
		// Example: width 240 and 4 segments give a step of 60, so segment 0 spans 0..58, leaving a
		// 2 px gap. A segmentCount of 0 draws nothing.
		double stepSize = 1d * maxInterval / segmentCount;
		for (int i=0; i<segmentCount; i++) {
			g.setColor(i == selectedSegment ? 0xeeeeee : 0x555555);
			int x1 = (int)(i*stepSize);
			int x2 = (int)(i*stepSize + stepSize - 2);
			g.drawLine(x1, startX-1, x2, startX-1);
			g.drawLine(x1, startX, x2, startX);
		}
	}

	/**
	 * Sizes the menu to fit the given bounds and aligns it to the
	 * bottom right corner above the status bar.
	 */
	private void layoutMenu(PageView menu, int width, int height) {
		// The size is capped at the given bounds. The menu is then pinned to the bottom right,
		// above the status bar.
		menu.setSize(Math.min(menu.getPage().pageIndex, width), Math.min(menu.getPage().countTiles(), height));
		menu.x = Gui.getCanvas().getWidth() - menu.getAngle();
		menu.y = Gui.getCanvas().getHeight() - menu.zIndex - view.zIndex;
	}
}
