/*
 * Checks the Properties screen for the drive c/, for a file and for a folder, on one emulator that
 * each test leaves on the drive list. The sizes are known because write fills each file with
 * exactly that many zero bytes.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drive, file and folder properties; each test starts and ends on the drive list. */
public class PropertiesTest
{
	static File c;

	@BeforeClass
	public static void start() throws Exception
	{
		c = Emu.root("c");
		write(new File(c, "a.txt"), 3000);
		new File(c, "docs").mkdir();
		write(new File(c, "docs/b.bin"), 2048);
		Emu.startFileManager();
		Emu.waitForItem("c/");
	}

	static void write(File f, int size) throws Exception
	{
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void driveProperties() throws Exception
	{
		Emu.select("c/");
		Emu.command("Properties");
		String text = Emu.text((Form) Emu.waitFor("Properties"));
		assertTrue(text, text.contains("Drive name: c/"));
		// The expected total is the drive's total space divided by 1024000, using integer
		// division. Available and used sizes are checked only for their labels.
		assertTrue(text, text.contains("Total size: " + c.getTotalSpace() / 1024000 + " MB"));
		assertTrue(text, text.contains("Available size: "));
		assertTrue(text, text.contains("Used size: "));
		Emu.command("OK");
		Emu.waitForItem("c/");
	}

	@Test
	public void fileAndFolderProperties() throws Exception
	{
		Emu.select("c/");
		Emu.command("Open");
		Emu.select("a.txt");
		Emu.command("Properties");
		String text = Emu.text((Form) Emu.waitFor("Properties"));
		// 3000 bytes show as 2 kb, since 3000 / 1024 rounds down to 2. docs/, which holds a
		// 2048-byte file, also shows 2 kb below.
		assertTrue(text, text.contains("File size: 2 kb"));
		assertTrue(text, text.contains("File name: a.txt"));
		assertTrue(text, text.contains("Path: c/"));
		assertTrue(text, text.contains("Writeable: Yes"));
		assertTrue(text, text.contains("Hidden: No"));
		Emu.command("OK");
		Emu.select("docs/");
		Emu.command("Properties");
		text = Emu.text((Form) Emu.waitFor("Properties"));
		assertTrue(text, text.contains("Folder size: 2 kb"));
		assertTrue(text, text.contains("Folder name: docs/"));
		Emu.command("OK");
		// the folder connection was put back: the folder still opens
		Emu.open("docs/", "b.bin");
		Emu.command("Back");
		Emu.waitForItem("a.txt");
		Emu.command("Back");
		Emu.waitForItem("c/");
	}
}
