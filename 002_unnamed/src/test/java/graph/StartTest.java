/*
 * Needs a JVM of its own, because a fresh emulator home is required for the language list to show
 * on first start. The test covers a whole lifetime of the app: choosing French, changing a
 * setting, typing an equation, destroying and restarting the app, and quitting. The restart has to
 * bring back what was stored, not what stayed in memory.
 */
package graph;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Settings;

public class StartTest {
	@Test
	public void firstStartInFrenchKeepsSettingsAndEquationsAcrossRestartThenExits() throws Exception {
		final GraphViewer viewer = Emu.start();
		List languages = (List) Emu.waitFor("Languages");
		assertEquals("Languages: English, French, Hungarian, Italian, Persian, Turkish", Emu.describe(languages)
				.replace(languages.getClass().getName() + " \"Languages\"", "Languages"));
		Emu.toMainMenu("French", "Menu principal");
		assertTrue(Emu.describe(Emu.current()), Emu.describe(Emu.current()).endsWith(": Tracer, Calculateur, Exemples, Options, Aide"));

		Emu.choose("Options");
		Form settings = (Form) Emu.waitFor("Options");
		((Gauge) settings.get(4)).setValue(2);
		Emu.command("OK");
		Emu.waitFor("Menu principal");
		Emu.choose("Tracer");
		Emu.waitFor("Options de graphique");
		Emu.field("Equation 1 (Rouge)").setString("y=2x");

		viewer.destroyApp(true);
		// Overwriting the settings in memory before the restart makes the asserts below pass only
		// if startApp loads the stored values.
		Settings.decimalPlaces = 4;
		Settings.setLanguage(0);
		viewer.startApp();
		// The language list does not show again; the app goes straight to the splash, and its
		// titles stay in French.
		Emu.await("splash", () -> Emu.current() instanceof SplashCanvas);
		Emu.access().keyPressed('1');
		Emu.waitFor("Menu principal");
		assertEquals(2, Settings.decimalPlaces);
		Emu.choose("Tracer");
		Emu.waitFor("Options de graphique");
		assertEquals("y=2x", Emu.field("Equation 1 (Rouge)").getString());

		Emu.command("Menu principal");
		Emu.waitFor("Menu principal");
		Emu.command("Quitter");
		// Quitting is confirmed when the bridge no longer reports this viewer as the current
		// MIDlet.
		Emu.await("exit", () -> MIDletBridge.getCurrentMIDlet() != viewer);
	}
}
