/*
 * Worker thread that takes DelayedCallback tasks from the shared queue one at a time, oldest
 * first, and runs each outside the queue lock until DelayedCallback stops running.
 */
package unnamed;

final class TaskWorker extends Thread {
    TaskWorker(String string) {
		super(string);
    }

    public final void run() {
		while (DelayedCallback.isRunning()) {
	    	DelayedCallback delayedCallback = TaskWorker.takeTask();
	    	if (delayedCallback == null) {
				break;
	    	}
	    	DelayedCallback.runCallback(delayedCallback);
		}
    }

    private static DelayedCallback takeTask() {
		DelayedCallback delayedCallback = null;
		Object object = DelayedCallback.getQueue();
		synchronized (object) {
	    	// Waits on the queue's monitor while the queue is empty. An interrupt is ignored, and
	    	// the loop rechecks both conditions.
	    	while (DelayedCallback.isRunning() && DelayedCallback.getQueue().isEmpty()) {
				try {
		    		DelayedCallback.getQueue().wait();
				} catch (InterruptedException interruptedException) {
				}
	    	}
	    	// Returning null makes run end.
	    	if (!DelayedCallback.isRunning()) {
				return null;
			}
	    	delayedCallback = (DelayedCallback)DelayedCallback.getQueue().firstElement();
	    	DelayedCallback.getQueue().removeElementAt(0);
		}
		return delayedCallback;
    }
}
