/*
 * Draws the shared ExtremaView graph and turns keys, pointer gestures and commands into pan, zoom,
 * point-stepping and plot actions on it. Painting follows the static state. Render states draw a
 * Snapshot into an image on the event thread and then start that Snapshot on a background thread,
 * while other states only repaint the current picture. Key handlers, drags and commands call
 * stopRendering first, so no background render runs while the graph changes. onShow replaces the
 * graph when the user comes back from the function editor, the table or the settings.
 */
package graph;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ExtremaView;
import unnamed.GraphSettings;
import unnamed.RgbColor;
import unnamed.Settings;
import unnamed.Snapshot;
import unnamed.Strings;
import unnamed.Viewport;

/**
 * This Canvas implementation represents the main part of the application.
 * Here the graph is drawn, and events are handled that can effect the graph's 
 * appearance. This way it is almost like a control object in the model-view-control 
 * pattern.
 * 
 *
 */
public final class GraphCanvas extends Canvas implements Screen, CommandListener {
  
  private Command menuCommand;
  private Command resetZoomCommand;
  private Command tableCommand;
  private Command settingsCommand;
  private Command plotCommand;
  private Command stopCommand;
  /**
   * Static, read directly by AboutForm2 and passed to PlotWorker and EvaluationTask; onShow
   * replaces it, so later readers see whichever graph was built last.
   */
  public static ExtremaView graph;
  /**
   * The Snapshot last built in paint and the thread started for it; stopRendering cancels and
   * joins through them.
   */
  private Snapshot renderer;
  private Thread renderThread;
  private static int state = 0;
  private int lastX;
  private int lastY;
  /**
   * Reset only in pointerPressed, so once a drag step is accepted the release counts as a drag
   * end, not a tap.
   */
  private boolean dragging;
  
  /* Paint states: 0 and 40 start a background render, 15 while that
   * render runs, 20 redraws once, 30 starts a background render,
   * 50 while dragging, 60 after a drag. */
  
