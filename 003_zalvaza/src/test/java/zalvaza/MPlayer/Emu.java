package zalvaza.MPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Starts LPlayer in MicroEmulator's headless runner for a test and drives it: files under the
 * file roots, the current screen, its commands and keys. One start per JVM (surefire forks one
 * JVM per test class).
 */
public final class Emu {
	/**
	 * Set by the first home() call and returned by every later one, so all calls in the JVM share
	 * one folder.
	 */
	private static File home;

	/** A fresh user.home; call before start(). Files put under root(r) are seen as file:///r/... */
	public static File home() throws Exception {
		if (home == null) {
			// createTempFile reserves a unique name; the file is deleted and a directory is made
			// under that same name.
			home = File.createTempFile("lplayer", "");
			home.delete();
			home.mkdirs();
			// These are set before the emulator starts, which is why start() calls home() first.
			System.setProperty("user.home", home.getPath());
			System.setProperty("java.awt.headless", "true");
			// the phone's locale; MicroEmulator sets it only for MIDlets it loads itself
			if (System.getProperty("microedition.locale") == null) System.setProperty("microedition.locale", "en");
		}
		return home;
	}

	public static File root(String r) throws Exception {
		// With r empty this is the file system folder itself, which put() uses as its base.
		File f = new File(home(), ".microemulator/filesystem/" + r);
		f.mkdirs();
		return f;
	}

	public static File put(String rootPath, byte[] data) throws Exception {
		File f = new File(root(""), rootPath);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(data);
		o.close();
		return f;
	}

	/** Starts LPlayer once per JVM and shows its main screen. */
	public static MIDlet start() throws Exception {
		home();
		// A second start() in the same JVM finds LPlayer already current and skips the launch.
		if (!(midlet() instanceof LPlayer)) {
			org.microemu.app.Headless.main(new String[] { "--device", "standin.device.QueueSafeDevice",
					"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "zalvaza.MPlayer.LPlayer" });
			waitFor(MainCanvas.class);
		}
		// Every call ends on the main screen, so each test starts from the same place whatever the
		// last one left showing.
		show(main());
		return midlet();
	}

	/** The Media list of the main menu (its first item). */
	public static javax.microedition.lcdui.List mediaList() throws Exception {
		start();
		// The MainCanvas has its own mainMenu field, distinct from the MIDlet's field of the same
		// name that main() reads.
		javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) field(main(), "mainMenu");
		show(l);
		return l;
	}

	/** Exit through the main screen's Exit command, then start LPlayer again (RMS is kept). */
	public static MIDlet restart() throws Exception {
		MIDlet old = midlet();
		MainCanvas m = main();
		// The exit command is fired directly on the canvas, and the wait ends once some other
		// MIDlet has become current.
		m.commandAction(m.exitCommand, m);
		waitUntil(new Cond() { public boolean ok() { return midlet() != null && !(midlet() instanceof LPlayer); } });
		return relaunch(old);
	}

	/** Starts LPlayer again after it has ended. */
	public static MIDlet relaunch(MIDlet old) throws Exception {
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// initMIDlet(true) starts the MIDlet again; the wait is for a fresh LPlayer, and the
		// assert, active only with -ea, checks that it is a new instance.
		waitUntil(new Cond() { public boolean ok() { return midlet() instanceof LPlayer; } });
		assert midlet() != old;
		waitFor(MainCanvas.class);
		return midlet();
	}

	public interface Cond { boolean ok() throws Exception; }

	/** Waits up to 5 s for the condition. */
	public static void waitUntil(Cond c) throws Exception {
		// 100 tries 50 ms apart give the 5 s; the condition is checked before each sleep, so one
		// already true returns at once, and an exception from ok() ends the wait.
		for (int i = 0; i < 100; i++) {
			if (c.ok()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; current: " + current());
	}

	/** Selects the row with this label in the current List and chooses its select command. */
	public static void choose(String row) throws Exception {
		// Labels must match exactly and the first match wins; a current screen that is not a List
		// fails the cast.
		javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(row)) {
				l.setSelectedIndex(i, true);
				// command() sends this label to main's select command when it matches that
				// command's label.
				command(Lang.getText(2));
				return;
			}
		throw new AssertionError("no row " + row + " in " + rows(l));
	}

	public static String rows(javax.microedition.lcdui.List l) {
		StringBuffer b = new StringBuffer();
		// Comma-joined labels, used in failure messages and by tests that look for a row.
		for (int i = 0; i < l.size(); i++) b.append(i == 0 ? "" : ",").append(l.getString(i));
		return b.toString();
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	public static MainCanvas main() throws Exception {
		return (MainCanvas) field(midlet(), "mainMenu");
	}

	/** A field of the program's own objects, private ones too. */
	public static Object field(Object o, String name) throws Exception {
		// Walks from the object's class up through its superclasses, so the most specific
		// declaration wins when a name is shadowed; NoSuchFieldException comes only when no class
		// declares it.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Shows a screen and waits until it is current (setCurrent takes effect later). */
	public static void show(final Displayable d) throws Exception {
		Display.getDisplay(midlet()).setCurrent(d);
		// Compared by identity, so the exact object passed in must become current.
		waitUntil(new Cond() { public boolean ok() { return current() == d; } });
	}

	/**
	 * Lets what was asked of the event thread take effect: waits until the events queued so far (a
	 * key, a tap, a screen change) have been handled, then those they queued in turn.
	 */
	public static void settle() throws Exception {
		// callSerially runs its task only after the events already queued; the first round drains
		// those, and the second drains what their handlers queued. A latch still open after 5 s
		// means the event thread is stuck.
		for (int i = 0; i < 2; i++) {
			final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			Display.getDisplay(midlet()).callSerially(new Runnable() { public void run() { done.countDown(); } });
			if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("event thread busy; current: " + current());
		}
	}

	/** Waits up to 5 s for a screen of this class to be current, and returns it. */
	public static Displayable waitFor(Class c) throws Exception {
		for (int i = 0; i < 100; i++) {
			// While no MIDlet is current, as between an exit and a relaunch, current() is not
			// called.
			Displayable d = MIDletBridge.getCurrentMIDlet() == null ? null : current();
			if (d != null && c.isInstance(d)) return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + c.getName() + " shown; current: " + current());
	}

	/** Chooses the current screen's command with this label (or the lists' select command). */
	public static void command(String label) throws Exception {
		Displayable d = current();
		// A List's select command is taken from main's selectCommand field and sent straight to
		// the display; any other label is searched among the commands the current UI shows.
		Command sel = (Command) field(main(), "selectCommand");
		if (label.equals(sel.getLabel()) && d instanceof javax.microedition.lcdui.List) {
			access().commandAction(sel, d);
			settle();
			return;
		}
		Vector v = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < v.size(); i++) {
			Command c = ((CommandUI) v.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access().commandAction(c, d);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static void tap(int x, int y) throws Exception {
		// Press and release at one point, then settle so the handlers have run before the caller
		// checks anything.
		access().pointerPressed(x, y);
		access().pointerReleased(x, y);
		settle();
	}

	public static void key(int code) throws Exception {
		access().keyPressed(code);
		access().keyReleased(code);
		settle();
	}
}
