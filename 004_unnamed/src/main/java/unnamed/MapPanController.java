/*
 * Turns key presses, taps on the keypad guide or zoom buttons, and pointer drags into pans and
 * zoom requests on the renderer's GeoMap. The constructor registers this object with the
 * OverlayContainer as both view handler and listener, and starts a ZoomTask thread that carries
 * out zoom requests. A pan key sets lastKeyTime. While it is nonzero, each buffer-switch event
 * queues a "key released" event through DelayedCallback, which repeats the last pan with a step
 * that grows over time, until the key release zeroes lastKeyTime. A drag runs through contains
 * (press), overlaps (move) and isInside (release), which share lastX and lastY.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * This class translates keyboard and pointer clicks/drags into panning
 * and zooming motions.  Key pad digits are overlaid.
 * Panning speed increases the longer you hold a key.
 */
public final class MapPanController implements Listener, ViewHandler {
	final OverlayContainer mapRenderer;
	final MapRenderer viewState;
	/** the margins in pixels around the keyboard guide and zoom buttons */
	private final int margin, spacing;
	/** true if the keyboard guide is visible */
	public boolean keyboardGuideVisible;
	private final boolean showZoomButtons;
	private final ImageFrame keyboardGuide;
	final ImageFrame zoomOutButton, zoomInButton;
	/** whether dragging pans */
	boolean panning;
	private boolean guideTapped;
	/** when the pan key was pressed, or zero if not panning */
	private long lastKeyTime = 0;
	/** the pan speed factor, slower on MicroEmulator */
	private double panSpeed;
	int mode = 0;
	/**
	 * Runs on its own thread; requestZoom(1) zooms in and requestZoom(2) zooms out, matching the
	 * two buttons.
	 */
	private final ZoomTask panRunner;
	private int panCount = 0;
	/**
	 * -1 means no drag start is recorded, so overlaps will not pan.
	 */
	private int lastX=-1, lastY=-1;
	/**
	 * Direction of the last key pan, replayed on each repeat step.
	 */
	private boolean lastHorizontal = false, lastForward = true;

	public MapPanController(
			OverlayContainer mapRenderer,
			MapRenderer viewState,
			boolean showZoomButtons, boolean panningDrag,
			String platform) {
		panSpeed = platform.startsWith("MicroEmulator") ? 0.3 : 1d;
		this.mapRenderer = mapRenderer;
		this.viewState = viewState;
		this.margin = 2;
		this.spacing = 2;
		Image keyboardImage = DeviceUtils.loadImage("/res/keyboardguide.png");
		this.keyboardGuide = new ImageFrame(keyboardImage);
		if (showZoomButtons) {
			// Each button is a square as wide as the sheet is high; zoom-in sits at offset 0 and
			// zoom-out at offset spritePane.
			Image buttons = DeviceUtils.loadImage(mapRenderer.map.tileWidth > 300 ? "/res/zoom_60.png" : "/res/zoom_40.png");
			int spritePane = buttons.getHeight();
			this.zoomInButton = new ImageFrame(buttons, 0, spritePane, spritePane, 10, 10);
			this.zoomOutButton = new ImageFrame(buttons, spritePane, spritePane, spritePane, 10, 10);
		} else {
			this.zoomInButton = new ImageFrame(null);
			this.zoomOutButton = new ImageFrame(null);
		}
		// The keypad guide is shown only when there are no zoom buttons.
		this.keyboardGuideVisible = !showZoomButtons;
		this.showZoomButtons = showZoomButtons;
		
		this.mapRenderer.addListener((ViewHandler)this);
		this.mapRenderer.addListener((Listener)this);
		setPanning(panningDrag);
		this.panRunner = new ZoomTask(this);
		new Thread(this.panRunner).start();
	}
	
	public final void setPanning(boolean drag) {
		this.panning = drag;
		this.mapRenderer.dragging = this.panning;
	}

	public final void render(Painter g) {
		// draw keyboard layout
		g.setColor(0);
		if (keyboardGuideVisible) {
			this.keyboardGuide.setY(this.mapRenderer.map.tileHeight - this.keyboardGuide.height - this.margin);
			this.keyboardGuide.setX(this.spacing);
			keyboardGuide.draw(g);
		}
		if (showZoomButtons) {
			// The buttons sit 15 px above and below the vertical middle; with tileHeight 320 and a
			// 40 px image, inY is 105 and outY is 175.
			int inY = this.mapRenderer.map.tileHeight/2 - zoomInButton.image.getHeight() - 15;
			int outY = this.mapRenderer.map.tileHeight/2 + 15;
			int x = this.mapRenderer.map.tileWidth - zoomOutButton.width - spacing;
			zoomInButton.setY(inY);
			zoomOutButton.setY(outY);
			zoomInButton.setX(x);
			zoomOutButton.setX(x);
			zoomInButton.draw(g);
			zoomOutButton.draw(g);
		}
	}
	
