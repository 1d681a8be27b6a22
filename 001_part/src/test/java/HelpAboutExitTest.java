/*
 * Runs Help, About and Exit on one emulator, in the name order that the annotation fixes. a_help
 * starts the file manager, b_about relies on it still running, and c_exit must come last because
 * no screen is left after it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Help, About and Exit from the drive list (Exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpAboutExitTest
{
	@Test
	public void a_help() throws Exception
	{
		Emu.root("c");
		Emu.startFileManager();
		Emu.waitForItem("c/");
		Emu.command("Help");
		String text = Emu.text((Form) Emu.waitFor("Help"));
		// The assertion message is the whole help text, so a failure shows what was displayed.
		assertTrue(text, text.startsWith("File Explorer help"));
		assertTrue(text, text.contains("Paste file"));
		Emu.command("OK");
		Emu.waitForItem("c/");
	}

	@Test
	public void b_about() throws Exception
	{
		Emu.command("About");
		Emu.waitFor("About");
		Emu.command("OK");
		Emu.waitForItem("c/");
	}

	@Test
	public void c_exit() throws Exception
	{
		Emu.command("Exit");
		Emu.await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof FileManagerMIDlet));
	}
}
