/*
 * Draws a map from the back buffer of a render thread, then draws each child ViewHandler on top.
 * If the map is dirty, it clamps the zoom and wakes the thread to redraw. In the normal mode, the
 * buffer was rendered for an earlier state, so it is shifted, and scaled when the view height
 * changed, to fit the current state. Buffer drawing and base layers run inside the thread's
 * monitor, and listeners are notified afterwards. pause and resume set and consume the thread's
 * forceUpdate flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MapComponent2 {
	protected final Vector children;
	public final GeoMap map;
	public MapRenderThread renderThread;

    // when set, the back buffer is drawn as rendered instead of being shifted and scaled to the current map state
    public boolean doubleBuffered;
    private final Listener eventSink;

	public MapComponent2(final GeoMap map, final Listener eventQueue) {
        this.doubleBuffered = false;
		this.renderThread = null;
        this.eventSink = eventQueue;
		this.map = map;
		this.children = new Vector();
	}
	
	public final void requestRepaint() {
		if (this.eventSink != null) {
			this.eventSink.event("Component Repaint Request", this, null, null);
		}
	}
	
	/**
	 * ready is false while a frame is being drawn and then holds the drawBaseLayers result for
	 * that frame.
	 */
	public final void drawFrame(final Painter painter) {
		if (this.doubleBuffered) {
			final MapRenderThread thread = this.getRenderThread();
            thread.ready = false;
			synchronized (thread) {
                painter.drawImage(thread.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
				thread.backRenderer.map = thread.renderedState;
				thread.ready = thread.backRenderer.drawBaseLayers(painter);
			}
			thread.notifyListeners("MapRenderThread after buffer switch event id", painter, thread.renderedState);
		}
		else {
            final MapRenderThread thread = this.getRenderThread();
            thread.ready = false;
			synchronized (thread) {
                // position of the rendered state's center in the current map state
                final int[] offset = new int[2];
                thread.mapState.toPixel(thread.renderedState.centerX, thread.renderedState.centerY, offset);
				// Both sizes are view heights in integer coordinates, each divided by the current
				// scale. For example, zooming in to half the rendered height makes targetSize half
				// of sourceSize.
				if (thread.renderedState.viewHeight != thread.mapState.viewHeight) {
                    final int targetSize = (int)(thread.mapState.viewHeight / thread.mapState.scale);
                    final int sourceSize = (int)(thread.renderedState.viewHeight / thread.mapState.scale);
                    TileRenderer.drawScaled(thread.backBuffer, painter, offset[0], offset[1], targetSize, sourceSize, thread.mapState.maskColor);
				}
				else {
                    TileRenderer.drawBackdrop(thread.backBuffer, painter, offset[0], offset[1], thread.mapState.maskColor);
				}
				// Base layers are drawn in the current state here, unlike the double-buffered
				// path, which uses the rendered state.
				thread.backRenderer.map = thread.mapState;
				thread.ready = thread.backRenderer.drawBaseLayers(painter);
			}
			thread.notifyListeners("MapRenderThread after buffer switch event id", painter, thread.mapState);
		}
		for (int i = 0; i < this.children.size(); ++i) {
			((ViewHandler)this.children.elementAt(i)).render(painter);
		}
		if (!this.map.dirty) {
			return;
		}
		this.refreshView();
	}
	
	/**
	 * Both clamps test the level from before clamping. setZoom marks the map dirty again; the
	 * setDirty(false) overrides that before the thread is woken, so a change the woken thread
	 * makes (an animation step) stays marked for the next frame.
	 */
	public final void refreshView() {
        final int computeLevel;
        if ((computeLevel = this.map.computeLevel()) > this.map.maxZoom) {
			this.map.setZoom(this.map.maxZoom);
		}
		if (computeLevel < this.map.minZoom) {
			this.map.setZoom(this.map.minZoom);
		}
        this.map.setDirty(false);
		final MapRenderThread renderThread = getRenderThread();
        // Runs under the lock the thread waits on: the counters are reset, a redraw is flagged,
        // and notifyAll wakes the thread.
        synchronized (renderThread.lock) {
            renderThread.pendingRedraws = 0;
            renderThread.needsFullRedraw = false;
            renderThread.redrawRequested = true;
            renderThread.lock.notifyAll();
        }
	}
	
	public final MapRenderThread getRenderThread() {
		if(this.renderThread == null) {
			this.renderThread = new MapRenderThread(this.map, this.eventSink);
			// The thread is created and started only once; later calls return the same instance.
			this.renderThread.start();
        }
		return this.renderThread;
	}
	
	public final void enqueue(final Listener listener) {
		getRenderThread().addListener(listener);
	}
	
	public final void pause() {
        getRenderThread().forceUpdate = true;
    }
	
	/**
	 * Acts only when pause has set forceUpdate since the last resume, so repeated resume calls
	 * trigger a single repaint.
	 */
	public final void resume() {
        final MapRenderThread renderThread;
        if ((renderThread = this.getRenderThread()).forceUpdate) {
            renderThread.forceUpdate = false;
            renderThread.requestRepaint();
        }
    }
}
