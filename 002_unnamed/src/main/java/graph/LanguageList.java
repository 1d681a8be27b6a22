/*
 * Lets the user choose the interface language from Settings.languages on first run. Choosing
 * stores the selection, runs the app's init to build the screens and then updates the graph canvas
 * input mode.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.Settings;

public final class LanguageList extends List implements Screen, CommandListener {
	private GraphViewer app;
	private Command okCommand = new Command("OK", Command.ITEM, 0);

	public LanguageList(GraphViewer app) {
		super("Languages", List.IMPLICIT);
		this.app = app;
		try {
			populateLanguages();
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void populateLanguages() {
		setCommandListener(this);
		// With an IMPLICIT list, choosing an entry fires okCommand.
		setSelectCommand(okCommand);
		deleteAll();
		for (int itemIndex = 0; itemIndex < Settings.languages.length; ++itemIndex) {
			append(Settings.languages[itemIndex].getName(), null);
		}
		// The first language is preselected so that getSelectedIndex returns a valid index.
		setSelectedIndex(0, true);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND || c == okCommand) {
			Settings.setLanguage(getSelectedIndex()); // Store language choice for user

			app.init();
			// This must come after init, which creates graphCanvas.
			GraphViewer.graphCanvas.updateInputMode();
		}
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
