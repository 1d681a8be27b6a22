package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Background renderer. It waits for redraw requests, renders the layers into displayBuffer from a
 * snapshot of mapState, copies the result into backBuffer and asks the GUI to repaint.
 */
public final class MapRenderThread extends Thread implements Listener {
	
	//=== Fields ===================================================================================
	
	// Event listeners
	private final Vector listeners = new Vector();
	private final Listener repaintListener;
	
	// Layer dispatchers for the working state and the rendered state
	private final LayerDispatcher renderer;
	final LayerDispatcher backRenderer;
	
	// Lock guarding the redraw request flags
	public final Short lock = new Short((short) 11);
	final GeoMap mapState;
	private final GeoMap workingState;
	public final GeoMap renderedState;
	
	// Counters
	volatile int pendingRedraws = 0;
	
	// Receives a busy event when waiting for a redraw request times out
	volatile Listener idleListener = null;
	
	//=== Buffers ==================================================================================
	
	// Double-buffering
	private volatile CanvasImage displayBuffer = null;
	volatile CanvasImage backBuffer = null;
	
	//=== State ====================================================================================
	
	// Lifecycle
	public volatile boolean terminated = false;
	
	// Cross-thread locking
	volatile boolean redrawRequested = false;
	volatile boolean needsFullRedraw = false;
	volatile boolean ready = false;
	volatile boolean updated = false;
	volatile boolean forceUpdate = false;
	
	//=== Rendering ================================================================================
	
	MapRenderThread(GeoMap map, Listener listener) {
		mapState = map;
		// Rendering reads private copies, so changes to mapState from other threads never show up
		// halfway through a frame.
		renderedState = new GeoMap(mapState);
		workingState  = new GeoMap(mapState);
		
		repaintListener  = listener;
		displayBuffer = CanvasImage.create(mapState.tileWidth, mapState.tileHeight);
		backBuffer = CanvasImage.create(mapState.tileWidth, mapState.tileHeight);
		
		renderer     = new LayerDispatcher(map, this);
		// backRenderer works on renderedState, which describes what backBuffer currently shows.
		backRenderer = new LayerDispatcher(renderedState, this);
	}
	
	// Main loop
	private static final int DANGEROUS_DISTANCE = 10;
	public final void run() {
		int updaterEscapeCount = 0;
		while(true) {
			try {
				//=== Wait ================================================================================
				synchronized(lock) {
					if(!(redrawRequested || terminated)) {
						try {
							if(idleListener == null) {
								lock.wait();
							} else {
								// With an idle listener, the thread waits 2.5 s and sends
								// BUSY_EVENT once, then waits with no limit.
								lock.wait(2500);
								if(!redrawRequested && !terminated) {
									idleListener.event(TileLoader.BUSY_EVENT, null, null, null);
									lock.wait();
								}
							}
						} catch(InterruptedException e) {}
					}
					// Checked after waking, so terminating wins over a pending request.
					if(terminated) return;
					
					//=== Acknowledge request =================================================================
					redrawRequested = false;
					updated = false;
					
					if(pendingRedraws > 100) {
						Logger.logWarning("Incomplete redraw");
						continue;
					}
				}
				
				//=== Pull in new GeoMap ==================================================================
				mapState.copyTo(workingState);
				renderer.map = workingState;
				
				//=== Check for problems from predecessor =================================================
				boolean corruptTerminate = false;
				// Before a full redraw, every ready and enabled layer must accept the working map.
				// After 10 consecutive refusals the check is bypassed, so one layer cannot block
				// drawing for ever.
				if(needsFullRedraw && updaterEscapeCount < DANGEROUS_DISTANCE) {
					for(Enumeration e = renderer.map.layers.elements(); e.hasMoreElements();) {
						Widget o = (Widget) e.nextElement();
						if(o.isReady() && o.enabled) {
							if(!o.accepts(renderer.map, renderer.listener)) {
								corruptTerminate = true;
								break;
							}
						}
					}
					if(corruptTerminate) {
						// Skip this frame and wait for the next redraw request
						updaterEscapeCount++;
						// needsFullRedraw stays set, so the next request repeats the check.
						continue;
					}
				}
				
				needsFullRedraw = false;
				updaterEscapeCount = 0;
				
				//=== Prepare double-buffers ==============================================================
				if(backBuffer.image.getWidth() != mapState.tileWidth || backBuffer.image.getHeight()
						!= mapState.tileHeight) {
					// Drops the old image before allocating one of the new tile size.
					backBuffer.image = null;
					backBuffer = CanvasImage.create(mapState.tileWidth,
							mapState.tileHeight);
				}
				
				// Resize render target if the map size changed
				if(displayBuffer.image.getWidth() != mapState.tileWidth || displayBuffer.image
						.getHeight() != mapState.tileHeight) {
					displayBuffer.image = null;
					displayBuffer = CanvasImage.create(mapState.tileWidth, mapState.tileHeight);
				}
				
				//=== Fill with masking color =============================================================
				final int color = workingState.maskColor;
				final Painter painter = displayBuffer.getGraphics();
				painter.setColor(color);
				painter.fillRect(0, 0, displayBuffer.image.getWidth(),
						displayBuffer.image.getHeight());
				
				//=== Notify ==============================================================================
				notifyListeners("MapRenderThread before update event id", painter, workingState);
				
				//=== Update all layers ===================================================================
				updated = renderer.drawLayers(painter, forceUpdate);
				
				//=== Notify ==============================================================================
				notifyListeners("MapRenderThread before buffer switch event id", painter, workingState);
				
				//=== Share data with the GUI =============================================================
				updateBuffers();
				requestRepaint();
				
			} catch(Throwable e) {
				Logger.logError("MapRenderThread run", e);
			}
		}
	}
	
