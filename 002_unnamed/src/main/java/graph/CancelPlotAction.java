package graph;

import unnamed.Callback;
import unnamed.ExtremaView;

/**
 * The <code>CancelPlotAction</code> can be executed to interupt the interuptable plotting task.
 */
final class CancelPlotAction implements Callback {
		
		/**
		 * Clears the running flag, then interrupts the worker thread. owner.worker must already
		 * have been set by PlotWorker.run.
		 */
		public void run() {
			ExtremaView.setRunning(false);
			owner.worker.interrupt();
		}
		
		private final PlotWorker owner;
		
		CancelPlotAction(final PlotWorker worker) {
			this.owner = worker;
		}
}
