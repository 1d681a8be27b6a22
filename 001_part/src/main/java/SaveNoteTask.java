/*
 * Saves the text of a note editor as a ".txt" file in the folder the explorer screen is showing,
 * on a worker thread. The screen is reached through the chain notepad, rename dialog, editor,
 * browser. Its single shared file connection is pointed first at the target file and then back at
 * the current folder. The name field supplies the file name and the rename dialog's text box
 * supplies the contents. On failure the screen's access-denied flag is set and an alert is shown.
 */
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Thread Runnable used to save the current edited text to file.
 */

final class SaveNoteTask implements Runnable {

	/**
	 * The rename file submit listener.
	 */

	private final RenameFileSubmitListener notepad;

	/**
	 * Constructs an instance of this save note task.
	 * 
	 * @param notepad
	 *            the rename file submit listener
	 */

	SaveNoteTask(RenameFileSubmitListener notepad) {

		super();
		// The listener kept here is the only route to the name field, the text box and the
		// explorer screen used in run.
		this.notepad = notepad;

	}

	/**
	 * Runs the current thread task to save a text file to this current
	 * directory.
	 */

	public final void run() {

		try {

			// The old connection is closed first so it does not stay open once the field points at
			// the new target.
			FileExplorerScreen
					.getFileConnection(
							FileEditLoadTask.getBrowser(RenameFileDialogListener
									.getEditor(
											RenameFileSubmitListener
													.getRenameDialog(notepad)))).close();
			FileExplorerScreen
					.setFileConnection(
							FileEditLoadTask.getBrowser(RenameFileDialogListener
									.getEditor(
											RenameFileSubmitListener
													.getRenameDialog(notepad))),
							(FileConnection) Connector
									.open(FileExplorerScreen.getCurrentPath(
											FileEditLoadTask.getBrowser(RenameFileDialogListener
													.getEditor(
															RenameFileSubmitListener
																	.getRenameDialog(notepad)))).toString()
											+ RenameFileSubmitListener
													.getNameField(notepad)
													.getString() + ".txt"));

			/**
			 * If the file exists in the current directory, then delete it.
			 */

			if (FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(
					RenameFileSubmitListener.getRenameDialog(notepad)))
					.containsItem(
							(RenameFileSubmitListener.getNameField(notepad)
									.getString()
									+ ".txt").trim())) {

				// An existing file is removed first because FileConnection.create throws an
				// IOException when the file already exists. The check uses the names currently
				// listed on screen, not a fresh read of the folder.
				FileExplorerScreen.getFileConnection(
						FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(
								RenameFileSubmitListener
										.getRenameDialog(notepad))))
						.delete();

			}

			/**
			 * Create the file.
			 */

			FileExplorerScreen
					.getFileConnection(
							FileEditLoadTask.getBrowser(RenameFileDialogListener
									.getEditor(
											RenameFileSubmitListener
													.getRenameDialog(notepad)))).create();

			/**
			 * Write the text to the file.
			 */

			OutputStreamWriter resultStream = new OutputStreamWriter(
					FileExplorerScreen
							.getFileConnection(
									FileEditLoadTask.getBrowser(RenameFileDialogListener
											.getEditor(
													RenameFileSubmitListener
															.getRenameDialog(notepad)))).openDataOutputStream(), "iso-8859-1");

			// ISO-8859-1: the single-byte form FileEditLoadTask reads and SaveFileTask writes.
			resultStream.write(RenameFileDialogListener.getTextBox(
					RenameFileSubmitListener.getRenameDialog(notepad))
					.getString());
			// Closing the writer also closes the stream opened on the connection, which flushes
			// the text before the connection itself is closed.
			resultStream.close();

			/**
			 * Close the file connection.
			 */

			FileExplorerScreen
					.getFileConnection(
							FileEditLoadTask.getBrowser(RenameFileDialogListener
									.getEditor(
											RenameFileSubmitListener
													.getRenameDialog(notepad)))).close();
			// The shared connection must point at the folder again, because refreshListing lists
			// the entries of whatever connection is stored.
			FileExplorerScreen
					.setFileConnection(
							FileEditLoadTask.getBrowser(RenameFileDialogListener
									.getEditor(
											RenameFileSubmitListener
													.getRenameDialog(notepad))),
							(FileConnection) Connector
									.open(FileExplorerScreen.getCurrentPath(
											FileEditLoadTask.getBrowser(RenameFileDialogListener
													.getEditor(
															RenameFileSubmitListener
																	.getRenameDialog(notepad)))).toString()));

			/**
			 * Refresh the file explorer lists contents.
			 */

			System.gc();
			// Refreshing rebuilds the list and makes the explorer screen current again, replacing
			// the editor.
			FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(
					RenameFileSubmitListener.getRenameDialog(notepad)))
					.refreshListing();

		} catch (IOException ex) {

			// An IOException, for example from create or the write, shows the access-denied alert.
			FileExplorerScreen.setAccessDenied(FileEditLoadTask.getBrowser(RenameFileDialogListener
					.getEditor(
							RenameFileSubmitListener
									.getRenameDialog(notepad))), true);
			FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(
					RenameFileSubmitListener.getRenameDialog(notepad)))
					.showAccessDeniedAlert();

		} catch (SecurityException exe) {

			// A SecurityException, raised when the platform refuses file access, shows the alert
			// asking the user to check the suite permissions.
			FileExplorerScreen.setAccessDenied(FileEditLoadTask.getBrowser(RenameFileDialogListener
					.getEditor(
							RenameFileSubmitListener
									.getRenameDialog(notepad))), true);
			FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(
					RenameFileSubmitListener.getRenameDialog(notepad)))
					.showNotAccessibleAlert();

		}

	}

}