	/**
	 * Convenience method for repeatedly panning by a pixel delta.
	 */
	private void panBy(GeoMap map, double deltaX, double deltaY) {
		// Reports the first pan, then every 100th pan with zoom buttons or every 10th without;
		// panCount 0 reports "1".
		if (this.panCount % (showZoomButtons ? 100 : 10) == 0) {
			ReportLogger.report("pan", "count", Integer.toString(this.panCount + 1));
		}
		this.panCount++;
		if (deltaX != 0) {
			map.setCenterX(map.centerX + deltaX);
		}
		if (deltaY != 0) {
			map.setCenterY(map.centerY + deltaY);
		}
		mapRenderer.notifyRepaint(); // immediate rendering
	}

	/**
	 * Pan one step in the given direction and remember it for the next step.
	 * The step grows with the time since the key was pressed.
	 */
	private boolean startPan(GeoMap map, boolean horizontal, boolean forward) {
		this.mapRenderer.notifyPanStart();
		this.lastHorizontal = horizontal;
		this.lastForward = forward;

		// command the pan
		map.setRotation(0);
		int direction = this.lastForward ? 1 : -1;
		// Elapsed milliseconds over 50, at least 10 pixels, times panSpeed; a key held 1000 ms
		// gives 20 px, or 6 px on MicroEmulator.
		double pixelDistance = panSpeed * Math.max((System.currentTimeMillis() - this.lastKeyTime) / 50, 10);
		// a step is at most 3/4 of the tile
		double panX = direction * Math.min(pixelDistance, 3 * map.tileWidth/4) * map.viewWidth / map.tileWidth;
		double panY = direction * Math.min(pixelDistance, 3 * map.tileHeight/4) * map.viewHeight / map.tileHeight;
		panBy(map, horizontal ? panX : 0, horizontal ? 0 : panY);
		return true;
	}

	/**
	 * Handle a keyboard zoom or pan key press.
	 * @param keyCode the pressed key
	 * @return true if the key is handled
	 */
	public final boolean isSupported(int keyCode) {
		GeoMap map = this.mapRenderer.map;
		switch (keyCode) {
		// zooming
		case Canvas.KEY_NUM7:
		// Several key codes share each action.
		case -37:
		case 103:
			this.panRunner.requestZoom(1);
			return true;
		case Canvas.KEY_NUM1:
		case -36:
		case 97:
			this.panRunner.requestZoom(2);
			return true;
		// panning
		case Canvas.KEY_NUM4:
		case 100:
			// Set just before startPan, so the first step uses the 10 pixel minimum.
			this.lastKeyTime = System.currentTimeMillis();
			return startPan(map, true, false);
		case Canvas.KEY_NUM6:
		case 102:
			this.lastKeyTime = System.currentTimeMillis();
			return startPan(map, true, true);
		case Canvas.KEY_NUM2:
		case 98:
			this.lastKeyTime = System.currentTimeMillis();
			return startPan(map, false, true);
		case Canvas.KEY_NUM8:
		case 104:
			this.lastKeyTime = System.currentTimeMillis();
			return startPan(map, false, false);
		default:
			return false;
		}
	}

