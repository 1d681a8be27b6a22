/*
 * Acts as a callback that, when run, shows the owner task's outputScreen through ScreenNavigator.
 */
package graph;

import unnamed.Callback;

final class ReturnToScreenCallback implements Callback {
	private final EvaluationTask owner;

	ReturnToScreenCallback(EvaluationTask owner) {
		this.owner = owner;
	}

	public final void run() {
		ScreenNavigator.getInstance().show(owner.outputScreen);
	}
}
