import javax.bluetooth.BluetoothStateException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Device picker that sends the chosen file's record over OBEX.
 */
public final class BluetoothDeviceScreen extends BluetoothDeviceList
{
	private String fileName = null;
    private byte[] record = null;
	private List deviceList = null;
	
	public BluetoothDeviceScreen(Display display, List list, String fileName, byte[] record)
		throws BluetoothStateException
	{
		super(display, list);
		this.fileName = fileName;
        this.record = record;
	}
    
	/**
     * Invoked when the user selects a command related to the list. Upon the 
     * selection of <code>okCommand</code>, the file is pushed in a background
     * thread if any devices are listed; otherwise an alert is shown.
     * 
     * @param cmd the command that was selected
     * @param d the Displayable for the command
     */
	public final void commandAction(Command cmd, Displayable d)
	{
        // The base list handles the command first; okCommand and display are fields of the base
        // class.
        super.commandAction(cmd, d);
		if (cmd == okCommand)
		{
			// The send runs on its own thread so the UI stays responsive during the OBEX transfer.
			if (size() > 0)
			{                
                /* Push the file to the device */
                new Thread(new ObexSendTask(this)).start();
			}
			else
			{
				display.setCurrent(new Alert("No devices", "There are no devices to select.", null,
													 		 AlertType.ERROR));
			}
		}
	}
    
    static String getFileName(final BluetoothDeviceScreen aDriver)
    {
    	return aDriver.fileName;
    } 

    static byte[] getRecord(final BluetoothDeviceScreen aDriver)
    {
    	return aDriver.record;
    }
    
    /**
     * Drops the held record so it can be collected; this always returns null.
     */
    static byte[] clearRecord(final BluetoothDeviceScreen aDriver, final byte[] aRecord)
    {
    	return (aDriver.record = null);
    }
}
