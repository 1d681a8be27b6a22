/*
 * Shows progress of a long task as a modal Alert with a gauge. Callers call advance once per step,
 * which updates a percentage in the text, and finish runs the finish callback or else returns to
 * the screen that was current when the alert appeared. enableCancel adds a cancel command that
 * runs a cancel callback.
 */
package graph;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import unnamed.Callback;
import unnamed.Strings;

public final class ProgressAlert implements Screen, CommandListener {
	private Alert alert;
	private String message;
	private Gauge progressGauge;
	private Displayable returnScreen;
	private Callback finishAction;
	private Callback cancelAction;
	private static Command cancelCommand = new Command(Strings.cancel, Command.CANCEL, 0);

	public ProgressAlert(String title, String message, int max, Callback finishAction) {
		this.message = message;
		alert = new Alert(title, message, null, null);
		alert.setTimeout(Alert.FOREVER);
		// A max of zero or less gives an indefinite, continuously running gauge; a positive max
		// gives a stepped gauge that starts at 0.
		if (max <= 0) {
			progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		} else {
			progressGauge = new Gauge(null, false, max, Gauge.CONTINUOUS_IDLE);
		}
		try {
			alert.setIndicator(progressGauge);
		} catch (IllegalArgumentException e) {
			// MicroEmulator 2.0.4 refuses every gauge here; the text still shows the percentage.
		}
		// With no dismiss command and a FOREVER timeout, the alert stays up until finish or
		// cancel.
		alert.removeCommand(Alert.DISMISS_COMMAND);
		alert.setCommandListener(this);
		// This is captured at construction and captured again in onShow.
		returnScreen = ScreenNavigator.getInstance().getCurrent();
		this.finishAction = finishAction;
	}

	public final void setMaximum(int max) {
		progressGauge.setMaxValue(max);
	}

	public final void advance() {
		progressGauge.setValue(progressGauge.getValue() + 1);
		// Integer arithmetic: with max 40 after 10 advances, the value is 100*10/40 = 25, so the
		// text reads "message (25%)".
		final int percent = 100 * progressGauge.getValue() / progressGauge.getMaxValue();
		alert.setString(message + " (" + percent + "%)");
	}

	public final void onShow(Displayable fromScreen) {
		returnScreen = ScreenNavigator.getInstance().getCurrent();
		// The alert is shown over the screen it will return to.
		ScreenNavigator.getInstance().showAlert(alert, returnScreen);
	}

	public final void finish() {
		if (finishAction != null) {
			finishAction.run();
		} else {
			ScreenNavigator.getInstance().show(returnScreen);
		}
	}

	/**
	 * The cancel command appears only after this call. Its action runs cancelAction when one is
	 * set.
	 */
	public final void enableCancel(boolean autoReturn, Callback cancelAction) {
		this.cancelAction = cancelAction;
		alert.addCommand(cancelCommand);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == cancelCommand || c == Alert.DISMISS_COMMAND) {
			if (cancelAction != null) {
				// A cancel callback, when set, replaces the default navigation.
				cancelAction.run();
			} else {
				ScreenNavigator.getInstance().show(s);
			}
		}
	}

	public final void onHide() {
	}
}
