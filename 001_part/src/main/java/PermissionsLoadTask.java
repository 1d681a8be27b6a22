import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

/**
 * This thread task loads the access permissions of the currently selected file.
 */

final class PermissionsLoadTask implements Runnable {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * The list displaying permissions.
	 */

	private final List permissionsList;

	/**
	 * Constructs an instance for loading permissions information on a specified
	 * file/ folder.
	 * 
	 * @param permissionsList
	 *            the permissions list
	 * @param owner
	 *            the file explorer screen
	 */

	PermissionsLoadTask(FileExplorerScreen owner, List permissionsList) {

		super();
		this.owner = owner;
		this.permissionsList = permissionsList;

	}

	/**
	 * Runs this thread task for loading file/ folder access permissions
	 * information.
	 */

	public final void run() {

		try {

			// The shared connection is reopened on the selected entry and is not reset here.
			// Afterwards it points at that item, not the folder.
			FileExplorerScreen.getFileConnection(owner).close();
			FileExplorerScreen.setFileConnection(owner,
					(FileConnection) Connector.open(FileExplorerScreen
							.getCurrentPath(owner).toString()
							+ owner.getString(owner.getSelectedIndex())));
			// Indexes 0, 1 and 2 must match the Read, Write and Hidden entries that the explorer
			// appended, in that order.
			permissionsList.setSelectedIndex(0, FileExplorerScreen
					.getFileConnection(owner).canRead());
			permissionsList.setSelectedIndex(1, FileExplorerScreen
					.getFileConnection(owner).canWrite());
			permissionsList.setSelectedIndex(2, FileExplorerScreen
					.getFileConnection(owner).isHidden());

			/**
			 * Display the list created.
			 */

			FileExplorerScreen.getDisplay(owner).setCurrent(permissionsList);

		} catch (IOException ex) {

			// Either failure leaves the list unshown, sets the access-denied flag and shows the
			// matching alert.
			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showAccessDeniedAlert();

		} catch (SecurityException exe) {

			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showNotAccessibleAlert();

		}

	}

}
