import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Class used as a command listener for the an alert that indicates that the
 * application has finished sending a file via Bluetooth.
 */

final class ScreenReturnListener implements CommandListener {

	/**
	 * The ok command.
	 */

	private final Command okCommand;

	/**
	 * The Bluetooth search task object.
	 */

	private final BluetoothSearchTask owner;

	/**
	 * Constructs an instance for dismissing an alert dialog and switching to
	 * the file managers main list.
	 * 
	 * @param si
	 *            the Bluetooth search task
	 * @param okCommand
	 *            the ok command
	 */

	ScreenReturnListener(BluetoothSearchTask si, Command okCommand) {

		super();
		this.owner = si;
		this.okCommand = okCommand;

	}

	/**
	 * Dismisses the alert goes back to the file managers main list.
	 */

	public final void commandAction(Command c, Displayable d) {

		// The explorer is reached from the search task through its app and
		// FileLoadTask.getBrowser. That one screen supplies both the display and the screen to
		// show.
		if (c == okCommand) {

			/**
			 * Return to the file explorer screen to allow the user to continue
			 * working.
			 */

			FileExplorerScreen.getDisplay(
					FileLoadTask.getBrowser(BluetoothSearchTask.getApp(owner)))
					.setCurrent(
							FileLoadTask.getBrowser(BluetoothSearchTask
									.getApp(owner)));
			// Collection is requested after leaving the alert, as the other dismiss listeners also
			// do.
			System.gc();

		}

	}

}
