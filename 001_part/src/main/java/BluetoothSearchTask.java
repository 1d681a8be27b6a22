import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**
 * Builds the Bluetooth device picker for the selected file and its clipboard data.
 */
final class BluetoothSearchTask implements Runnable
{
	private final FileLoadTask app;
	
	BluetoothSearchTask(final FileLoadTask anApp)
	{
		app = anApp;
	}
	
	/** 
	 * Open up the device selection screen for sending the selected file.
	 * 
	 * If the screen cannot be created, display an error message
	 * asking the user to switch Bluetooth on.
	 */
	public final void run()
	{
		try
		{
			new BluetoothDeviceScreen(FileExplorerScreen.getDisplay(FileLoadTask.getBrowser(app)), FileLoadTask.getBrowser(app),
			                          FileLoadTask.getBrowser(app).getString(FileLoadTask.getBrowser(app).getSelectedIndex()), 
					 				  FileExplorerScreen.getClipboardData(FileLoadTask.getBrowser(app)));
		}
		
		catch (Exception bluetoothError)
		{
			bluetoothError.printStackTrace();
			
			Alert alert = new Alert("Error!",
									"Bluetooth not swithed on! Please switch it on and try again.",
									null,
									AlertType.ERROR);
			// The alert never times out, so it needs an OK command to dismiss it.
			alert.setTimeout(Alert.FOREVER);
			Command backCommand = new Command("OK", Command.OK, 1);
			alert.addCommand(backCommand);
			alert.setCommandListener(new ScreenReturnListener(this, backCommand));
			FileExplorerScreen.getDisplay(FileLoadTask.getBrowser(app)).setCurrent(alert);
		}
	}
    
    /**
     * Lets the return listener reach the owning task.
     */
    static FileLoadTask getApp(final BluetoothSearchTask aTask)
    {
    	return aTask.app;
    }
}
