/*
 * Cancels a Bluetooth device search and expects the file manager to return to the c/ listing.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

/** Cancel while the devices are being searched for. */
public class SendFileCancelTest
{
	@Test
	public void cancelReturnsToExplorer() throws Exception
	{
		new File(Emu.root("c"), "a.txt").createNewFile();
		SendFileTest.air();
		Emu.startFileManager();
		Emu.select("c/");
		Emu.command("Open");
		Emu.select("a.txt");
		Emu.command("Send file");
		// A Form whose first item is a Gauge shows that the search has started. fire is used
		// instead of command because command would settle first and wait for the search to end.
		Emu.await("the search progress", () -> Emu.current() instanceof Form
				&& ((Form) Emu.current()).get(0) instanceof Gauge);
		Emu.fire("Cancel"); // at once, while the search runs
		Emu.settle(); // the search ends with the inquiry (2 s, see bluecove.emulator.properties)
		assertEquals("File Explorer: a.txt", Emu.describe(Emu.current()));
	}
}
