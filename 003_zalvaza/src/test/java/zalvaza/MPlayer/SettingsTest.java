/*
 * Drives the player's settings screen in the emulator. open() steps the main menu to its third
 * entry and fires it. Each test then changes or seeds settings and checks what the file browser,
 * the engine and the config store show afterwards. The first test runs save, restart and clear in
 * that order, because each step checks what the one before it left in storage.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ConfigStore;
import unnamed.FileBrowserList;

/** Settings: saved, applied to the browser, kept across a restart, and reset. */
public class SettingsTest {
	/**
	 * Moves down at most three times until menuIndex reads 2, so an already selected Settings
	 * entry costs no key presses and the loop cannot run forever; FIRE then opens the form.
	 */
	static SettingsForm open() throws Exception {
		MainCanvas m = Emu.main();
		Emu.show(m);
		for (int i = 0; i < 3 && (Integer) Emu.field(m, "menuIndex") != 2; i++)
			Emu.key(m.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		Emu.key(m.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
		return (SettingsForm) Emu.waitFor(SettingsForm.class);
	}

	@Test
	public void savedSettingsApplyAndSurviveARestartUntilReset() throws Exception {
		Emu.put("e/music/a.mid", new byte[] { 1 });
		Emu.put("e/music/notes.doc", new byte[] { 2 });
		Emu.start();
		SettingsForm s = open();
		((ChoiceGroup) Emu.field(s, "optionsGroup")).setSelectedIndex(0, true); // only matching files
		((ChoiceGroup) Emu.field(s, "formatGroup")).setSelectedIndex(0, true); // audio
		((ChoiceGroup) Emu.field(s, "listGroup")).setSelectedIndex(1, true); // load mode 1
		((TextField) Emu.field(s, "languageField")).setString("en");
		// Runs the form command labelled with Lang text 6, after which the main canvas must be
		// current again.
		Emu.command(Lang.getText(6));
		Emu.waitFor(MainCanvas.class);
		FileBrowserList b = Emu.main().fileBrowser;
		// With only matching files and the audio format chosen, notes.doc is left out of the
		// listing; only the parent entry and a.mid remain.
		b.model.setPath("e/music/");
		b.rebuildList();
		assertEquals("..,a.mid", Emu.rows(b));
		assertEquals(1, Emu.main().engine.loadMode);

		Emu.restart();
		assertEquals(1, Emu.main().engine.loadMode);
		assertTrue(Emu.main().fileBrowser.onlyMatches);
		assertEquals("en", ConfigStore.readString("CONFIGS", 1, ""));
		s = open();
		assertTrue(((ChoiceGroup) Emu.field(s, "optionsGroup")).isSelected(0));
		assertTrue(((ChoiceGroup) Emu.field(s, "formatGroup")).isSelected(0));

		// Fires the clear command. The MIDlet then stops being an LPlayer, and relaunching it must
		// show the defaults: load mode 0 and all files listed.
		s.commandAction((Command) Emu.field(s, "clearCommand"), (Item) Emu.field(s, "clearItem"));
		javax.microedition.midlet.MIDlet m = Emu.midlet();
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return !(Emu.midlet() instanceof LPlayer); } });
		Emu.relaunch(m);
		assertEquals(0, Emu.main().engine.loadMode);
		assertFalse(Emu.main().fileBrowser.onlyMatches);
	}

	@Test
	public void languageCodeIsTheLocalesFirstTwoLetters() throws Exception {
		Emu.start();
		String was = System.getProperty("microedition.locale");
		System.setProperty("microedition.locale", "zh-CN");
		try {
			ConfigStore.writeRecord("CONFIGS", 1, "-");
			SettingsForm s = open();
			// Record 1 holds "-", so the language field is filled from the locale instead: "zh-CN"
			// gives "zh".
			s.loadSettings();
			assertEquals("zh", ((TextField) Emu.field(s, "languageField")).getString());
		} finally {
			System.setProperty("microedition.locale", was);
		}
	}
}
