/*
 * Checks the audio effects screen against settings in store FXM. Record 1 holds the equalizer as
 * an on/off letter, preset index, treble, bass and five band levels; record 2 holds the reverb as
 * an on/off letter and preset name. Both tests wait for the screen's loadState to reach 3 before
 * touching its controls.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.ConfigStore;

/** The audio effects screen: saved settings loaded, equalizer and reverb changed and saved. */
public class EffectsTest {
	private static void key(EffectsCanvas fx, int code) throws Exception {
		fx.keyPressed(code);
		// The pauses let the canvas handle the press and the release before the next key.
		Thread.sleep(50);
		fx.keyReleased(code);
		Thread.sleep(150);
	}

	@Test
	public void effectsLoadChangeAndSave() throws Exception {
		Emu.start();
		ConfigStore.writeRecord("FXM", 1, "n2,30,70,-200,0,0,0,300");
		ConfigStore.writeRecord("FXM", 2, "ymediumroom");
		PlayerCanvas p = Emu.main().engine;
		p.showPlayer();
		Emu.waitFor(PlayerCanvas.class); // the effects screen returns to the screen shown when it opens
		p.handleCommand("OTHER=0");
		EffectsCanvas fx = (EffectsCanvas) Emu.waitFor(EffectsCanvas.class);
		// Waits at most 100 times 50 ms for the controls to be ready.
		for (int i = 0; i < 100 && ((Integer) Emu.field(fx, "loadState")).intValue() != 3; i++) Thread.sleep(50);
		final EqualizerControl eq = (EqualizerControl) Emu.field(fx, "equalizer");
		ReverbControl rev = (ReverbControl) Emu.field(fx, "reverb");
		assertEquals(30, eq.getTreble());
		assertEquals(70, eq.getBass());
		assertEquals(-200, eq.getBandLevel(0));
		assertEquals(300, eq.getBandLevel(4));
		assertFalse(fx.eqEnabled);
		assertTrue(fx.reverbEnabled);
		assertEquals("mediumroom", rev.getPreset());

		key(fx, -6); // the select soft key switches the equalizer on
		assertTrue(fx.eqEnabled);
		// The equalizer flag is saved at once, turning n into y while the other fields stay.
		assertEquals("y2,30,70,-200,0,0,0,300", ConfigStore.readString("FXM", 1, ""));
		int down = fx.getKeyCode(Canvas.DOWN), right = fx.getKeyCode(Canvas.RIGHT);
		for (int i = 0; i < 3; i++) key(fx, down); // to band 1
		fx.keyPressed(right); // released after the first step of the thread it starts
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return eq.getBandLevel(0) != -200; } });
		fx.keyReleased(right);
		// One step moves the band by 100, from -200 to -100, and record 1 is saved with it.
		assertEquals(-100, eq.getBandLevel(0));
		assertEquals("y2,30,70,-100,0,0,0,300", ConfigStore.readString("FXM", 1, ""));
		for (int i = 0; i < 3; i++) key(fx, fx.getKeyCode(Canvas.UP)); // to the preset
		key(fx, right);
		// Right on the preset row steps from preset 2 to 3, saved as the second field.
		assertEquals(eq.getPresetNames()[3], eq.getPreset());
		assertTrue(ConfigStore.readString("FXM", 1, "").startsWith("y3,"));

		key(fx, Canvas.KEY_POUND); // the reverb page
		key(fx, right);
		// Right on the reverb page steps from mediumroom to largeroom.
		assertEquals("largeroom", rev.getPreset());
		assertEquals("ylargeroom", ConfigStore.readString("FXM", 2, ""));
		int level = rev.getReverbLevel();
		key(fx, down);
		key(fx, down);
		key(fx, fx.getKeyCode(Canvas.LEFT));
		// Two rows down, Left lowers the reverb level by 500.
		assertEquals(level - 500, rev.getReverbLevel());

		key(fx, -7); // Back
		// Back returns to the same player canvas that was shown when effects opened.
		assertSame(p, Emu.waitFor(PlayerCanvas.class));
	}

	/** Effects opens again, with its controls, after the player is exited and started again. */
	@Test
	public void effectsOpenAgainAfterARestart() throws Exception {
		for (int n = 0; n < 2; n++) {
			if (n == 0) Emu.start(); else Emu.restart();
			MainCanvas m = Emu.main();
			// Down, then Fire on the main canvas opens effects.
			Emu.key(m.getKeyCode(Canvas.DOWN));
			Emu.key(m.getKeyCode(Canvas.FIRE));
			EffectsCanvas fx = (EffectsCanvas) Emu.waitFor(EffectsCanvas.class);
			for (int i = 0; i < 100 && ((Integer) Emu.field(fx, "loadState")).intValue() != 3; i++) Thread.sleep(50);
			// On the second pass, after the restart, the equalizer control exists again.
			assertNotNull(Emu.field(fx, "equalizer"));
			Emu.key(-7);
		}
		Emu.restart(); // the other case opens a fresh effects screen
	}
}