	/**
	 * Handle a key release, stopping any zoom or pan.
	 * @return true if the key is handled
	 */
	public final boolean accepts(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM7:
		case -36:
		case -37:
		case 97:
		case 103:
			// Zoom keys stop the zoom runner, and pan keys end the repeating pan.
			this.panRunner.cancel();
			return true;
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM8:
		case 98:
		case 100:
		case 102:
		case 104:
			this.stopPan();
			return true;
		default:
			return false;
		}
	}
	
	private void stopPan() {
		// Zero stops the repeat loop in event.
		this.lastKeyTime = 0;
		this.mapRenderer.notifyPanStop();
		this.mapRenderer.notifyIdle();
	}

	public final boolean overlaps(int x, int y) {
		if (this.keyboardGuideVisible && this.keyboardGuide.contains(x, y)) {
			return true;
		}
		// A move only pans once a press has recorded a start point; otherwise the event is still
		// consumed.
		if (this.lastX != -1 && this.lastY != -1) {
			double dY = y - this.lastY;
			double dX = x - this.lastX;
			if (dX == 0 && dY == 0) {
				return true;
			}

			this.mapRenderer.dragging = false;
			// A drag of 24 px right on a 240 px tile moves centerX by -0.1 viewWidth; x is negated
			// and y is not.
			double panX = -dX / this.mapRenderer.map.tileWidth;
			double panY = dY / this.mapRenderer.map.tileHeight;
			GeoMap map = this.mapRenderer.map;
			panBy(map, map.viewWidth * panX, map.viewHeight * panY);
			this.lastX = x;
			this.lastY = y;
			return true;
		}
		else {
			return true;
		}
	}

	public final boolean contains(int x, int y) {
		boolean itemTapped = keyboardGuide.contains(x, y);
		if (this.keyboardGuideVisible && itemTapped) {
			// compute button i,j
			x -= this.keyboardGuide.x;
			y -= this.keyboardGuide.y;
			// The guide is a 3x3 grid with column bounds 25 and 45 and row bounds 20 and 40; x=30,
			// y=10 gives cell 1,0, which pans like key 2. The center cell and cells 2,0 and 2,2 do
			// nothing.
			int i = x < 45 ? (x < 25 ? 0 : 1) : 2;
			int j = y < 40 ? (y < 20 ? 0 : 1) : 2;

			if (i == 0 && j == 0) {
				this.isSupported(Canvas.KEY_NUM1);
			}
			if (i == 0 && j == 2) {
				this.isSupported(Canvas.KEY_NUM7);
			}
			if (i == 0 && j == 1) {
				this.isSupported(Canvas.KEY_NUM4);
			}
			if (i == 1 && j == 0) {
				this.isSupported(Canvas.KEY_NUM2);
			}
			if (i == 1 && j == 2) {
				this.isSupported(Canvas.KEY_NUM8);
			}
			if (i == 2 && j == 1) {
				this.isSupported(Canvas.KEY_NUM6);
			}
			// Makes the next release in isInside return false early.
			this.guideTapped = true;
		}
		if (this.keyboardGuideVisible && itemTapped) {
			this.lastX = -1;
			this.lastY = -1;
			return true;
		}
		else if (zoomInButton.contains(x, y)) {
			this.panRunner.requestZoom(1);
			this.lastX = -1;
			this.lastY = -1;
			return true;
		}
		else if (zoomOutButton.contains(x, y)) {
			this.panRunner.requestZoom(2);
			this.lastX = -1;
			this.lastY = -1;
			return true;
		}
		else {
			// A press elsewhere records the drag start for overlaps.
			this.lastX = x;
			this.lastY = y;
			this.mapRenderer.map.setRotation(0);
			this.mapRenderer.notifyPanStart();
			return true;
		}
	}

	public final boolean isInside(int x, int y) {
		this.panRunner.cancel();
		stopPan();
		// A guide tap's release ends here, before the map is marked dirty.
		if (this.guideTapped) {
			this.guideTapped = false;
			return false;
		}
		this.mapRenderer.map.setDirty(true);
		mapRenderer.notifyPanStop();
		int dx = x - this.lastX;
		int dy = y - this.lastY;
		// Movements under 20 px on an axis are ignored; dx=15 and dy=-30 still returns true
		// because of dy.
		if (Math.abs(dx) < 20) {
			dx = 0;
		}
		if (Math.abs(dy) < 20) {
			dy = 0;
		}
		this.mapRenderer.notifyRepaint();
		return dx != 0 || dy != 0;
	}

	/*
	 * EVENTS
	 */

	public final void event(Object event, Object localId, Object remoteId, Object arg) {
		// Event names are compared by reference, so the sender must pass the same string constant.
		if (event == "MapRenderThread before buffer switch event id") {
			if (this.lastKeyTime > 0) {
				// Each buffer switch while a pan key is held schedules one more pan step.
				DelayedCallback.invokeLater(this, "key released", null, null, null);
			}
		}
		else if (event == "key released") {
			if (this.lastKeyTime > 0) {
				startPan(this.mapRenderer.map, this.lastHorizontal, this.lastForward);
			}
			else this.mapRenderer.notifyRepaint();
		}
	}
	
	public final void error(Object event, Object localId, Object remoteId, String message) {
	}
}
