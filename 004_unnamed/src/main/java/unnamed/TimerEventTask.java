/*
 * Timer task that passes its stored object as the event to a listener, logging any Throwable so
 * that it does not escape run and end the Timer's thread.
 */
package unnamed;

import java.util.TimerTask;

public final class TimerEventTask extends TimerTask {
	private final Listener target;
	private final Object eventData;
	
	public TimerEventTask(final Listener target, final Object o) {
		this.target = target;
		this.eventData = o;
	}
	
	@Override
	public final void run() {
		try {
			this.target.event(eventData, null, null, null);
		}
        catch (Throwable e) {
			Logger.logError("Error while executing TimerEvent: " + this.eventData + ", "  + null + ", "  + null + ", "  + null, e);
		}
	}
}
