import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Thread Runnable used to cut the currently selected file to clip board.
 */

final class CutFileTask implements Runnable {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * Constructs an instance of this cut file task.
	 * 
	 * @param owner
	 *            the file explorer screen object
	 */

	CutFileTask(FileExplorerScreen owner) {

		super();
		this.owner = owner;

	}

	/**
	 * Runs a cut file operation for the selected file in a separate thread.
	 */

	public final void run() {

		try {

			/**
			 * Store the name and source path of the file to be cut and set the
			 * pending flag to true.
			 */

			FileExplorerScreen.setCutPending(owner, true);
			FileExplorerScreen.setSourcePath(owner, FileExplorerScreen
					.getCurrentPath(owner).toString()
					+ owner.getString(owner.getSelectedIndex()));
			FileExplorerScreen.setClipboardName(owner, owner
					.getString(owner.getSelectedIndex()));

			/**
			 * Open the connection to the file.
			 */

			FileExplorerScreen.getFileConnection(owner).close();
			FileExplorerScreen.setFileConnection(owner,
					(FileConnection) Connector.open(FileExplorerScreen
							.getCurrentPath(owner).toString()
							+ owner.getString(owner.getSelectedIndex())));
			// The buffer is sized from fileSize(), and the whole file stays in memory until it is
			// pasted.
			FileExplorerScreen.setClipboardData(owner, new byte[(int) FileExplorerScreen
					.getFileConnection(owner).fileSize()]);
			FileExplorerScreen.getDisplay(owner).setCurrent(
					FileExplorerScreen.getWaitForm(owner));

			/**
			 * Read the file's contents into the clip board.
			 */

			InputStream input = FileExplorerScreen.getFileConnection(owner)
					.openInputStream();
			byte[] data = FileExplorerScreen.getClipboardData(owner);
			int off = 0;
			int n;
			while (off < data.length
					&& (n = input.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			input.close();

			/**
			 * Close the connection to the file.
			 */

			FileExplorerScreen.getFileConnection(owner).close();
			// Reopens the folder so the shared connection points at the current directory again,
			// which later listing relies on.
			FileExplorerScreen.setFileConnection(owner,
					(FileConnection) Connector.open(FileExplorerScreen
							.getCurrentPath(owner).toString()));
			FileExplorerScreen.getDisplay(owner).setCurrent(owner);

		} catch (IOException ex) {

			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showAccessDeniedAlert();

		} catch (SecurityException exe) {

			FileExplorerScreen.setAccessDenied(owner, true);
			owner.showNotAccessibleAlert();

		}

	}

}
