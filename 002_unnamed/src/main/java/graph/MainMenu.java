/*
 * Shows the main menu as an implicit list of five entries, which open the editor, the calculator,
 * the saved-graph list, the settings and the help screen. The order of the append calls must match
 * the index checks in commandAction.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.Strings;

public final class MainMenu extends List implements Screen, CommandListener {
	private Command selectCommand = new Command(Strings.ok, Command.ITEM, 0);

	public MainMenu() {
		super(Strings.mainMenu, List.IMPLICIT);
		try {
			setSelectCommand(selectCommand);
			setCommandListener(this);

			setTitle(Strings.mainMenu);
			addCommand(ScreenNavigator.exitCommand());
			append(Strings.plotGraph, null);
			append(Strings.calculator, null);
			append(Strings.samples, null);
			append(Strings.settings, null);
			append(Strings.help, null);

			// Clearing the other entries and then selecting 0 makes the editor entry the first
			// focus.
			setSelectedIndex(1, false);
			setSelectedIndex(2, false);
			setSelectedIndex(3, false);
			setSelectedIndex(4, false);
			setSelectedIndex(0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the screen for the selected menu entry.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			if (getSelectedIndex() == 0) {
				ScreenNavigator.getInstance().show(GraphViewer.functionForm);
				// Besides showing the editor, focus moves to its first equation.
				GraphViewer.functionForm.showFirstFunction();
			}
			if (getSelectedIndex() == 1) {
				ScreenNavigator.getInstance().show(GraphViewer.calculatorForm);
			}
			if (getSelectedIndex() == 2) {
				ScreenNavigator.getInstance().show(GraphViewer.samplesList);
			} else if (getSelectedIndex() == 3) {
				// The settings and help screens are built new each time they are chosen.
				ScreenNavigator.getInstance().show(new SettingsForm());
			} else if (getSelectedIndex() == 4) {
				ScreenNavigator.getInstance().show(new MainMenu2());
			}
		} else {
			// Other commands, such as exit, go to the shared navigator.
			ScreenNavigator.getInstance().handleCommand(c);
		}
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
