/*
 * Checks the hidden-files option and the permission list in c/, with one emulator left on the c/
 * listing between tests. .secret is the hidden file and docs/ the folder used. Changes made
 * through OK are checked with await, on the file system or on the listing, since they appear only
 * after the MIDlet's task ends.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Show/hide hidden files and permissions in c/; each test starts and ends in the listing of c/. */
public class HiddenAndPermissionsTest
{
	static File c;

	@BeforeClass
	public static void start() throws Exception
	{
		c = Emu.root("c");
		new File(c, "a.txt").createNewFile();
		new File(c, ".secret").createNewFile();
		new File(c, "docs").mkdir();
		new File(c, "docs/r.txt").createNewFile();
		Emu.startFileManager();
		Emu.open("c/", "a.txt");
	}

	@Test
	public void showAndHideHiddenFiles() throws Exception
	{
		assertEquals(-1, Emu.indexOf((List) Emu.current(), ".secret"));
		Emu.command("Show/ hide hidden files");
		List options = (List) Emu.waitFor("Hidden files and folders");
		// Entry 0 is selected while hidden files are hidden. Choosing entry 1 makes .secret
		// appear, and the second round selects entry 0 again.
		assertTrue(options.isSelected(0));
		options.setSelectedIndex(1, true);
		Emu.command("OK");
		Emu.waitForItem(".secret");
		Emu.command("Show/ hide hidden files");
		options = (List) Emu.waitFor("Hidden files and folders");
		assertTrue(options.isSelected(1));
		options.setSelectedIndex(0, true);
		Emu.command("OK");
		Emu.await(".secret to be hidden", () -> Emu.current() instanceof List
				&& Emu.indexOf((List) Emu.current(), ".secret") < 0 && Emu.indexOf((List) Emu.current(), "a.txt") >= 0);
	}

	@Test
	public void clearThenSetWritePermission() throws Exception
	{
		Emu.select("a.txt");
		Emu.command("File/ folder permissions");
		List flags = (List) Emu.waitFor("a.txt Permissions");
		// For a new file both entries start selected. Clearing entry 1 takes away the owner write
		// bit, and setting it again gives the bit back.
		assertTrue(flags.isSelected(0));
		assertTrue(flags.isSelected(1));
		flags.setSelectedIndex(1, false);
		Emu.command("OK");
		Emu.await("a.txt to lose its write bit", () -> !Files.getPosixFilePermissions(new File(c, "a.txt").toPath())
				.contains(PosixFilePermission.OWNER_WRITE));
		Emu.select("a.txt");
		Emu.command("File/ folder permissions");
		((List) Emu.waitFor("a.txt Permissions")).setSelectedIndex(1, true);
		Emu.command("OK");
		Emu.await("a.txt to get its write bit back", () -> Files.getPosixFilePermissions(new File(c, "a.txt").toPath())
				.contains(PosixFilePermission.OWNER_WRITE));
		Emu.waitForItem("a.txt");
		// Settling lets the last permission task end before the next test sends its commands.
		Emu.settle();
	}

	@Test
	public void cancelPermissionsThenOpenFolder() throws Exception
	{
		Emu.select("docs/");
		Emu.command("File/ folder permissions");
		Emu.waitFor("docs/ Permissions");
		Emu.command("Cancel");
		// After the permission dialog is cancelled, docs/ still opens, and a new folder made there
		// lands in c/docs.
		Emu.open("docs/", "r.txt");
		Emu.command("New folder");
		Emu.waitFor("Enter folder name");
		Emu.type("inbox");
		Emu.command("OK");
		Emu.waitForItem("inbox/");
		assertTrue(new File(c, "docs/inbox").isDirectory());
		Emu.command("Back");
		Emu.waitForItem("a.txt");
	}
}
