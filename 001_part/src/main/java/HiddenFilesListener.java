import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Class used as a command listener for the list that asks the user whether he
 * wants to show/ hide hidden files and folders.
 */

final class HiddenFilesListener implements CommandListener {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * The ok command.
	 */

	private final Command okCommand;

	/**
	 * The list of show/ hide options.
	 */

	private final List hiddenList;

	/**
	 * The cancel command.
	 */

	private final Command cancelCommand;

	/**
	 * Constructs an instance of this hidden files listener.
	 * 
	 * @param owner
	 *            the file explorer screen object
	 * @param okCommand
	 *            the ok command
	 * @param hiddenList
	 *            the list of show/ hide options
	 * @param cancelCommand
	 *            the cancel command
	 */

	HiddenFilesListener(FileExplorerScreen owner, Command okCommand,
			List hiddenList, Command cancelCommand) {

		super();
		this.owner = owner;
		this.okCommand = okCommand;
		this.hiddenList = hiddenList;
		this.cancelCommand = cancelCommand;

	}

	/**
	 * Runs this listener for commands in the hidden files list.
	 */

	public final void commandAction(Command c, Displayable d) {

		/**
		 * Set the value of the showHidden flag as selected by the user.
		 */

		if (c == okCommand) {

			// Index 0 is the 'do not show' option. Any other selection turns hidden entries on.
			// The flag is set before the reload thread starts so that refreshListing sees it.
			if (hiddenList.isSelected(0)) {

				FileExplorerScreen.setShowHidden(owner, false);

			} else {

				FileExplorerScreen.setShowHidden(owner, true);

			}

			/**
			 * Reload the file explorer list.
			 */

			new Thread(new ReloadListingTask(this)).start();

			/**
			 * Dismiss the popup list.
			 */

		} else if (c == cancelCommand) {

			// Cancel leaves the flag unchanged and returns to the explorer without reloading.
			FileExplorerScreen.getDisplay(owner).setCurrent(owner);
			System.gc();

		}

	}

	static FileExplorerScreen getOwner(HiddenFilesListener listener) {

		// Lets ReloadListingTask reach the explorer through the listener that created it.
		return listener.owner;

	}

}
