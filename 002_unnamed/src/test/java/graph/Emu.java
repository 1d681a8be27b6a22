/*
 * Starts MicroEmulator headless inside the test JVM and then reaches the running MIDlet through
 * MIDletBridge. From there it drives the screens the way a user would: it picks list entries,
 * fires commands by label, presses form items and reads text fields. Every wait goes through
 * await, which polls a condition and, on timeout, fails with a description of the current screen.
 * Several helpers read private MicroEmulator fields through reflection, so they depend on that
 * library's field names.
 */
package graph;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the plotter in MicroEmulator's headless runner with a fresh user.home and
 * drives its screens by their labels. One emulator per JVM (one JVM per test class).
 */
final class Emu {
	static GraphViewer start() throws Exception {
		// A new temporary home for each JVM means the MIDlet's stored settings and records start
		// empty, so the first run shows the language list.
		File home = Files.createTempDirectory("plotter-home").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
				"graph.GraphViewer"});
		// Both the MIDlet and its first screen must exist before access() and current() are used;
		// otherwise access() has no MIDlet to look up.
		await("start", () -> MIDletBridge.getCurrentMIDlet() != null && current() != null);
		return (GraphViewer) MIDletBridge.getCurrentMIDlet();
	}

	/** Picks this language on the language list and goes past the splash to the main menu. */
	static void toMainMenu(String language, String mainMenuTitle) throws Exception {
		choose(language);
		await("splash", () -> current() instanceof SplashCanvas);
		// Any key leaves the splash; '1' is simply a key that the canvas receives.
		access().keyPressed('1');
		waitFor(mainMenuTitle);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess a = access();
		// Returns null, not an exception, while the display is not yet set up, so conditions
		// polled by await can call this early.
		return a == null ? null : a.getCurrent();
	}

	static Displayable waitFor(String title) throws Exception {
		// Titles are matched exactly, so a localized title must be passed in the current language.
		await("screen \"" + title + "\"", () -> current() != null && title.equals(current().getTitle()));
		return current();
	}

	static String describe(Displayable d) {
		// Used only in failure messages. A null screen prints as "null"; lists add their entries,
		// forms add their item text and alerts add their message.
		StringBuilder s = new StringBuilder(d == null ? "null" : d.getClass().getName() + " \"" + d.getTitle() + "\"");
		if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) {
				s.append(i == 0 ? ": " : ", ").append(((List) d).getString(i));
			}
		}
		if (d instanceof Form) {
			s.append(": ").append(text((Form) d));
		}
		if (d instanceof javax.microedition.lcdui.Alert) {
			s.append(": ").append(((javax.microedition.lcdui.Alert) d).getString());
		}
		return s.toString();
	}

	/** Selects the entry of the current list and fires the list's select command. */
	static void choose(String entry) throws Exception {
		// The entry may appear after a screen change, so this waits for it before casting the
		// current screen to a List.
		await("entry \"" + entry + "\"", () -> current() instanceof List && indexOf((List) current(), entry) >= 0);
		List list = (List) current();
		list.setSelectedIndex(indexOf(list, entry), true);
		// Firing the List's own select command, read from its private field, behaves like the user
		// pressing select on an implicit list.
		Field f = List.class.getDeclaredField("selCommand");
		f.setAccessible(true);
		access().commandAction((Command) f.get(list), list);
	}

	static int indexOf(List list, String entry) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				return i;
			}
		}
		// -1 means the entry is missing; callers such as the samples test assert on that value.
		return -1;
	}

	/** Fires the screen command with this label. */
	static void command(String label) {
		Displayable d = current();
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			// The first command whose label matches is fired; if two commands share a label, only
			// the first is reachable this way.
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command \"" + label + "\" on " + describe(d));
	}

	/** Presses the button (string item) or fires the default command of the item with this text or label. */
	static void press(String textOrLabel) throws Exception {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			// An item is matched by its label, or, for a StringItem, by its text, so a button can
			// be found by what it shows.
			if (textOrLabel.equals(item.getLabel())
					|| item instanceof StringItem && textOrLabel.equals(((StringItem) item).getText())) {
				Field f = Item.class.getDeclaredField("defaultCommand");
				f.setAccessible(true);
				Field l = Item.class.getDeclaredField("commandListener");
				l.setAccessible(true);
				((ItemCommandListener) l.get(item)).commandAction((Command) f.get(item), item);
				return;
			}
		}
		throw new AssertionError("no item \"" + textOrLabel + "\" on " + describe(form));
	}

	/** The text field of the current form with this label. */
	static TextField field(String label) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
				return (TextField) form.get(i);
			}
		}
		throw new AssertionError("no field \"" + label + "\" on " + describe(form));
	}

	/** Labels and texts of a form's items, one per line. */
	static String text(Form form) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			// An item with no label is written as "null", because StringBuilder appends a null
			// String that way.
			s.append(item.getLabel());
			if (item instanceof StringItem) {
				s.append(" ").append(((StringItem) item).getText());
			} else if (item instanceof TextField) {
				s.append(" ").append(((TextField) item).getString());
			}
			s.append('\n');
		}
		return s.toString();
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition gets 20 seconds and is checked every 20 ms. The deadline is checked only
		// after a failed check, so a condition that becomes true late still passes.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen: " + describe(current()));
			}
			Thread.sleep(20);
		}
	}
}
