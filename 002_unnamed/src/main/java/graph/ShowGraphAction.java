/*
 * Shows the shared graph canvas and repaints it; the PlotWorker passed in is not kept.
 */
package graph;

import unnamed.Callback;

final class ShowGraphAction implements Callback {

			ShowGraphAction(final PlotWorker plotworker) {}

			public void run() {
					final GraphCanvas canvas = GraphViewer.graphCanvas;
					ScreenNavigator.getInstance().show(canvas);
					canvas.repaint();
			}
}
