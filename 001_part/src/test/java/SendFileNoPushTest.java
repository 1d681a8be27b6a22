/*
 * Sends a file to a second emulated Bluetooth stack, which only makes itself discoverable with
 * GIAC and registers no service. The MIDlet must report Not supported and then return to the
 * listing.
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import java.io.File;

import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/** Send file to a device that offers no OBEX Object Push service. */
public class SendFileNoPushTest
{
	@Test
	public void saysNotSupported() throws Exception
	{
		new File(Emu.root("c"), "a.txt").createNewFile();
		SendFileTest.air();
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable()
		{
			public void run()
			{
				try
				{
					LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		SendFileTest.sendTo("a.txt", "EmuDevice0B1000000001");
		Emu.waitFor("Not supported");
		Emu.command("Ok");
		Emu.waitForItem("a.txt");
	}
}
