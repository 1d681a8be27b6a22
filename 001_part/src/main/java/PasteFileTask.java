import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Thread Runnable used to paste the current selected file to the current
 * directory.
 */

final class PasteFileTask implements Runnable {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * Constructs an instance of a paste file task for a specified file explorer
	 * screen object.
	 * 
	 * @param owner
	 *            the file explorer screen
	 */

	PasteFileTask(FileExplorerScreen owner) {

		super();
		this.owner = owner;

	}

	/**
	 * Runs a paste file operation for the selected file in a separate thread.
	 */

	public final void run() {

		try {

			/**
			 * If this file operation is cut file operation, then delete the
			 * source file after copying it to clip board.
			 */

			if (FileExplorerScreen.isCutPending(owner)
					&& !owner.containsItem(FileExplorerScreen.getClipboardName(owner).trim())) {

				// For a cut, the source is deleted when the paste starts, using the path recorded
				// by CutFileTask. By then the data is already in the clipboard. Where the name is
				// taken (as in the source's own folder) the paste stops below and nothing is deleted.
				FileExplorerScreen
						.setFileConnection(owner, (FileConnection) Connector
								.open(FileExplorerScreen.getSourcePath(owner)));
				FileExplorerScreen.getFileConnection(owner).delete();
				// Clearing the flag makes a second paste skip the delete.
				FileExplorerScreen.setCutPending(owner, false);

			}

			// Null data means nothing was cut or copied, or the last paste used it up.
			if (FileExplorerScreen.getClipboardData(owner) == null) {

				Alert alert = new Alert("Nothing to paste!",
						"Oops! Nothing has be cut or copied for pasting.",
						null, AlertType.ERROR);
				FileExplorerScreen.getDisplay(owner).setCurrent(alert);

				/**
				 * Quit.
				 */

				return;

			} else {

				/**
				 * Do not save the file if a file with the same name exists in
				 * the folder.
				 */

				if (owner.containsItem(FileExplorerScreen.getClipboardName(
						owner).trim())) {

					// The name clash is checked against the displayed list by trimmed name, so a
					// hidden file counts only while hidden entries are shown.
					Alert alert = new Alert("File exists",
							"A file with the the same name exists in this folder.",
							null, AlertType.ERROR);
					FileExplorerScreen.getDisplay(owner).setCurrent(alert);

					/**
					 * Quit.
					 */

					return;

				} else {

					FileExplorerScreen.getFileConnection(owner).close();
					FileExplorerScreen.setFileConnection(
							owner,
							(FileConnection) Connector.open(FileExplorerScreen
									.getCurrentPath(owner).toString()
									+ FileExplorerScreen
											.getClipboardName(owner)));
					// create() throws IOException if the file exists anyway, which ends in the
					// access-denied alert.
					FileExplorerScreen.getFileConnection(owner).create();

					OutputStream output = FileExplorerScreen.getFileConnection(
							owner).openOutputStream();
					output.write(FileExplorerScreen.getClipboardData(owner));
					output.close();

					/**
					 * Discard the name of the file copied to the clipboard.
					 */

					FileExplorerScreen.setClipboardName(owner, null);

					/**
					 * Discard the clip boards source path information.
					 */

					if (FileExplorerScreen.getSourcePath(owner) != null) {

						FileExplorerScreen.setSourcePath(owner, null);

					}

					/**
					 * Discard the clipboard data.
					 */

					FileExplorerScreen.setClipboardData(owner, null);
					// After a paste the clipboard is empty, and a further paste shows the
					// nothing-to-paste alert.
					System.gc();

					/**
					 * Refresh the file listing in the browser.
					 */

					FileExplorerScreen.getFileConnection(owner).close();
					// The connection must point at the folder again before refreshListing lists
					// it.
					FileExplorerScreen.setFileConnection(owner, (FileConnection) Connector.open(FileExplorerScreen.getCurrentPath(owner).toString()));
					owner.refreshListing();

				}

			}

		} catch (IOException ex) {

			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showAccessDeniedAlert();

		} catch (SecurityException exe) {

			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showNotAccessibleAlert();

		}

	}

}
