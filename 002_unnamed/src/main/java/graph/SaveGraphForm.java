/*
 * Asks for a name, then saves a snapshot of the function editor's current state under that name
 * through GraphStorage, shows a confirmation and returns to the editor. Cancel goes back to the
 * editor without saving. The menu OK command and the OK button both lead to the same handler.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.GraphSettings;
import unnamed.GraphStorage;
import unnamed.Strings;

public final class SaveGraphForm extends Form implements Screen, CommandListener, ItemCommandListener {
	private Command cancelCommand = new Command(Strings.cancel, Command.CANCEL, 0);
	private Command saveCommand = new Command(Strings.ok, Command.OK, 0);
	/**
	 * Same label as saveCommand, but of ITEM type, so it can be the OK button's default command.
	 */
	private Command submitCommand = new Command(Strings.ok, Command.ITEM, 0);
	private TextField nameField = new TextField(Strings.name, "", 50, TextField.NON_PREDICTIVE);
	private StringItem okItem = new StringItem("", Strings.ok, Item.BUTTON);

	public SaveGraphForm() {
		super(Strings.addSample);

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() {
		setCommandListener(this);
		addCommand(saveCommand);
		addCommand(cancelCommand);

		append(nameField);
		append(okItem);
		okItem.setDefaultCommand(submitCommand);
		okItem.setItemCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		ScreenNavigator nav = ScreenNavigator.getInstance();
		if (c == saveCommand || c == submitCommand) {
			// captureState returns settings with an empty name, so the name is set here before
			// saving.
			GraphSettings g = GraphViewer.functionForm.captureState();
			g.name = nameField.getString();
			GraphStorage.getInstance().save(g);
			// The confirmation screen is given the editor as the screen to return to.
			nav.showInfo(Strings.sampleSaved, Strings.sampleSavedMessage, GraphViewer.functionForm);
			// Clearing the name after saving or cancelling leaves the field empty if this form is
			// shown again.
			nameField.setString("");
		} else if (c == cancelCommand) {
			nameField.setString("");
			nav.show(GraphViewer.functionForm);
		}
	}

	public final void commandAction(Command command, Item item) {
		// The button's command goes to the screen handler, so the OK button and the OK command
		// behave the same.
		commandAction(command, this);
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}

}
