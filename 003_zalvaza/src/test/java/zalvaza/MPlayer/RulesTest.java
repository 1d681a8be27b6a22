/*
 * Checks the language file format read by Lang, LRC parsing and time lookup in LyricFile, and that
 * every text id used in the program's sources exists in the shipped English file. load() clears
 * Lang's cached text through reflection, so each test parses its own input.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import unnamed.LyricFile;

/** The rules the jobs rest on: the language file format and the shipped file, LRC timing. */
public class RulesTest {
	static void load(String text) throws Exception {
		// Lang.text is static; setting it to null makes loadText read the given text.
		java.lang.reflect.Field f = Lang.class.getDeclaredField("text");
		f.setAccessible(true);
		f.set(null, null);
		assertTrue(Lang.loadText(new ByteArrayInputStream(text.getBytes("UTF-8"))));
	}

	@Test
	public void langSectionsKeysAndLineBreaks() throws Exception {
		// Section [n with key kk gives id n*100+kk, so [2 with 15 gives 215; a backslash-n becomes
		// a line break, and an id with no section reads as empty.
		load("[0\r\n01:LPlayer\r\n02:two\\nlines\r\n[2\r\n15:Exit in %x% min\r\n");
		assertEquals("LPlayer", Lang.getText(1));
		assertEquals("two\nlines", Lang.getText(2));
		assertEquals("Exit in %x% min", Lang.getText(215));
		assertEquals("", Lang.getText(301)); // no section [3
	}

	/** Every text the code reads is in lang_en.txt, under its own section. */
	@Test
	public void shippedLanguageFileHasEveryText() throws Exception {
		// Paths are relative to the working directory.
		String raw = new String(Files.readAllBytes(new File("src/main/resources/lang_en.txt").toPath()), "UTF-8");
		load(raw);
		StringBuffer src = new StringBuffer();
		for (File f : new File("src/main/java/zalvaza/MPlayer").listFiles())
			src.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		src.append("getText(8)getText(9)getText(10)getText(11)"); // the play mode names, 8+mode
		Matcher m = Pattern.compile("getText\\((\\d+)\\)").matcher(src);
		int n = 0;
		while (m.find()) {
			int id = Integer.parseInt(m.group(1));
			// For id 215 the section starts at "[2" and ends before the next "\r\n["; the key is
			// "15:", with ids below 10 padded to two digits, as in "05:".
			String section = raw.substring(raw.indexOf("[" + id / 100 + "\r\n"));
			int next = section.indexOf("\r\n[");
			if (next > 0) section = section.substring(0, next);
			String key = (id % 100 < 10 ? "0" : "") + id % 100 + ":";
			assertTrue("text " + id, section.contains("\r\n" + key) && Lang.getText(id).length() > 0);
			n++;
		}
		// Over 90 matches shows that the source scan found the files.
		assertTrue(n > 90);
	}

	@Test
	public void lyricsFollowTheMediaTime() {
		LyricFile l = new LyricFile(null);
		// A line with two tags gives two entries, and entries are sorted by time.
		l.parse("[ti:Song]\r\n[00:03.50]World\r\n[00:01.00][01:00.125]Hello\r\n");
		// Times are in µs, and before the first line the index is -1.
		assertEquals(-1, l.lineIndexAt(999000));
		assertEquals(0, l.lineIndexAt(1000000));
		assertEquals("Hello", l.lineText(0));
		assertEquals(0, l.lineIndexAt(3499000));
		assertEquals(1, l.lineIndexAt(3500000));
		assertEquals("World", l.lineText(1));
		// [01:00.125] reads as 60.125 s, so the line changes at 60125000.
		assertEquals(1, l.lineIndexAt(60124000));
		assertEquals(2, l.lineIndexAt(60125000));
		assertEquals("Hello", l.lineText(2));
		// Indexes out of range give an empty string.
		assertEquals("", l.lineText(3));
		assertEquals("", l.lineText(-1));
	}
}
