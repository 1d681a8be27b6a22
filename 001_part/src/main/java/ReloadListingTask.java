import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This simple thread task is used to list all the files/ folders in the current
 * directory.
 */

final class ReloadListingTask implements Runnable {

	/**
	 * The hidden files listener objects.
	 */

	private final HiddenFilesListener listener;

	/**
	 * Constructs an instance of this listing task with a specified hidden files
	 * listener.
	 * 
	 * @param listener
	 *            the hidden files listener that created this task
	 */

	ReloadListingTask(HiddenFilesListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Runs the instance of this thread task.
	 */

	public final void run() {

		try {

			// Precondition: a connection is already open. It is closed and reopened on the current
			// folder so the listing reflects the new hidden-files setting.
			FileExplorerScreen.getFileConnection(
					HiddenFilesListener.getOwner(listener)).close();
			FileExplorerScreen.setFileConnection(HiddenFilesListener
					.getOwner(listener), (FileConnection) Connector
					.open(FileExplorerScreen.getCurrentPath(
							HiddenFilesListener.getOwner(listener)).toString()));
			HiddenFilesListener.getOwner(listener).refreshListing();

		} catch (IOException ex) {

			// Both failures set the access-denied flag. An IOException shows the
			// unsupported-access alert, and a SecurityException shows advice about the suite's
			// permission settings.
			FileExplorerScreen.setAccessDenied(
					HiddenFilesListener.getOwner(listener), true);
			HiddenFilesListener.getOwner(listener).showAccessDeniedAlert();

		} catch (SecurityException exe) {

			FileExplorerScreen.setAccessDenied(
					HiddenFilesListener.getOwner(listener), true);
			HiddenFilesListener.getOwner(listener).showNotAccessibleAlert();

		}

	}

}