  public GraphCanvas() {
    menuCommand = new Command(Strings.equationsTitle, Command.SCREEN, 0);
    resetZoomCommand = new Command(Strings.resetZoom, Command.SCREEN, 3);
    tableCommand = new Command(Strings.showTable, Command.SCREEN, 1);
    plotCommand = new Command(Strings.evaluateFunction, Command.SCREEN, 2);
    stopCommand = new Command(Strings.stopEvaluation, Command.SCREEN, 2);
    settingsCommand = new Command(Strings.settings, Command.SCREEN, 5);
    try {
      setCommandListener(this);
      setFullScreenMode(Settings.fullScreenMode);
      setTitle(Strings.graphCanvas);
      addCommand(menuCommand);
      addCommand(ScreenNavigator.backCommand());
      addCommand(resetZoomCommand);
      addCommand(tableCommand);
      addCommand(plotCommand);
      addCommand(settingsCommand);
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Pointer-motion devices get precision 1 and no full screen. Key-only devices get precision
   * 3 and full screen.
   */
  public void updateInputMode() {
    if (hasPointerMotionEvents()) {
      Settings.precisionLevel = 1;
      Settings.fullScreenMode = false;
    } 
    else {
      Settings.precisionLevel = 3;
      Settings.fullScreenMode = true;
    }
  }
  
  protected void sizeChanged(final int w, final int h) {
    super.sizeChanged(w, h);
    graph.setSize(w, h);
    repaint();
  }

  public static synchronized void setState(final int s) {
    GraphCanvas.state = s;
  }

  void stopRendering() {
    try {
      // Nothing happens, and the state is kept, when no render thread exists or it has already
      // ended.
      if (renderThread != null && renderer != null && renderThread.isAlive()) {
        renderer.getRenderView().setCancelled(true);
        // Called from input handlers and after a plot lock; both wait until the render ends.
        renderThread.join();
        // Cleared after the join so a later render through this view does not start cancelled.
        renderer.getRenderView().setCancelled(false);
				setState(40);
      }
    }
    catch (final java.lang.InterruptedException e) {
      e.printStackTrace();
    }
  }
	
	/**
	 * Precision 0 and states 50 and 60 render a preview with screen height 100 and computed derivatives.
	 * No thread is started and the state stays as it is.
	 */
	protected void paint(final Graphics g) {
		try {
			if (Settings.precisionLevel == 0 ||
					state == 50 /* dragging */||
					state == 60 /* dragged */) {
				/* no precision, paint special screen */
				Settings.setScreenHeight(100);
				Settings.computeDerivatives = true;
				renderer = new Snapshot(this, graph);
				renderer.getRenderView().renderToImage(renderer, this.getWidth(), this.getHeight());
				graph.paint(g);
			} 
			else if (state == 0 || state == 40) {
				/* render and redraw */
				Settings.setScreenHeight(0);
				Settings.computeDerivatives = false;
				// The first paint shows the synchronously rendered image; the same Snapshot is
				// then run again as the render thread's Runnable.
				renderer = new Snapshot(this, graph);
				renderer.getRenderView().renderToImage(renderer, this.getWidth(), this.getHeight());
				graph.paint(g);
				renderThread = new Thread(renderer, "Redrawing Thread");
				// Without moving to 15, every repaint would start another render thread. It is set
				// before the start, so a quick render's 20 comes after it.
				setState(15);
				renderThread.start();
			}
			else if (state == 20) {
				/* quick redraw */
				graph.paint(g);
				// 40 means the paint after this one starts another background render.
				setState(40);
			}
			else if (state == 30) {
				/* same rendering as states 0 and 40 */
				Settings.computeDerivatives = false;
				Settings.setScreenHeight(0);
				renderer = new Snapshot(this, graph);
				renderer.getRenderView().renderToImage(renderer, this.getWidth(), this.getHeight());
				graph.paint(g);
				renderThread = new Thread(renderer, "Redrawing Thread");
				setState(15);
				renderThread.start();
			}
			else if (state == 15) {
				graph.paint(g);
			}
			/* paint extra tools */
			// Overlay controls are drawn only on pointer devices. Their positions match the hit
			// zones in pointerReleased.
			if (hasPointerEvents() || hasPointerMotionEvents()) {
				try {
					// The overlay colour follows the background setting.
					if (Settings.blackBackground) {
						g.setColor(RgbColor.WHITE.toRgb());
					}
					else {
						g.setColor(RgbColor.BLACK.toRgb());
					}
					// The triangle spans (5, h-15) to (15, h-5), inside the bottom-left 40 by 40
					// zone that pointerReleased maps to the function form.
					int x = 5;
					int y = getHeight()-x-10;
					g.fillTriangle(x, y, x, y+10, x+10, y+10);
					// The bottom-right mark, two lines while unlocked and a filled square while
					// locked, lies in the 40 by 40 zone that starts a plot or unlocks.
					if (!graph.isLocked()) {
						x = getWidth()-5;
						y = getHeight()-5-10;
						g.drawLine(x, y, x-5, y+10);
						g.drawLine(x-5, y+10, x-10, y+5);
					}
					else {
						x = getWidth()-5;
						y = getHeight()-5-10;
						g.fillRect(x-10, y, 10, 10);
					}
					// The icons sit at the right edge, one below h/4 where a tap zooms in and one
					// above 3h/4 where a tap zooms out; a failed resource read skips the icons not
					// yet drawn.
					g.drawImage(Image.createImage(getClass().getResourceAsStream("/zoom_in_magnifier.png")), getWidth(), getHeight()/4, (Graphics.TOP | Graphics.RIGHT));
					g.drawImage(Image.createImage(getClass().getResourceAsStream("/zoom_out_magnifier.png")), getWidth(), 3*getHeight()/4, (Graphics.BOTTOM | Graphics.RIGHT));
				} 
				catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Throwable e) {
			System.err.println("! ! ! ERROR ! ! !");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
  
  public static void repaintGraph() {
    if (graph != null) GraphViewer.functionForm.restoreRanges(graph);
  }

  /**
   * Holding a key sets panFraction to 0.5 and zoomRatio to 2, against 0.1 and 1.2 in keyPressed.
   */
  protected void keyRepeated(final int keyCode) {
    this.stopRendering();
    Viewport.panFraction = 0.5;
    Viewport.zoomRatio = 2;
    if (graph.isLocked()) {
      handleKeyCode(keyCode);
    }
    else {
      handleNumericKey(keyCode);
    }
    this.repaint();
  }

  protected void keyPressed(final int keyCode) {
    this.stopRendering();
    Viewport.panFraction = 0.1;
    Viewport.zoomRatio = 1.2;
    if (graph.isLocked()) {
      handleKeyCode(keyCode);
    }
    else {
      handleNumericKey(keyCode);
    }
    this.repaint();
  }

  /**
   * Used while the graph is locked: left and right step through points, and 1/7 and 3/9 pan only
   * sideways instead of diagonally. Any other key falls through to handleNumericKey, so up, down
   * and zoom still work.
   */
  private void handleKeyCode(final int keyCode) {
    int action;
    if ((action = getGameAction(keyCode)) == Canvas.LEFT) {
      graph.previousPoint();
    }
    else if (action == Canvas.RIGHT) {
      graph.nextPoint();
    }
    else if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM7) {
      graph.panLeft();
    }
    else if (keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9) {
      graph.panRight();
    }
    else {
      handleNumericKey(keyCode);
    }
  }

  /**
   * Pan and zoom are two independent chains; key 5 zooms both axes in, 0 zooms both out, star
   * zooms only X out and pound zooms only X in.
   */
  private void handleNumericKey(final int keyCode) {
    int action;
    action = getGameAction(keyCode);
    if (keyCode == Canvas.KEY_NUM1) {
      graph.panLeft();
      graph.panUp();
    }
    else if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
      graph.panUp();
    }
    else if (keyCode == Canvas.KEY_NUM3) {
      graph.panUp();
      graph.panRight();
    }
    else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
      graph.panLeft();
    }
    else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
      graph.panRight();
    }
    else if (keyCode == Canvas.KEY_NUM7) {
      graph.panLeft();
      graph.panDown();
    }
    else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
      graph.panDown();
    }
    else if (keyCode == Canvas.KEY_NUM9) {
      graph.panRight();
      graph.panDown();
    }
    if (keyCode == Canvas.KEY_STAR) {
      graph.zoomOutX();
    }
    else if (keyCode == Canvas.KEY_POUND) {
      graph.zoomInX();
    }
    else if (keyCode == Canvas.KEY_NUM5) {
      graph.zoomInX();
      graph.zoomInY();
    }
    else if (keyCode == Canvas.KEY_NUM0) {
      graph.zoomOutX();
      graph.zoomOutY();
    }
  }

