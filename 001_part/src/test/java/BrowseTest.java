/*
 * Browses the emulated drives: files are laid out under c/ next to an empty e/, and the file
 * manager starts on its drive list. The test opens c/ and then docs/, and presses Back twice,
 * first to return to c/ and then to the drive list.
 */
import static org.junit.Assert.*;

import java.io.File;


import org.junit.Test;

public class BrowseTest
{
	@Test
	public void opensDriveAndSubFolderAndGoesBack() throws Exception
	{
		new File(Emu.root("c"), "docs").mkdir();
		new File(Emu.root("c"), "docs/r.txt").createNewFile();
		new File(Emu.root("c"), "a.txt").createNewFile();
		Emu.root("e");
		Emu.startFileManager();
		Emu.select("c/");
		Emu.select("e/");
		Emu.select("c/");
		Emu.command("Open");
		Emu.select("docs/");
		assertTrue(Emu.indexOf(Emu.waitForItem("a.txt"), "a.txt") >= 0);
		Emu.command("Open");
		Emu.waitForItem("r.txt");
		Emu.command("Back");
		Emu.waitForItem("a.txt");
		Emu.command("Back");
		Emu.waitForItem("e/");
	}
}
