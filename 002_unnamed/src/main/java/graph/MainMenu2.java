package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.Strings;

/**
 * Help menu. Each entry opens an info form with its text, and the last entry opens the about form.
 */
public final class MainMenu2 extends List implements Screen, CommandListener {

	private Command selectCommand = new Command(Strings.select, Command.OK, 0);

	public MainMenu2() {
		super(Strings.helpMenuTitle, List.IMPLICIT);
		try {
			setSelectCommand(selectCommand);
			this.setCommandListener(this);
			addCommand(ScreenNavigator.backCommand());
			// Append order fixes the index each entry has in commandAction. Reordering these lines
			// needs the same change there.
			append(Strings.functionValue, null);
			append(Strings.supportedFunctions, null);
			append(Strings.tutorial, null);
			append(Strings.functionList, null);
			append(Strings.help, null);
			append(Strings.about, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public final void commandAction(final Command c, final Displayable s) {
		if (c == selectCommand) {
			// Indices 0 to 5 follow the append order in the constructor. Any other index does
			// nothing.
			if (getSelectedIndex() == 0) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.functionValue,
								Strings.functionValueHelp));
			} else if (getSelectedIndex() == 1) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.supportedFunctions,
								Strings.supportedFunctionsHelp));
			} else if (getSelectedIndex() == 2) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.tutorial, Strings.tutorialHelp));
			} else if (getSelectedIndex() == 3) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.functionList,
								Strings.functionListHelp2));
			} else if (getSelectedIndex() == 4) {
				ScreenNavigator.getInstance().show(
						new InfoForm(Strings.help, Strings.help1));
			} else if (getSelectedIndex() == 5) {
				ScreenNavigator.getInstance().show(new AboutForm());
			}
		} else {
			// Back and every other command go to the navigator.
			ScreenNavigator.getInstance().handleCommand(c);
		}
	}

	public final void onShow(final Displayable pr) {

	}

	public final void onHide() {

	}
}
