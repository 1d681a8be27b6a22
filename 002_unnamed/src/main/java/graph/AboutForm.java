package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.Settings;
import unnamed.Strings;

/**
 * Read-only information screen whose only command is back, handled by ScreenNavigator.
 */
public final class AboutForm extends Form implements Screen, CommandListener {
	private StringItem nameItem = new StringItem(Strings.author, Strings.authorName);
	private StringItem developerItem = new StringItem(Strings.translators, Strings.translatorNames);
	private StringItem licenseItem = new StringItem(Strings.website, Strings.websiteAddress);
	private StringItem emailItem = new StringItem(Strings.email, "info@plotter.example");
	private StringItem versionItem = new StringItem(Strings.version, Settings.version);
	private StringItem buildItem = new StringItem(Strings.copyright, Settings.releaseDate);

	public AboutForm() {
		super(Strings.about);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() {
		AboutForm self = this;
		self.setCommandListener(self);
		self.addCommand(ScreenNavigator.backCommand());

		// The append order here sets the display order, not the field declaration order.
		self.append(versionItem);
		self.append(nameItem);
		self.append(licenseItem);
		self.append(emailItem);
		self.append(developerItem);
		self.append(buildItem);
	}

	public final void commandAction(Command c, Displayable d) {
		ScreenNavigator.getInstance().handleCommand(c);
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
