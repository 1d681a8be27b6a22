package graph;

import javax.microedition.lcdui.Display;

import unnamed.Callback;
import unnamed.ExtremaView;
import unnamed.Strings;

/**
 * Runs a plot lock on a background thread behind a cancellable progress alert.
 */
public final class PlotWorker implements Runnable {

    public void run() {
            try {
                    // Stored before the alert appears so that CancelPlotAction can interrupt this
                    // thread.
                    worker = Thread.currentThread();
                    final Callback cancelAction = new CancelPlotAction(this);
                    final Callback showGraphAction = new ShowGraphAction(this);
                    final ProgressAlert progressAlert = new ProgressAlert(Strings.busy, Strings.evaluatingFunction, 100, showGraphAction);
                    progressAlert.enableCancel(true, cancelAction);
                    progressAlert.onShow(null);

                    ExtremaView.setRunning(true);
                    // Blocks until the lock returns. If it throws, progressAlert.finish() is skipped.
                    plotter.lock(progressAlert);
                    // On the event thread, between paints: a render started before the lock lacks the
                    // points, so it is stopped, and state 40 has the next paint render them.
                    Display.getDisplay(ScreenNavigator.getInstance().getViewer()).callSerially(new Runnable() {
                            public void run() {
                                    GraphViewer.graphCanvas.stopRendering();
                                    GraphCanvas.setState(40);
                            }
                    });
                    GraphViewer.graphCanvas.repaint();
                    progressAlert.finish();

            }
            catch (final Exception e) {
                    e.printStackTrace();
                    ScreenNavigator.getInstance().showException(e);
            }
    }

    public PlotWorker(final ExtremaView plotter) {
            this.plotter = plotter;
    }

    Thread worker;
    private ExtremaView plotter;

}
