/*
 * Acts as a callback that stops its owner task by clearing ExtremaView's running flag and then
 * interrupting the task's worker thread.
 */
package graph;

import unnamed.Callback;
import unnamed.ExtremaView;

final class StopCalculationCallback implements Callback {
	private final EvaluationTask owner;

	StopCalculationCallback(EvaluationTask owner) {
		this.owner = owner;
	}

	public final void run() {
		ExtremaView.setRunning(false);
		owner.worker.interrupt();
	}
}