	//=== Synchronization between threads ==========================================================
	
	/**
	 * Copies the freshly rendered frame to the back buffer and stores the working state as the
	 * rendered state, unless the map has moved since rendering started while the rendered state
	 * already matches the current map.
	 */
	private synchronized void updateBuffers() {
		final boolean mapIsReleased = (workingState.centerX != mapState.centerX
				|| workingState.centerY != mapState.centerY || (workingState.viewHeight + 2.0)
						/ 4.0 != (mapState.viewHeight + 2.0) / 4.0);
		final boolean bufferIsModified = (mapState.centerX == renderedState.centerX
				&& mapState.centerY == renderedState.centerY && (mapState.viewHeight + 2.0)
				/ 4.0 == (renderedState.viewHeight + 2.0) / 4.0);
		
		// Keeps the previous frame when the map moved during rendering and backBuffer already
		// matches the current map. The stale new frame would otherwise replace an up-to-date one.
		if(!(mapIsReleased && bufferIsModified)) {
			backBuffer.getGraphics().drawImage(displayBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			workingState.copyTo(renderedState);
		}
	}
	
	//=== Event handling ===========================================================================
	
	/**
	 * Notifies all listeners of an event. A listener list changing during the notification ends it
	 * silently.
	 */
	final void notifyListeners(final Object eventId, final Painter painter, final GeoMap map) {
		if(listeners.size() == 0) return;
		
		Enumeration e = listeners.elements();
		try {
			while(e.hasMoreElements()) {
				final Listener l = (Listener) e.nextElement();
				l.event(eventId, this, painter, map);
			}
		} catch(NoSuchElementException nsee) {
		}
	}
	
	/**
	 * Processes received events from other threads. A null or true force argument requests a full
	 * redraw, anything else only a repaint.
	 */
	public final void event(Object eventId, Object source, Object value, Object force) {
		boolean forceRedraw = (force == null ? true : (force instanceof Boolean ? ((Boolean) force)
				.booleanValue() : false));
		
		// Redraw whole map
		if(forceRedraw) {
			synchronized(lock) {
				++pendingRedraws;
				redrawRequested = true;
				needsFullRedraw = true;
				// Wakes the run loop if it is waiting.
				lock.notifyAll();
			}
		} else {
			requestRepaint(); // Repaint only
		}
	}
	
	/**
	 * Error events are ignored (but the method is present to fulfill Java's formal requirements).
	 */
	public final void error(Object source, Object errorObject, Object originatingSource, String causeDescription) {
	}
	
	/**
	 * Adds a listener to receive notification on start/finish rendering.
	 */
	final synchronized void addListener(Listener fl) {
		listeners.addElement(fl);
	}
	
	/**
	 * Removes a listener, if present, from recieving notification on start/finish rendering.
	 */
	final synchronized void removeListener(Listener fl) {
		listeners.removeElement(fl);
	}
	
	// Request a repaint from the GUI thread
	final void requestRepaint() {
		repaintListener.event("Component Repaint Request", repaintListener, null, null);
	}
}
