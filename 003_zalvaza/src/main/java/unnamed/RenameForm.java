/*
 * Shows a form prefilled with the last name in a file URL and, when isValid is called, renames
 * that file or folder through JSR-75.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks for a new name of a file or folder (originalPath, a file:/// URL) and shows itself. */
public final class RenameForm extends Form {
	public String originalPath;
	public TextField nameField;

	public RenameForm(Display display, String fileUrl) {
		super(zalvaza.MPlayer.Lang.getText(305));
		originalPath = fileUrl;
		String name = StringUtil.lastSegment(fileUrl, "/");
		if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		nameField = new TextField(zalvaza.MPlayer.Lang.getText(305), name, 255, TextField.ANY);
		append(nameField);
		display.setCurrent(this);
	}

	/** Renames the file to the typed name; false when the name is empty or the rename fails. */
	public boolean isValid() {
		String name = nameField.getString();
		if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		// rename takes a bare name, not a path, so a name holding "/" is refused here like an
		// empty one.
		if (name.length() == 0 || name.indexOf('/') >= 0) return false;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(originalPath, Connector.READ_WRITE);
			// getName ends in "/" for a folder; stripping it lets an unchanged name succeed
			// without calling rename.
			if (!name.equals(fc.getName().replace('/', ' ').trim())) fc.rename(name);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// When open failed, fc is null; the resulting exception is ignored.
			try { fc.close(); } catch (Exception e) { }
		}
	}
}
