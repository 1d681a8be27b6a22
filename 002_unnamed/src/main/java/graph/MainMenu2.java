/*
 * A help menu list whose first five entries each open an InfoForm with a title and help text; the
 * sixth opens an AboutForm. Every screen is opened through the ScreenNavigator, so this menu is
 * recorded in its history and back returns here. Commands other than the select command go to the
 * navigator.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.Strings;

public final class MainMenu2 extends List implements Screen, CommandListener {

	private Command selectCommand = new Command(Strings.ok, Command.OK, 0);

	public MainMenu2() {
		super(Strings.help, List.IMPLICIT);
		try {
			// In an IMPLICIT list, choosing an entry fires selectCommand, which commandAction uses
			// to tell a selection apart from the back command.
			setSelectCommand(selectCommand);
			this.setCommandListener(this);
			addCommand(ScreenNavigator.backCommand());
			append(Strings.keyBindings, null);
			append(Strings.basicFunctions, null);
			append(Strings.goniometricFunctions, null);
			append(Strings.otherFunctions, null);
			append(Strings.constants, null);
			append(Strings.about, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public final void commandAction(final Command c, final Displayable s) {
		if (c == selectCommand) {
			// The index checks follow the append order in the constructor, so adding or reordering
			// entries means changing both places; an index outside 0 to 5 does nothing.
			if (getSelectedIndex() == 0) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.keyBindings,
								Strings.keyBindingsHelp));
			} else if (getSelectedIndex() == 1) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.basicFunctions,
								Strings.basicFunctionsHelp));
			} else if (getSelectedIndex() == 2) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.goniometricFunctions, Strings.goniometricHelp));
			} else if (getSelectedIndex() == 3) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.otherFunctions,
								Strings.otherFunctionsHelp));
			} else if (getSelectedIndex() == 4) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.constants, Strings.constantsHelp));
			} else if (getSelectedIndex() == 5) {
				ScreenNavigator.getInstance().show(new AboutForm());
			}
		} else {
			// Any other command, such as the back command, is handed to the navigator.
			ScreenNavigator.getInstance().handleCommand(c);
		}
	}

	public final void onShow(final Displayable pr) {

	}

	public final void onHide() {

	}
}
