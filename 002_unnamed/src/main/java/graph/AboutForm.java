/*
 * Shows a read-only about screen. Its items list the version, author, website, contact address,
 * translators and release date, each as a labelled string, and it has one back command that is
 * handled by the shared ScreenNavigator.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.Settings;
import unnamed.Strings;

public final class AboutForm extends Form implements Screen, CommandListener {
	private StringItem authorItem = new StringItem(Strings.author, Strings.authorName);
	private StringItem translatorsItem = new StringItem(Strings.translators, Strings.translatorNames);
	private StringItem websiteItem = new StringItem(Strings.website, Strings.websiteAddress);
	private StringItem emailItem = new StringItem(Strings.email, "info@plotter.example");
	private StringItem versionItem = new StringItem(Strings.version, Settings.version);
	private StringItem copyrightItem = new StringItem(Strings.copyright, Settings.releaseDate);

	public AboutForm() {
		super(Strings.about);
		try {
			// Any exception while the items are being added is printed and swallowed, so the form
			// can end up only partly filled.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() {
		setCommandListener(this);
		addCommand(ScreenNavigator.backCommand());

		// The append order sets the order on screen, so the version comes first even though its
		// field is declared fifth.
		append(versionItem);
		append(authorItem);
		append(websiteItem);
		append(emailItem);
		append(translatorsItem);
		append(copyrightItem);
	}

	public final void commandAction(Command c, Displayable d) {
		// Every command, back included, goes to the shared navigator, so this form holds no
		// navigation logic of its own.
		ScreenNavigator.getInstance().handleCommand(c);
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
