import javax.bluetooth.DiscoveryAgent;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Stops a running device inquiry and returns to the previous screen.
 */
final class CancelInquiryListener implements CommandListener
{
	private final BluetoothDeviceList screen;
	private final Command cancelCommand;
	private final Display display;
	
	CancelInquiryListener(final BluetoothDeviceList aDeviceList, final Command aCancelCommand, final Display aDisplay)
	{
		screen = aDeviceList;
		cancelCommand = aCancelCommand;
		display = aDisplay;
	}
	
	public final void commandAction(final Command command, final Displayable d)
	{
		if (command == cancelCommand)
		{
			/* Cancel all current operations */			
			DiscoveryAgent agent = screen.agent;
			// Set the remote object to null
			screen.serviceUrl = null;
			// After this, the list's Bluetooth and progress fields are null, so the screen cannot
			// continue the search.
			screen.localDevice = null;
			screen.agent = null;
			screen.okCommand = null;
			screen.progressForm = null;
			screen.gauge = null;
			/* Come back to the browser screen */
			display.setCurrent(screen.previous);
			// The inquiry is stopped last: its end wakes the device search, which shows no results
			// once progressForm is null.
			agent.cancelInquiry(screen); // Stop the running device inquiry
			// Clean the heap
			System.gc();
		}
	}
}
