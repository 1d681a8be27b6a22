/*
 * Checks the main menu the emulator shows at start: its three labels, and FIRE on the first item
 * opening the Media list. DOWN then FIRE opens the effects canvas the main canvas already holds,
 * and that screen's Back key returns to the menu.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	/** Start shows the main menu (three items); FIRE on the first opens the Media list. */
	@Test
	public void startShowsMainMenu() throws Exception {
		Emu.start();
		MainCanvas m = Emu.main();
		assertSame(m, Emu.current());
		assertNull(m.errorLog);
		assertArrayEquals(new String[] { "Media", "Effects", "Settings" }, (String[]) Emu.field(m, "menuItems"));
		Emu.key(m.getKeyCode(Canvas.FIRE));
		List l = (List) Emu.waitFor(List.class);
		// The list's rows must read exactly these four, in this order.
		assertEquals("Last playlist,Files,Favorites,Address", Emu.rows(l));
	}

	/** The second item opens the effects screen (the player's own one); its Back returns. */
	@Test
	public void effectsFromTheMainMenu() throws Exception {
		Emu.start();
		MainCanvas m = Emu.main();
		Emu.key(m.getKeyCode(Canvas.DOWN));
		Emu.key(m.getKeyCode(Canvas.FIRE));
		assertSame(m.fxManager, Emu.waitFor(EffectsCanvas.class));
		Emu.key(-7);
		assertSame(m, Emu.waitFor(MainCanvas.class));
		Emu.key(m.getKeyCode(Canvas.UP)); // back on the first item for the other test
	}
}