  public void commandAction(final Command cmd, final Displayable disp) {
    // Any background render is stopped before the command touches the graph.
    this.stopRendering();
    if (cmd == tableCommand) {
        new Thread(new EvaluationTask(graph, new AboutForm2())).start();
    }
    else if (cmd == resetZoomCommand) {
      graph.resetView();
    }
    else if (cmd == plotCommand) {
      // Plotting runs on its own thread; the bar then offers stop instead of plot until stop is
      // chosen or onShow resets it.
      new Thread(new PlotWorker(graph)).start();
      this.removeCommand(plotCommand);
      this.addCommand(stopCommand);
    }
    else if (cmd == stopCommand) {
      graph.unlock();
      this.removeCommand(stopCommand);
      this.addCommand(plotCommand);
    }
    else if (cmd == menuCommand) {
      ScreenNavigator.getInstance().show(GraphViewer.functionForm);
    }
    else if (cmd == settingsCommand) {
      ScreenNavigator.getInstance().show(new SettingsForm());
    }
    else {
        ScreenNavigator.getInstance().handleCommand(cmd);
    }
    this.repaint();
  }

	/**
	 * Example on 240 by 320: a tap at x over 200 and y over 280 plots or unlocks, x over 200 and y
	 * over 160 zooms out, and other x over 200 zooms in. A tap at x under 40 with y over 280 opens
	 * the function form, and a tap anywhere else selects the nearest point, but only while locked.
	 */
	protected void pointerReleased(final int x, final int y) {
		if (!dragging) {
			if (x > this.getWidth()-40) {
				if (y > this.getHeight()-40) {
					if (!graph.isLocked()) {
						new Thread(new PlotWorker(graph)).start();
          }
					else {
						graph.unlock();
					}
				}
				else if (y > this.getHeight()/2) {
					graph.zoomOutX();
					graph.zoomOutY();
				}
				else {
					graph.zoomInX();
					graph.zoomInY();
				}
			}
			else if (x < 40) {
				if (y > this.getHeight()-40) {
					ScreenNavigator.getInstance().show(GraphViewer.functionForm);
				}
			}
			else {
				if (graph.isLocked()) {
					graph.selectNearest(x, y);
				}
			}
		}
		else {
			setState(60);
		}
		this.repaint();
	}
	
	protected void pointerPressed(final int x, final int y) {
		dragging = false;
		lastX = x;
		lastY = y;
	}

  protected void pointerDragged(final int x, final int y) {
		this.stopRendering();
		// A move counts only beyond 30 pixels on an axis from the anchor: going from (100, 100) to
		// (120, 135) drags the view and moves the anchor. Smaller moves leave the anchor in place,
		// so slow drags add up.
		if (Math.abs(x-lastX) > 30||Math.abs(y-lastY) > 30) {
			dragging = true;
			graph.dragBy(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
			setState(50);
			this.repaint();
		}
	}

	public void onHide() {
		// Runs on every hide, whatever screen comes next.
		GraphViewer.functionForm.restoreRanges(graph);
	}

	public void onShow(final Displayable previous) {
    // All three branches do the same: rebuild the graph from the function form's captured state at
    // the current size, set state 0 so the repaint starts a fresh render, and show plot instead of
    // stop. Other previous screens keep the graph and the state.
    if (previous instanceof FunctionEditor) {
      final GraphSettings settings = GraphViewer.functionForm.captureState();
      setFullScreenMode(Settings.fullScreenMode);
      setState(0);
      graph = new ExtremaView(settings, this.getWidth(), this.getHeight());
      this.removeCommand(stopCommand);
      this.addCommand(plotCommand);
      this.repaint();
    }
    else if (previous instanceof AboutForm2) {
      final GraphSettings settings = GraphViewer.functionForm.captureState();
      setFullScreenMode(Settings.fullScreenMode);
      setState(0);
      graph = new ExtremaView(settings, this.getWidth(), this.getHeight());
      this.removeCommand(stopCommand);
      this.addCommand(plotCommand);
      this.repaint();
    }
    else if (previous instanceof SettingsForm) {
      final GraphSettings settings = GraphViewer.functionForm.captureState();
      setFullScreenMode(Settings.fullScreenMode);
      setState(0);
      graph = new ExtremaView(settings, this.getWidth(), this.getHeight());
      this.removeCommand(stopCommand);
      this.addCommand(plotCommand);
      this.repaint();
    }
	}
}
