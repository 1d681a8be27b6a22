/*
 * Covers the notepad: writing a new note, viewing and saving existing .txt files, and the names
 * and files it refuses, on one emulator left on the c/ listing between tests. Files are written
 * and read as ISO-8859-1, so "café" is four bytes and the comparisons hold byte for byte.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** New note, view/edit a .txt file; each test starts and ends in the listing of c/. */
public class NotepadTest
{
	static File c;

	@BeforeClass
	public static void start() throws Exception
	{
		c = Emu.root("c");
		Files.write(new File(c, "old.txt").toPath(), "first".getBytes("ISO-8859-1"));
		Files.write(new File(c, "edit.txt").toPath(), "caf\u00e9".getBytes("ISO-8859-1"));
		new File(c, "pic.png").createNewFile();
		new File(c, "docs").mkdir();
		new File(c, "docs/r.txt").createNewFile();
		// A string of 1500 zero chars, with each replaced by 'a', gives 1500 bytes of 'a'.
		Files.write(new File(c, "long.txt").toPath(), new String(new char[1500]).replace('\0', 'a').getBytes("ISO-8859-1"));
		Files.write(new File(c, "a_note_with_a_rather_long_name.txt").toPath(), "x".getBytes("ISO-8859-1"));
		Emu.startFileManager();
		Emu.open("c/", "old.txt");
	}

	@Test
	public void newNote() throws Exception
	{
		Emu.command("Notepad");
		((TextBox) Emu.waitFor("Enter Text")).setString("hello");
		Emu.command("Save");
		Emu.waitFor("Enter filename");
		Emu.type("n1");
		Emu.command("OK");
		// The typed name n1 is saved as n1.txt.
		Emu.waitForItem("n1.txt");
		assertEquals("hello", new String(Files.readAllBytes(new File(c, "n1.txt").toPath()), "ISO-8859-1"));
	}

	@Test
	public void newNoteRefusesTakenName() throws Exception
	{
		Emu.command("Notepad");
		((TextBox) Emu.waitFor("Enter Text")).setString("other");
		Emu.command("Save");
		Emu.waitFor("Enter filename");
		// old is refused because old.txt exists. Cancel on the name form goes back to the text,
		// and a second Cancel goes back to the listing, leaving old.txt unchanged.
		Emu.type("old");
		Emu.command("OK");
		Emu.waitFor("File exists.");
		Emu.command("OK");
		Emu.waitFor("Enter filename");
		Emu.command("Cancel");
		Emu.waitFor("Enter Text");
		Emu.command("Cancel");
		Emu.waitForItem("old.txt");
		assertEquals("first", new String(Files.readAllBytes(new File(c, "old.txt").toPath()), "ISO-8859-1"));
	}

	@Test
	public void viewAndEditTextFile() throws Exception
	{
		Emu.select("edit.txt");
		Emu.command("View notepad/ text file");
		TextBox note = (TextBox) Emu.waitFor("Enter Text");
		assertEquals("caf\u00e9", note.getString());
		note.setString("caf\u00e9 au lait");
		Emu.command("Save");
		Emu.waitFor("Enter filename");
		Emu.command("OK");
		// OK keeps the prefilled name and writes over edit.txt. The explicit settle waits for that
		// write and the refreshed listing, because waitForItem alone does not wait for tasks.
		Emu.settle();
		Emu.waitForItem("edit.txt");
		assertEquals("caf\u00e9 au lait", new String(Files.readAllBytes(new File(c, "edit.txt").toPath()), "ISO-8859-1"));
	}

	@Test
	public void viewRefusesOtherFilesAndCancelKeepsBrowsing() throws Exception
	{
		Emu.select("pic.png");
		Emu.command("View notepad/ text file");
		// A .png file is refused with the Invalid file alert.
		Emu.waitFor("Invalid file");
		Emu.command("OK");
		Emu.select("old.txt");
		Emu.command("View notepad/ text file");
		Emu.waitFor("Enter Text");
		Emu.command("Cancel");
		Emu.open("docs/", "r.txt");
		Emu.command("Back");
		Emu.waitForItem("old.txt");
	}

	@Test
	public void viewTextFileOfMoreThan1000Bytes() throws Exception
	{
		Emu.select("long.txt");
		Emu.command("View notepad/ text file");
		// All 1500 characters come back, not only the first 1000.
		assertEquals(1500, ((TextBox) Emu.waitFor("Enter Text")).getString().length());
		Emu.command("Cancel");
		Emu.waitForItem("long.txt");
	}

	@Test
	public void saveTextFileWithALongName() throws Exception
	{
		Emu.select("a_note_with_a_rather_long_name.txt");
		Emu.command("View notepad/ text file");
		((TextBox) Emu.waitFor("Enter Text")).setString("y");
		Emu.command("Save");
		Emu.waitFor("Enter filename");
		Emu.command("OK");
		Emu.settle();
		Emu.waitForItem("a_note_with_a_rather_long_name.txt");
		assertEquals("y", new String(Files.readAllBytes(new File(c, "a_note_with_a_rather_long_name.txt").toPath()), "ISO-8859-1"));
	}
}
