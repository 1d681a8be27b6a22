package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import unnamed.Strings;

public final class InfoForm extends Form implements Screen, CommandListener {
	private StringItem valueItem = new StringItem("", "", Item.PLAIN);
	private StringItem moreInfoItem = new StringItem(Strings.moreInfo, Strings.websiteAddress, Item.PLAIN);

	/**
	 * Creates an info notification form.
	 * 
	 * @param caption
	 *            The description text of the information item
	 * @param alertText
	 *            The information text for display
	 */
	public InfoForm(String caption, String alertText) {
		// The title prefix is the same string as the main menu's fifth entry.
		super(Strings.help + ": " + caption);

		try {
			setCommandListener(this);
			addCommand(ScreenNavigator.backCommand());

			// The caption becomes the label of the value item and alertText its text. moreInfoItem
			// follows with fixed strings.
			valueItem.setLabel(caption);
			append(valueItem);
			append(moreInfoItem);
			valueItem.setText(alertText);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Only the back command exists; it is passed to ScreenNavigator.
	 */
	public final void commandAction(Command c, Displayable d) {
		ScreenNavigator.getInstance().handleCommand(c);
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
