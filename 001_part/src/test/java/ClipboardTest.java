/*
 * Checks copy, cut and paste between the drives c/ and e/, with one emulator shared by every test
 * of the class. start gives each test its own files in c/, so the tests don't depend on their run
 * order. take opens c/ and applies Copy file or Cut file to one entry. pasteIn goes back to the
 * drive list, opens the other drive and pastes. leave returns to the drive list that the next test
 * starts from.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;


import org.junit.BeforeClass;
import org.junit.Test;

/** Copy, cut and paste between c/ and e/; each test starts and ends on the drive list. */
public class ClipboardTest
{
	static File c, e;

	@BeforeClass
	public static void start() throws Exception
	{
		c = Emu.root("c");
		e = Emu.root("e");
		Files.write(new File(c, "copy.txt").toPath(), "copied bytes".getBytes());
		Files.write(new File(c, "move.txt").toPath(), "moved bytes".getBytes());
		Files.write(new File(c, "stay.txt").toPath(), "stays".getBytes());
		Files.write(new File(c, "cut1.txt").toPath(), "cut first".getBytes());
		Files.write(new File(c, "copy2.txt").toPath(), "copied second".getBytes());
		// e.txt gives e/ a known entry, so pasteIn has something to wait for before it pastes.
		new File(e, "e.txt").createNewFile();
		Emu.startFileManager();
		Emu.waitForItem("e/");
	}

	static void take(String command, String file) throws Exception
	{
		Emu.select("c/");
		Emu.command("Open");
		Emu.select(file);
		Emu.command(command);
	}

	static void pasteIn(String root, String entry, String expect) throws Exception
	{
		Emu.command("Back");
		Emu.select(root);
		Emu.command("Open");
		// Waiting for a known entry of the target drive makes sure Paste file is fired on that
		// drive's listing and not on the listing shown before it.
		Emu.waitForItem(entry);
		Emu.command("Paste file");
		Emu.waitForItem(expect);
	}

	static void leave() throws Exception
	{
		Emu.command("Back");
		Emu.waitForItem("e/");
	}

	@Test
	public void copyAndPasteIntoAnotherDrive() throws Exception
	{
		take("Copy file", "copy.txt");
		pasteIn("e/", "e.txt", "copy.txt");
		assertEquals("copied bytes", new String(Files.readAllBytes(new File(e, "copy.txt").toPath())));
		assertTrue(new File(c, "copy.txt").exists());
		// A second paste after one copy finds nothing to paste, and OK on the alert returns to the
		// same listing.
		Emu.command("Paste file");
		Emu.waitFor("Nothing to paste!");
		Emu.command("OK");
		Emu.waitForItem("copy.txt");
		leave();
	}

	@Test
	public void cutAndPasteMovesTheFile() throws Exception
	{
		take("Cut file", "move.txt");
		pasteIn("e/", "e.txt", "move.txt");
		assertEquals("moved bytes", new String(Files.readAllBytes(new File(e, "move.txt").toPath())));
		assertFalse(new File(c, "move.txt").exists());
		leave();
	}

	@Test
	public void cutAndPasteIntoTheSameFolderKeepsTheFile() throws Exception
	{
		take("Cut file", "stay.txt");
		Emu.command("Paste file");
		Emu.waitFor("File exists");
		Emu.command("OK");
		Emu.waitForItem("stay.txt");
		assertEquals("stays", new String(Files.readAllBytes(new File(c, "stay.txt").toPath())));
		leave();
	}

	@Test
	public void copyAfterCutDeletesNothing() throws Exception
	{
		// The copy replaces the pending cut, so the paste below moves nothing and cut1.txt stays
		// in c/.
		take("Cut file", "cut1.txt");
		Emu.select("copy2.txt");
		Emu.command("Copy file");
		pasteIn("e/", "e.txt", "copy2.txt");
		assertTrue(new File(c, "cut1.txt").exists());
		assertTrue(new File(c, "copy2.txt").exists());
		assertEquals("copied second", new String(Files.readAllBytes(new File(e, "copy2.txt").toPath())));
		leave();
	}
}
