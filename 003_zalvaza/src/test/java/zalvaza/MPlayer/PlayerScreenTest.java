/*
 * Checks the player screen's layout, touch areas, popup menu, lyric and K-view screens, playing
 * list, media info, hiding and the sleep timer, on two silent 60 s MIDI files with a lyric file
 * beside b.mid. Before each test, playB() plays b.mid from the browser and stores its screen in p.
 * menu() and the tests then drive p through Emu's keys, taps and commands. The sleep timer test
 * ends the MIDlet and relaunches it, so the tests after it run on a fresh one.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The player screen's non-playback jobs, on e/music/{a.mid,b.mid,b.lrc} with b.mid chosen. */
public class PlayerScreenTest {
	/** A silent MIDI file of 60 s (11520 ticks at 96 a beat, 120 beats a minute). */
	static final byte[] MIDI = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0xDA, 0, (byte) 0xFF, 0x2F, 0 };
	/**
	 * Set by playB() before every test; menu() reads key codes from it.
	 */
	static PlayerCanvas p;

	@BeforeClass
	public static void files() throws Exception {
		Emu.put("e/music/a.mid", MIDI);
		Emu.put("e/music/b.mid", MIDI);
		// A title tag, then Hello at 1 s and World at 3.5 s.
		Emu.put("e/music/b.lrc", "[ti:Song]\r\n[00:01.00]Hello\r\n[00:03.50]World\r\n".getBytes("UTF-8"));
	}

	@Before
	public void playB() throws Exception {
		p = Media.playFromBrowser("e", "music", "b.mid"); // the load has ended: its title, lyrics off
	}

	/** Opens the popup menu and fires top item i, or its sub-item j (j >= 0). */
	static void menu(int i, int j) throws Exception {
		// Key -6 opens the popup menu; DOWN moves down i rows and FIRE opens that item, then j
		// more rows and FIRE pick a sub-item.
		Emu.key(-6);
		for (int k = 0; k < i; k++) Emu.key(p.getKeyCode(Canvas.DOWN));
		Emu.key(p.getKeyCode(Canvas.FIRE));
		if (j < 0) return;
		for (int k = 0; k < j; k++) Emu.key(p.getKeyCode(Canvas.DOWN));
		Emu.key(p.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void skinLayoutAndTouch() throws Exception {
		// b is the screen height less one line of font 0, the edge the layout is checked against.
		int w = p.getWidth(), b = p.getHeight() - unnamed.Gfx.fonts[0].getHeight();
		// The bar spans the full width, 30 px above b.
		assertArrayEquals(new int[] { 0, b - 30, w }, (int[]) Emu.field(p, "nowPos"));
		assertEquals(3, ((int[][]) Emu.field(p, "touchAreas")).length);
		assertEquals(w - 8, p.lrcBox[2]);
		int before = p.currentIndex;
		// A tap near the right edge, 10 px above b, steps to the next track, wrapping between the
		// two.
		Emu.tap(w - 5, b - 10); // the "next" area
		assertEquals((before + 1) % 2, p.currentIndex);
		// A tap at the bottom-left corner opens the menu.
		Emu.tap(2, p.getHeight() - 2); // the left soft key opens the menu
		assertTrue(((unnamed.PopupMenu) Emu.field(p, "menu")).visible);
		Emu.key(-7);
	}

	@Test
	public void lyricsAndKView() throws Exception {
		Emu.key(Canvas.KEY_NUM1);
		assertTrue(p.lyricsOn);
		assertEquals("Hello", p.lyrics.lineText(0));
		menu(3, 1); // LRC → K-view
		LyricCanvas k = (LyricCanvas) Emu.waitFor(LyricCanvas.class);
		// updateLines(1) makes World, index 1, the current line, which is held in lyricLines[1].
		k.updateLines(1);
		assertEquals("World", ((java.util.Vector[]) Emu.field(k, "lyricLines"))[1].elementAt(0));
		Emu.key(-7);
		// Key -7 returns to the same player screen.
		assertSame(p, Emu.current());
	}

	/** K-view: lines that wrap; the past lines shown last are those just before the current one. */
	@Test
	public void kViewShowsThePastLinesNextToTheCurrentOne() throws Exception {
		Emu.key(Canvas.KEY_NUM1);
		menu(3, 1); // LRC → K-view
		LyricCanvas k = (LyricCanvas) Emu.waitFor(LyricCanvas.class);
		StringBuffer lrc = new StringBuffer();
		// Thirteen lines, all at 0:00 and each 100 chars long so that they wrap; parse() replaces
		// the lyrics the K-view reads.
		for (char c = 'a'; c <= 'm'; c++) { // lines a..m, each a few screen widths long
			lrc.append("[00:00.00]");
			for (int i = 0; i < 100; i++) lrc.append(c);
			lrc.append("\n");
		}
		p.lyrics.parse(lrc.toString());
		k.updateLines(12); // the current line is m
		java.util.Vector past = ((java.util.Vector[]) Emu.field(k, "lyricLines"))[0];
		// The last past line shown starts with l, the line just before m.
		assertEquals("l", past.lastElement().toString().substring(0, 1));
		Emu.key(-7);
	}

	@Test
	public void playingListAndMediaInfo() throws Exception {
		menu(1, -1);
		List l = (List) Emu.waitFor(List.class);
		assertEquals(2, l.size());
		assertTrue(Emu.rows(l).contains("a.mid"));
		// The row order of the playing list is read, not assumed.
		int i = Emu.rows(l).startsWith("a.mid") ? 0 : 1;
		l.setSelectedIndex(i, true);
		// The choice goes straight to the display as the List's SELECT_COMMAND.
		Emu.access().commandAction(List.SELECT_COMMAND, l);
		Emu.waitFor(PlayerCanvas.class);
		assertEquals(i, p.currentIndex);
		// The title changes only once the load ends.
		Emu.waitUntil(new Emu.Cond() { public boolean ok() throws Exception { return "a".equals(Emu.field(p, "trackTitle")); } });
		menu(4, -1);
		Form f = (Form) Emu.waitFor(Form.class);
		// The first item of the media info form is the file name.
		assertEquals("a.mid", ((StringItem) f.get(0)).getText());
		Emu.command(Lang.getText(3));
		assertSame(p, Emu.current());
	}

	@Test
	public void hideAndComeBack() throws Exception {
		// Key -7 hides the player behind the main screen, and the command with text 5 brings the
		// same screen back.
		Emu.key(-7);
		Emu.waitFor(MainCanvas.class);
		Emu.command(Lang.getText(5));
		assertSame(p, Emu.waitFor(PlayerCanvas.class));
	}

	@Test
	public void sleepTimerEndsTheProgram() throws Exception {
		menu(2, 2); // Other → sleep timer
		TextBox t = (TextBox) Emu.waitFor(TextBox.class);
		t.setString("1");
		Emu.command(Lang.getText(21));
		// Text 21 confirms one minute, so the deadline lies 55 to 60 s ahead.
		assertTrue(p.sleepTimerOn);
		long left = (Long) Emu.field(p, "timerDeadline") - System.currentTimeMillis();
		assertTrue("" + left, left > 55000 && left <= 60000);
		java.lang.reflect.Field d = PlayerCanvas.class.getDeclaredField("timerDeadline");
		d.setAccessible(true);
		// Moving the deadline to now makes the timer end the program at once; relaunch then brings
		// LPlayer back for the tests that follow.
		d.set(p, System.currentTimeMillis());
		MIDlet m = Emu.midlet();
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return !(Emu.midlet() instanceof LPlayer); } });
		Emu.relaunch(m);
	}
}
