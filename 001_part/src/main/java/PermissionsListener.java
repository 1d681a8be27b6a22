import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Class used as a command listener for the list that allows selected files
 * permissions to be toggled.
 */

final class PermissionsListener implements CommandListener {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * The ok command.
	 */

	private final Command okCommand;

	/**
	 * The list displaying permissions.
	 */

	private final List permissionsList;

	/**
	 * The cancel command.
	 */

	private final Command cancelCommand;

	/**
	 * Constructs an instance of this file permissions listener.
	 * 
	 * @param okCommand
	 *            the ok command
	 * @param permissionsList
	 *            the permissions list
	 * @param cancelCommand
	 *            the cancel command
	 * @param owner
	 *            the file explorer screen object
	 */

	PermissionsListener(FileExplorerScreen owner, Command okCommand,
			List permissionsList, Command cancelCommand) {

		super();
		this.owner = owner;
		this.okCommand = okCommand;
		this.permissionsList = permissionsList;
		this.cancelCommand = cancelCommand;

	}

	/**
	 * Runs this listener for commands in the file permissions list.
	 */

	public final void commandAction(Command c, Displayable d) {

		/**
		 * Update the file's permissions in another thread.
		 */

		if (c == okCommand) {

			// The update runs on its own thread. The list and the explorer are exposed to the task
			// through the static accessors below.
			new Thread(new FilePermissionsTask(this)).start();

			/**
			 * Dismiss the popup list.
			 */

		} else if (c == cancelCommand) {

			// Cancel discards any toggled boxes, and the file keeps its current permissions. The
			// shared connection still points at the item, so the next open reopens the folder.
			FileExplorerScreen.setAccessDenied(owner, true);
			FileExplorerScreen.getDisplay(owner).setCurrent(owner);
			System.gc();

		}

	}

	static List getPermissionsList(PermissionsListener listener) {

		return listener.permissionsList;

	}

	static FileExplorerScreen getOwner(PermissionsListener listener) {

		return listener.owner;

	}

}
