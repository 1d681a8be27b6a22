/*
 * Runs the player in the emulator with two files put under root e before start, then types
 * addresses or opens files and checks which screen and playlist result. The helpers are shared:
 * type fills the address form and sends a command, and bookText reads the reader's single item.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BookReader;
import unnamed.FileBrowserList;

/**
 * Typed addresses, the name map /d (the test one: readme → res:/readme.txt, tunes →
 * file:///e/music/), the e-book reader and favourites.
 */
public class AddressTest {
	@BeforeClass
	public static void files() throws Exception {
		Emu.put("e/music/a.mid", new byte[] { 1 });
		Emu.put("e/music/story.txt", "Once upon a time".getBytes("UTF-8"));
		Emu.start();
	}

	static void type(String address, String command) throws Exception {
		// Each call starts from the media list and waits for the address form before typing into
		// its first field.
		Emu.mediaList();
		Emu.choose(Lang.getText(15));
		Form f = (Form) Emu.waitFor(Form.class);
		((TextField) f.get(0)).setString(address);
		Emu.command(command);
	}

	static String bookText() throws Exception {
		BookReader r = (BookReader) Emu.waitFor(BookReader.class);
		return ((StringItem) r.get(0)).getText();
	}

	@Test
	public void typedFolderOpensTheBrowserWithoutPlaying() throws Exception {
		// Snapshot of the engine's playlist, so the test can show that the folder address left it
		// unchanged.
		String before = Emu.field(Emu.main().engine, "playlist").toString();
		type("tunes", Lang.getText(2));
		FileBrowserList b = (FileBrowserList) Emu.waitFor(FileBrowserList.class);
		assertTrue(Emu.rows(b), Emu.rows(b).contains("a.mid"));
		assertEquals(before, Emu.field(Emu.main().engine, "playlist").toString());
	}

	@Test
	public void typedBookOpensTheReader() throws Exception {
		type("readme", Lang.getText(2));
		assertEquals("Chapter 1\nIt was a dark night.\n", bookText());
		// Text 3 is Back; the reader returns to the screen shown before it, the address form.
		Emu.command(Lang.getText(3));
		assertTrue(Emu.current() instanceof Form);
	}

	@Test
	public void typedMediaOpensThePlayerWithOneTrack() throws Exception {
		type("res:/demo.mid", Lang.getText(2));
		PlayerCanvas p = (PlayerCanvas) Emu.waitFor(PlayerCanvas.class);
		java.util.Vector list = (java.util.Vector) Emu.field(p, "playlist");
		// The playlist holds just the typed address, not the rest of any folder.
		assertEquals("[res:/demo.mid]", list.toString());
	}

	/** An address of fewer than three characters is played like any other. */
	@Test
	public void shortAddressGoesToThePlayer() throws Exception {
		type("ab", Lang.getText(2));
		PlayerCanvas p = (PlayerCanvas) Emu.waitFor(PlayerCanvas.class);
		assertEquals("[ab]", Emu.field(p, "playlist").toString());
	}

	@Test
	public void bookFromTheBrowserAndReload() throws Exception {
		Emu.mediaList();
		Emu.choose(Lang.getText(402));
		Emu.choose("e/");
		Emu.choose("music/");
		Emu.choose("story.txt");
		assertEquals("Once upon a time", bookText());
		Emu.command(Lang.getText(3));
		// Opened from the browser, the reader's Back goes back to the browser.
		assertTrue(Emu.current() instanceof FileBrowserList);
		Emu.start();
		Emu.command(Lang.getText(12)); // Reload on the main screen shows the book again
		assertEquals("Once upon a time", bookText());
	}

	@Test
	public void favouritesAddOpenAndDelete() throws Exception {
		for (String a : new String[] { "res:/x.mid", "readme", "res:/z.mid" }) {
			// Text 7 adds the typed address to favourites instead of opening it; the main screen
			// is shown again before the next one.
			type(a, Lang.getText(7));
			Emu.show(Emu.main());
		}
		List love = (List) Emu.field(Emu.main(), "loveList");
		Emu.show(love);
		// Rows show each favourite's last path segment, so res:/x.mid is listed as x.mid.
		assertEquals("x.mid,readme,z.mid", Emu.rows(love));
		Emu.choose("readme");
		assertEquals("Chapter 1\nIt was a dark night.\n", bookText());
		Emu.show(love);
		love.setSelectedIndex(0, true);
		// Text 22 deletes the selected favourite; this first deletion removes x.mid.
		Emu.command(Lang.getText(22));
		love.setSelectedIndex(0, true);
		Emu.command(Lang.getText(22)); // positions and record IDs differ now
		assertEquals("z.mid", Emu.rows(love));
		// After a restart the list is read back from storage, so only z.mid remains.
		Emu.restart();
		assertEquals("z.mid", Emu.rows((List) Emu.field(Emu.main(), "loveList")));
	}
}
