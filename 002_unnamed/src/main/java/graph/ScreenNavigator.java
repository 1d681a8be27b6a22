/*
 * A singleton that switches the display between screens, keeps a stack of past screens for back
 * navigation and calls onHide and onShow on screens that implement Screen. init must be called
 * with the GraphViewer before any other use, since display and viewer start out null. show,
 * showAlert and showItem record the current screen in history before switching. goBack pops to the
 * latest entry of a different class than the current screen, falling back to the main menu. Errors
 * and info messages appear as alerts through the same path.
 */
package graph;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

import unnamed.Strings;

public final class ScreenNavigator {

	private GraphViewer viewer = null;
	private Display display;
	private static ScreenNavigator instance = null;
	private Stack history = new Stack();

	/**
	 * A new Command is built on every call; back detection compares the command type, not
	 * identity, so any BACK-typed command counts.
	 */
	public static final Command backCommand() {
		return new Command(Strings.back, Command.BACK, -5);
	}

	public static final boolean isBackCommand(final Command c) {
		if (c.getCommandType() == Command.BACK)
			return true;
		return false;
	}

	public static final Command exitCommand() {
		return new Command(Strings.exit, Command.EXIT, 0);
	}

	public static ScreenNavigator getInstance() {
		if (instance == null)
			instance = new ScreenNavigator();
		return instance;
	}

	public final void init(final GraphViewer viewer) {
		this.viewer = viewer;
		display = Display.getDisplay(viewer);
	}

	/**
	 * Returns true only for back and exit commands; exit saves everything before notifyDestroyed
	 * ends the MIDlet.
	 */
	public final boolean handleCommand(final Command c) {
		if (isBackCommand(c)) {
			goBack();
			return true;
		}
		if (c == null)
			return false;
		if (c.getCommandType() == Command.EXIT) {
			viewer.saveEverything();
			viewer.notifyDestroyed();
			return true;
		}
		return false;
	}

	private void recordHistory() {
		Displayable current = display.getCurrent();
		// Reaching the main menu discards all history, so back from any screen opened directly
		// from it leads to the menu.
		if (current instanceof MainMenu)
			history = new Stack();
		// drop every screen recorded after an earlier visit of the current one
		while (history.contains(current))
			while (history.pop() != current)
				;
		// The language list, splash canvas and alerts are never recorded, so back never returns to
		// them.
		if ((!(current instanceof LanguageList))
				&& (!(current instanceof SplashCanvas))
				&& (!(current instanceof Alert))) {
			history.addElement(current);
		}

	}

	public final void goBack() {
		Displayable destination = history.isEmpty() ? null : (Displayable) history.pop();
		if (destination == null) {
			show(GraphViewer.mainMenu);
			return;
		}
		// Entries of the current screen's class are skipped. For example, with history [menu, F1]
		// and current F2 of the same class, F1 is skipped and menu becomes the destination; an
		// emptied stack shows the main menu.
		while (display.getCurrent().getClass().equals(destination.getClass())) {
			if (history.isEmpty()) {
				show(GraphViewer.mainMenu);
				return;
			}
			destination = (Displayable) history.pop();
		}
		// Any MainMenu taken from history is replaced by the shared GraphViewer.mainMenu.
		if (destination instanceof MainMenu) {
			// return to the shared main menu instance
			destination = GraphViewer.mainMenu;
		}
		// Unlike show, this does not call recordHistory, so the screen being left is not pushed.
		try {
			if (display.getCurrent() != null)
				if (display.getCurrent() instanceof Screen)
					((Screen) display.getCurrent()).onHide();
			if (destination instanceof Screen) {
				((Screen) destination).onShow(display.getCurrent());
			}
			display.setCurrent(destination);
		} catch (final Exception e) {
			showException(e);
			e.printStackTrace();
		}

	}

	public final void show(final Displayable screen) {
		try {
			recordHistory();
			if (display.getCurrent() instanceof Screen)
				((Screen) display.getCurrent()).onHide();
			if (screen instanceof Screen)
				((Screen) screen).onShow(display.getCurrent());
			display.setCurrent(screen);
		} catch (final Exception e) {
			showException(e);
			e.printStackTrace();
		}
	}

	public final void showAlert(final Alert screen, final Displayable nextScreen) {
		try {
			recordHistory();
			if (display.getCurrent() instanceof Screen)
				((Screen) display.getCurrent()).onHide();
			if (nextScreen instanceof Screen)
				((Screen) nextScreen).onShow(display.getCurrent());
			display.setCurrent(screen, nextScreen);
		} catch (final Exception e) {
			showException(e);
			e.printStackTrace();
		}
	}

	public final void showItem(final Item item) {
		try {
			recordHistory();
			if (display.getCurrent() instanceof Screen)
				((Screen) display.getCurrent()).onHide();
			display.setCurrentItem(item);
		} catch (final Exception e) {
			showException(e);
			e.printStackTrace();
		}
	}

	public final Displayable getCurrent() {
		return display.getCurrent();
	}

	public final GraphViewer getViewer() {
		return viewer;
	}

	/**
	 * When an alert is already showing, the error instead leads to the screen on top of history;
	 * if that is also an alert, the message is not shown.
	 */
	public final void showError(final String message) {
		final Displayable current = display.getCurrent();
		if (!(current instanceof Alert)) {
			showErrorAlert(message, current);
			return;
		}
		final Displayable peek = (Displayable) history.peek();
		if (!(peek instanceof Alert)) {
			showErrorAlert(message, peek);
		}
	}

	private void showErrorAlert(final String message, final Displayable current) {
		// The alert stays until dismissed, then showAlert moves on to the given screen.
		final Alert errorAlert = new Alert(Strings.error, message, null,
				AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		showAlert(errorAlert, current);
	}

	public final void showInfo(final String title, final String message,
			final Displayable nextDisplayable) {
		final Alert infoAlert = new Alert(title, message, null, AlertType.INFO);
		// The info alert closes after 2000 ms and then shows nextDisplayable; if the next screen
		// is itself an Alert, nothing is shown.
		infoAlert.setTimeout(2000);
		if (!(nextDisplayable instanceof Alert))
			showAlert(infoAlert, nextDisplayable);
	}

	public final void showException(final Exception e) {
		showError(e.getMessage());
	}

}
