/*
 * Computes the critical points from an ExtremaView while a ProgressAlert shows progress and offers
 * cancel, then writes a text listing of them into the output form's value item and a precision
 * note into its title item. The thread that calls run is stored in worker, and both alert
 * callbacks are built around this task. A null or empty result shows an error instead of the
 * listing, and any exception is printed and shown through the ScreenNavigator.
 */
package graph;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.CriticalPoint;
import unnamed.ExtremaView;
import unnamed.Settings;
import unnamed.Strings;

public final class EvaluationTask implements Runnable {

	private ExtremaView dataSource;

	AboutForm2 outputScreen;

	Thread worker;

	public EvaluationTask(final ExtremaView dataSource,
			final AboutForm2 outputScreen) {
		this.dataSource = dataSource;
		this.outputScreen = outputScreen;
	}

	public final void run() {
		try {
			worker = Thread.currentThread();
			final ReturnToScreenCallback returnCallback = new ReturnToScreenCallback(
					this);
			final StopCalculationCallback stopCallback = new StopCalculationCallback(
					this);
			final ProgressAlert progressAlert = new ProgressAlert(
					Strings.busy,
					Strings.calculatingTable, 10, returnCallback);
			progressAlert.enableCancel(true, stopCallback);
			progressAlert.onShow(null);
			ExtremaView.setRunning(true);
			// The alert is passed into getPoints; after it returns, the maximum is reset to the
			// point count so each advance below counts one formatted point.
			final Vector v = dataSource.getPoints(progressAlert);
			if (v == null || v.size() == 0) {
				ScreenNavigator.getInstance().showError(Strings.noCriticalPoints);
				return;
			}
			final StringBuffer buffer = new StringBuffer();
			progressAlert.setMaximum(v.size());
			final Enumeration points = v.elements();
			while (points.hasMoreElements()) {
				// Each point becomes one line of label, index text and "(x, y)", for example
				// "(1.5, -2.0)". The text ":\n\t" and the description are added only when the
				// description is non-empty.
				final CriticalPoint point = (CriticalPoint) points.nextElement();
				buffer.append(Strings.functionLabel);
				buffer.append(point.getIndexText());
				buffer.append("(");
				buffer.append(point.getX());
				buffer.append(", ");
				buffer.append(point.getY());
				buffer.append(")");
				if (point.getDescription() != null
						&& point.getDescription().length() > 0) {
					buffer.append(":\n\t" + point.getDescription());
				}
				buffer.append("\n");
				progressAlert.advance();
			}
			outputScreen.valueItem.setText(buffer.toString());
			outputScreen.titleItem.setText(Strings.calculatedUpTo + " "
					+ Settings.getDecimalPlaces() + " " + Strings.decimals
					+ ".\n" + Strings.decimalsHint);
			// Reached only after both items are set; the empty-result and exception paths leave
			// without calling finish.
			progressAlert.finish();
		} catch (final Exception e) {
			e.printStackTrace();
			ScreenNavigator.getInstance().showException(e);
		}
	}
}
