/*
 * Drives the file manager MIDlet from JUnit tests inside MicroEmulator's headless runner. home
 * points user.home at a temporary folder before the emulator starts, root makes drive folders
 * under it, and start launches the MIDlet and waits for its first screen. Tests then alternate
 * select and command, which both call settle first, so the previous command's task threads have
 * ended and their screens are shown. waitFor, waitForItem and await poll every 20 ms and fail
 * after 10 seconds with a description of the current screen. The thread snapshot that command
 * takes is the state settle compares against.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless runner with a fresh temporary
 * user.home (file roots under home/.microemulator/filesystem) and drives its screens.
 * One emulator per JVM (surefire forks one JVM per test class).
 */
final class Emu
{
	static File home;

	/** Makes the temporary user.home; call before anything touches the emulator. */
	static File home() throws IOException
	{
		// The first call creates the folder and sets the properties. Later calls return the same
		// folder, so every test class in one JVM shares one home.
		if (home == null)
		{
			home = Files.createTempDirectory("midlet-home").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("java.awt.headless", "true");
		}
		return home;
	}

	/** A file root folder (e.g. "c"), made if missing. */
	static File root(String name) throws IOException
	{
		File f = new File(home(), ".microemulator/filesystem/" + name);
		f.mkdirs();
		return f;
	}

	static MIDlet start(String midletClass) throws Exception
	{
		home();
		Headless.main(new String[] { "--device", "standin.device.QueueSafeDevice", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystemBridge", midletClass });
		long end = System.currentTimeMillis() + 10000;
		// Both the MIDlet and a current screen must exist, since access and every later wait read
		// the screen of the current MIDlet.
		while (MIDletBridge.getCurrentMIDlet() == null || current() == null)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("MIDlet did not start: " + midletClass);
			}
			Thread.sleep(20);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the file manager and leaves the splash screen for the drive list. */
	static void startFileManager() throws Exception
	{
		start("FileManagerMIDlet");
		key(javax.microedition.lcdui.Canvas.KEY_POUND);
	}

	/** Selects the entry, fires Open and waits for the expected entry of the new listing. */
	static void open(String entry, String expect) throws Exception
	{
		select(entry);
		command("Open");
		waitForItem(expect);
	}

	static DisplayAccess access()
	{
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	static Displayable current()
	{
		DisplayAccess a = access();
		return a == null ? null : a.getCurrent();
	}

	static String title(Displayable d)
	{
		return d == null ? null : d.getTitle();
	}

	/** Waits until the current screen has this title and returns it. */
	static Displayable waitFor(String title) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			Displayable d = current();
			if (d != null && title.equals(d.getTitle()))
			{
				return d;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("expected screen \"" + title + "\", got \"" + title(d) + "\" ("
						+ (d == null ? null : d.getClass().getName()) + ")");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the current List holds the entry. */
	static List waitForItem(String item) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			if (current() instanceof List && indexOf((List) current(), item) >= 0)
			{
				return (List) current();
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("no entry \"" + item + "\" in " + describe(current()));
			}
			Thread.sleep(20);
		}
	}

	static int indexOf(List list, String item)
	{
		// Entries must match exactly, and the first match is returned, so a folder must be given
		// with its trailing slash, as in "docs/". -1 means the entry is absent.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.getString(i).equals(item))
			{
				return i;
			}
		}
		return -1;
	}

	static String describe(Displayable d)
	{
		// A List titled File Explorer with the single entry a.txt gives "File Explorer: a.txt". A
		// null title shows as "null", and a screen that is not a List gives only its title.
		StringBuilder s = new StringBuilder(String.valueOf(title(d)));
		if (d instanceof List)
		{
			for (int i = 0; i < ((List) d).size(); i++)
			{
				s.append(i == 0 ? ": " : ", ").append(((List) d).getString(i));
			}
		}
		return s.toString();
	}

	/** Waits for the last command's tasks to end, then selects the entry in the current List. */
	static void select(String item) throws Exception
	{
		// Settling first stops a task still running from the last command from replacing the list
		// after the selection has been made.
		settle();
		List list = waitForItem(item);
		list.setSelectedIndex(indexOf(list, item), true);
	}

	/** Waits for the last command's tasks to end, then fires the command with this label. */
	static void command(String label) throws Exception
	{
		settle();
		// The snapshot is taken after settling and before firing, so any Thread-N missing from it
		// was started by this command, and settle waits for it.
		started = Thread.getAllStackTraces().keySet();
		fire(label);
	}

	/**
	 * Fires the command with this label on the current screen (waits for it to be there) at once,
	 * while the last command's tasks may still run; settle() then waits for them and this one's.
	 */
	static void fire(String label) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			Displayable d = current();
			// The commands are read again from the current screen's UI on each try, so a command
			// that appears only after the screen changes is still found within the 10 seconds.
			Vector commands = access().getCurrentUI().getCommandsUI();
			for (int i = 0; i < commands.size(); i++)
			{
				Command c = ((CommandUI) commands.elementAt(i)).getCommand();
				if (c.getLabel().equals(label))
				{
					// The first command with an equal label runs, with the screen read at the
					// start of this try as its source.
					access().commandAction(c, d);
					return;
				}
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("no command \"" + label + "\" on " + describe(d));
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The set starts empty, so before the first command every live thread named Thread-N counts as
	 * unfinished.
	 */
	private static java.util.Set<Thread> started = java.util.Collections.emptySet();

	/**
	 * Waits until the threads ("Thread-N") that the last command started have ended and the screens
	 * they set have been shown (the emulator shows them on its event thread, which reads the
	 * screen's commands while a next task may change them).
	 */
	static void settle() throws Exception
	{
		await("the last command's tasks", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
			{
				if (!started.contains(t) && t.getName().matches("Thread-\\d+"))
				{
					return false;
				}
			}
			return true;
		});
		AtomicBoolean shown = new AtomicBoolean();
		// callSerially queues the runnable on the event thread behind the screen changes already
		// queued, so the flag turns true only after those have been handled.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> shown.set(true));
		await("the screens set before", shown::get);
	}

	static void key(int keyCode)
	{
		access().keyPressed(keyCode);
	}

	/** Waits until the condition holds. */
	static void await(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		// An exception thrown by the condition ends the wait and is passed on to the caller.
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + "; screen: " + describe(current()));
			}
			Thread.sleep(20);
		}
	}

	/** The text of a Form's string items, one per line. */
	static String text(Form form)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
		{
			if (form.get(i) instanceof StringItem)
			{
				// Items that are not StringItems are skipped. Each text is followed by a newline,
				// the last one included.
				s.append(((StringItem) form.get(i)).getText()).append('\n');
			}
		}
		return s.toString();
	}

	/** Types into the first TextField of the current Form. */
	static void type(String text)
	{
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			if (form.get(i) instanceof TextField)
			{
				((TextField) form.get(i)).setString(text);
				return;
			}
		}
		throw new AssertionError("no text field on " + describe(form));
	}
}
