/*
 * Shows a whole text file as one StringItem and, on any command, returns to the screen that was
 * current before show.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import zalvaza.MPlayer.MainCanvas;

/** The e-book reader: shows a text file, decoded with the language file's charset. Back returns. */
public final class BookReader extends Form implements CommandListener {
	private MainCanvas owner;
	private Displayable previous;

	public BookReader(MainCanvas owner) {
		super(zalvaza.MPlayer.Lang.getText(1));
		this.owner = owner;
		addCommand(owner.backCommand);
		setCommandListener(this);
	}

	public void open(InputStream in) {
		// Clears the previous book, so reopening replaces the text instead of adding to it.
		deleteAll();
		String text;
		try {
			text = StringUtil.fromBytes(StringUtil.readBytes(in));
		} catch (Exception e) {
			// A read or decode failure shows language text 224 in place of the book.
			text = zalvaza.MPlayer.Lang.getText(224);
		}
		append(new StringItem(null, text));
	}

	public void show() {
		Displayable d = owner.display.getCurrent();
		// Kept unchanged when the reader is already current, so Back never leads back to the
		// reader itself.
		if (d != this) previous = d;
		owner.display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Back is the only command added; with no earlier screen it falls back to the owner
		// canvas.
		owner.display.setCurrent(previous != null ? previous : owner);
	}
}
