/*
 * Sends a file over emulated Bluetooth to an ObexPushReceiver that runs on a second stack in the
 * same JVM. The test then checks the received bytes and what Paste does afterwards. air is called
 * in every send test before the file manager starts, and sendTo is the shared path to the device
 * choice for the other send tests.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.obex.ObexPushReceiver;

/** Send file over Bluetooth: the receiving phone is a second emulated stack in this JVM. */
public class SendFileTest
{
	/** Starts BlueCove's emulated air in this JVM; the MIDlet's threads share one stack. */
	static void air() throws Exception
	{
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Making the test thread's stack the default lets threads that have no stack of their own,
		// such as the MIDlet's, use that same stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	}

	/** Opens c/, chooses Send file on the file, passes the "devices found" alert, picks the device, Ok. */
	static void sendTo(String file, String device) throws Exception
	{
		Emu.startFileManager();
		Emu.select("c/");
		Emu.command("Open");
		Emu.select(file);
		Emu.command("Send file");
		Emu.waitFor("Devices found");
		Emu.command("OK");
		Emu.select(device);
		Emu.command("Ok");
	}

	/** Also: a Cut pending before the send is replaced by the sent file, so Paste moves nothing. */
	@Test
	public void sendsFileToReceiver() throws Exception
	{
		byte[] data = new byte[3000];
		// A fixed seed gives the same 3000 bytes on every run.
		new Random(3).nextBytes(data);
		File c = Emu.root("c"), e = Emu.root("e");
		Files.write(new File(c, "a.bin").toPath(), data);
		new File(c, "cut.bin").createNewFile();
		File inbox = new File(Emu.home(), "inbox");
		air();
		EmulatorTestsHelper.runNewEmulatorStack(new ObexPushReceiver(inbox));
		Emu.startFileManager();
		Emu.select("c/");
		Emu.command("Open");
		Emu.select("cut.bin");
		Emu.command("Cut file");
		Emu.select("a.bin");
		Emu.command("Send file");
		Emu.waitFor("Devices found");
		Emu.command("OK");
		Emu.select("EmuDevice0B1000000001");
		Emu.command("Ok");
		Emu.waitFor("File sent");
		assertArrayEquals(data, Files.readAllBytes(new File(inbox, "a.bin").toPath()));
		Emu.command("Ok");
		Emu.waitForItem("a.bin");
		Emu.command("Back");
		Emu.select("e/");
		Emu.command("Open");
		// e/ is empty, so nothing is waited for before pasting. The paste yields a.bin, the sent
		// file, while cut.bin stays in c/.
		Emu.command("Paste file");
		Emu.waitForItem("a.bin");
		assertTrue(new File(c, "cut.bin").exists());
		assertArrayEquals(data, Files.readAllBytes(new File(e, "a.bin").toPath()));
	}
}
