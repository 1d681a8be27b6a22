/*
 * Builds a real folder tree under the emulator's root e, turns on the rename-and-delete browser
 * option, then walks the file browser through navigation, find, rename, delete and play. openMusic
 * and select are shared helpers. All tests work in the same folder, so rows are found by name
 * rather than by a fixed position.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FileBrowserList;

/** The file browser's jobs on a root "e" holding music/{a.mid,b.mid,zz.mid,sub/}. */
public class BrowserTest {
	static File music;

	@BeforeClass
	public static void files() throws Exception {
		Emu.put("e/music/a.mid", new byte[] { 1 });
		Emu.put("e/music/b.mid", new byte[] { 2 });
		Emu.put("e/music/zz.mid", new byte[] { 3 });
		// A File handle on the emulated folder lets tests check the real disk after a rename or
		// delete.
		music = new File(Emu.root("e"), "music");
		new File(music, "sub").mkdirs();
		Emu.start();
		unnamed.ConfigStore.setByte(1, (byte) 4, true); // option "rename and delete", read at start
		Emu.restart();
	}

	/** Main menu → Media → Files, then into e/music/. */
	static FileBrowserList openMusic() throws Exception {
		Emu.mediaList();
		Emu.choose(Lang.getText(402));
		FileBrowserList b = (FileBrowserList) Emu.waitFor(FileBrowserList.class);
		// The ticker text confirms that the browser opened at the roots.
		assertEquals("Choose a drive and find a file", b.getTicker().getString());
		Emu.choose("e/");
		Emu.choose("music/");
		return b;
	}

	@Test
	public void browseIntoAFolderAndBack() throws Exception {
		FileBrowserList b = openMusic();
		String rows = Emu.rows(b);
		// ".." comes first and folders come before files, so sub/ is second.
		assertTrue(rows, rows.startsWith("..,sub/,"));
		for (String f : new String[] { "a.mid", "b.mid", "zz.mid" }) assertTrue(rows, rows.contains("," + f));
		Emu.command(Lang.getText(3)); // Back: up to e/, on the folder just left
		assertEquals("music/", b.getString(b.getSelectedIndex()));
		Emu.command(Lang.getText(3));
		Emu.command(Lang.getText(3)); // at the roots, Back leaves the browser
		assertTrue(Emu.current() instanceof List && !(Emu.current() instanceof FileBrowserList));
	}

	@Test
	public void findReachesTheLastRow() throws Exception {
		FileBrowserList b = openMusic();
		String last = b.getString(b.size() - 1);
		// Find starts from the top, so reaching the last row shows that it searches the whole
		// list.
		b.setSelectedIndex(0, true);
		Emu.command(Lang.getText(304));
		((javax.microedition.lcdui.TextBox) Emu.current()).setString(last.toUpperCase());
		Emu.command(Lang.getText(2));
		assertSame(b, Emu.current());
		assertEquals(b.size() - 1, b.getSelectedIndex());
	}

	@Test
	public void renameAFile() throws Exception {
		FileBrowserList b = openMusic();
		Emu.choose("..");
		Emu.choose("music/");
		select(b, "a.mid");
		Emu.command(Lang.getText(305));
		unnamed.RenameForm f = (unnamed.RenameForm) Emu.waitFor(unnamed.RenameForm.class);
		assertEquals("a.mid", f.nameField.getString());
		f.nameField.setString("c.mid");
		// Text 6 confirms; the browser comes back with the renamed row selected.
		Emu.command(Lang.getText(6));
		assertSame(b, Emu.current());
		assertEquals("c.mid", b.getString(b.getSelectedIndex()));
		assertTrue(new File(music, "c.mid").exists());
		assertFalse(new File(music, "a.mid").exists());
		for (int i = 0; i < 30; i++) { // an empty name: the error alert, whose OK returns to Files (each time: the screen change races)
			Emu.command(Lang.getText(305));
			((unnamed.RenameForm) Emu.waitFor(unnamed.RenameForm.class)).nameField.setString("");
			Emu.command(Lang.getText(6));
			Emu.waitFor(javax.microedition.lcdui.Alert.class);
			Emu.command("OK");
			Emu.waitUntil(new Emu.Cond() { public boolean ok() { return Emu.current() == b; } });
		}
	}

	@Test
	public void deleteAFile() throws Exception {
		// Created before the folder is opened, so it shows up in the listing.
		Emu.put("e/music/gone.mid", new byte[] { 4 });
		FileBrowserList b = openMusic();
		select(b, "gone.mid");
		Emu.command(Lang.getText(22));
		assertFalse(new File(music, "gone.mid").exists());
		// The row is gone without reopening the folder.
		assertFalse(Emu.rows(b).contains("gone.mid"));
	}

	@Test
	public void playingAFileMakesTheFolderThePlaylist() throws Exception {
		FileBrowserList b = openMusic();
		Emu.choose("b.mid");
		PlayerCanvas p = (PlayerCanvas) Emu.waitFor(PlayerCanvas.class);
		java.util.Vector list = (java.util.Vector) Emu.field(p, "playlist");
		// Folders are left out of the playlist.
		assertFalse(list.toString(), list.contains("file:///e/music/sub/"));
		// currentIndex points at the chosen file, not at the first one.
		assertEquals("file:///e/music/b.mid", list.elementAt(p.currentIndex));
		assertEquals(b.size() - 2, list.size()); // every row but ".." and "sub/"
	}

	/**
	 * Selects the first row whose text matches exactly; on no match the failure message lists
	 * every row.
	 */
	static void select(List l, String row) {
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(row)) { l.setSelectedIndex(i, true); return; }
		fail("no " + row + " in " + Emu.rows(l));
	}
}
