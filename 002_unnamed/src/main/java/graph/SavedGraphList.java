/*
 * Lists the saved graphs from GraphStorage by name and lets the user show, delete or reset them.
 * It registers itself as a listener with GraphStorage after the first reload. Every command first
 * passes through the ScreenNavigator, and then the custom commands act on the storage at the
 * selected index.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.GraphSettings;
import unnamed.GraphStorage;
import unnamed.Strings;

public final class SavedGraphList extends List implements Screen,
		CommandListener {

	private Command selectCommand = new Command(Strings.show, Command.SCREEN, 0);
	private Command deleteCommand = new Command(Strings.delete, Command.SCREEN, 1);
	private Command newCommand = new Command(Strings.resetDefaults, Command.SCREEN, 2);

	public SavedGraphList() {
		super(Strings.samples, List.IMPLICIT);
		try {
			this.setCommandListener(this);
			addCommand(ScreenNavigator.backCommand());
			setSelectCommand(selectCommand);
			addCommand(deleteCommand);
			addCommand(newCommand);
			reload();
			GraphStorage.getInstance().addListener(this);
		} catch (final Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the list from scratch, so list positions match storage array indices, which get and
	 * deleteGraph rely on.
	 */
	public final void reload() {
		deleteAll();
		final GraphSettings[] graphs = GraphStorage.getInstance().getGraphs();
		for (int i = 0; i < graphs.length; i++) {
			append(graphs[i].name, null);
		}
	}

	public final void commandAction(final Command c, final Displayable s) {
		// The navigator acts only on back and exit commands, so calling it first still lets the
		// checks below run for the three SCREEN commands.
		ScreenNavigator.getInstance().handleCommand(c);
		if (c == selectCommand) {
			// The chosen saved graph is restored into GraphViewer.functionForm, which is then
			// refreshed.
			GraphViewer.functionForm.restoreState(GraphStorage.getInstance().get(
					getSelectedIndex()));
			GraphViewer.functionForm.refresh();
		} else if (c == deleteCommand) {
			GraphStorage.getInstance().deleteGraph(getSelectedIndex());
		} else if (c == newCommand) {
			GraphStorage.getInstance().newGraph();
		}
	}

	public final void onShow(final Displayable pr) {

	}

	public final void onHide() {

	}
}
