/*
 * Exercises New folder, Rename and Delete in the listing of c/, with one emulator that start
 * leaves on that listing. Each test must end on the c/ listing with a.txt in it, because the next
 * test, whatever its order, selects entries from that listing directly.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** New folder, rename and delete in c/; each test starts and ends in the listing of c/. */
public class FolderTest
{
	static File c;

	@BeforeClass
	public static void start() throws Exception
	{
		c = Emu.root("c");
		new File(c, "a.txt").createNewFile();
		new File(c, "old.txt").createNewFile();
		new File(c, "gone.txt").createNewFile();
		new File(c, "full").mkdir();
		new File(c, "full/x.txt").createNewFile();
		Emu.startFileManager();
		Emu.open("c/", "a.txt");
	}

	@Test
	public void newFolder() throws Exception
	{
		Emu.command("New folder");
		Emu.waitFor("Enter folder name");
		Emu.type("new1");
		Emu.command("OK");
		Emu.waitForItem("new1/");
		assertTrue(new File(c, "new1").isDirectory());
	}

	@Test
	public void newFolderRefusesEmptyBadAndTakenNames() throws Exception
	{
		// taken is created on disk after c/ was listed, so the test leaves the listing and reopens
		// it to show the new folder before New folder is tried.
		new File(c, "taken").mkdir();
		Emu.command("Back");
		Emu.open("c/", "taken/");
		Emu.command("New folder");
		Emu.waitFor("Enter folder name");
		// Three names are refused in a row: blanks only, a name containing a slash, and an
		// existing folder. OK on each alert returns to the name form, and Cancel returns to the
		// listing.
		Emu.type("  ");
		Emu.command("OK");
		Emu.waitFor("No folder name entered.");
		Emu.command("OK");
		Emu.waitFor("Enter folder name");
		Emu.type("bad/");
		Emu.command("OK");
		Emu.waitFor("Illegal character");
		Emu.command("OK");
		Emu.waitFor("Enter folder name");
		Emu.type("taken");
		Emu.command("OK");
		Emu.waitFor("Folder exists.");
		Emu.command("OK");
		Emu.waitFor("Enter folder name");
		Emu.command("Cancel");
		Emu.waitForItem("a.txt");
		assertFalse(new File(c, "bad").exists());
	}

	@Test
	public void rename() throws Exception
	{
		Emu.select("old.txt");
		Emu.command("Rename file/ folder");
		Emu.waitFor("Enter file/ folder name");
		Emu.type("renamed.txt");
		Emu.command("OK");
		Emu.waitForItem("renamed.txt");
		assertTrue(new File(c, "renamed.txt").exists());
		assertFalse(new File(c, "old.txt").exists());
	}

	@Test
	public void renameRefusesTakenName() throws Exception
	{
		Emu.select("a.txt");
		Emu.command("Rename file/ folder");
		Emu.waitFor("Enter file/ folder name");
		// Renaming a file to the name of an existing folder is refused with the same Folder exists
		// alert that New folder shows.
		Emu.type("full");
		Emu.command("OK");
		Emu.waitFor("Folder exists.");
		Emu.command("OK");
		Emu.waitFor("Enter file/ folder name");
		Emu.command("Cancel");
		Emu.waitForItem("a.txt");
		assertTrue(new File(c, "a.txt").exists());
	}

	@Test
	public void deleteFile() throws Exception
	{
		Emu.select("gone.txt");
		Emu.command("Delete");
		Emu.waitFor("Comfirm Delete");
		Emu.command("Delete");
		// waitForItem can only wait for an entry to appear. await therefore checks that gone.txt
		// has left a list that still holds a.txt, which is the refreshed c/ listing.
		Emu.await("gone.txt to leave the list", () -> Emu.current() instanceof List
				&& Emu.indexOf((List) Emu.current(), "gone.txt") < 0 && Emu.indexOf((List) Emu.current(), "a.txt") >= 0);
		assertFalse(new File(c, "gone.txt").exists());
	}

	@Test
	public void deleteNonEmptyFolderFails() throws Exception
	{
		Emu.select("full/");
		Emu.command("Delete");
		Emu.waitFor("Comfirm Delete");
		Emu.command("Delete");
		Emu.waitFor("Deletion failed!");
		Emu.command("OK");
		Emu.waitForItem("full/");
		assertTrue(new File(c, "full/x.txt").exists());
		// the failed delete left the connection on the folder: opening still works
		Emu.open("full/", "x.txt");
		Emu.command("Back");
		Emu.waitForItem("a.txt");
	}
}
