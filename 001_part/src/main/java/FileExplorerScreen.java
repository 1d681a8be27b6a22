import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * This file explorer screen on each instantiation displays the files in a
 * specified folder/ directory. A subfolder can be listed by selecting the
 * folder in this screen. An "upward" action results in the previous folder
 * being listed. This screen can perform the following operations:
 * 
 * (1) Open file: Open a selected file in the current folder.
 * 
 * (2) Delete file/ folder: Deletes a selected file/ folder in the current
 * folder.
 * 
 * (3) Rename file/ folder: Renames a selected file/ folder in the current
 * folder.
 * 
 * (4) Copy file: Copies a selected file in the current folder to clipboard.
 * 
 * (5) Create folder: Creates a new folder in the current folder.
 * 
 * (6) Paste file: Pastes a cut/ copied file from clipboard to the current
 * folder.
 * 
 * (7) Send file: Sends a selected file in the current folder via Bluetooth.
 * 
 * (8) View/ Modify hidden files and folders: Allows the user to show/ hide
 * files and folders that are hidden or system protected.
 * 
 * (9) View/ Modify properties: Displays the properties of either the currently
 * selected file/ folder or the properties of the current drive if no file/
 * folder is selected.
 * 
 * (10) Modify access permissions: Allows the user to set the access permissions
 * of selected files/ folders.
 * 
 * In addition, this file browser can also be used as a notepad.
 */

public final class FileExplorerScreen extends List implements CommandListener {

	/**
	 * Enumeration used for listing the entries of the current folder.
	 */

	private Enumeration entries = null;

	/**
	 * The file manager mid-let linked to the file explorer screen.
	 */

	private FileManagerMIDlet midlet = null;

	/**
	 * Vector used to store drive root objects.
	 */

	private Vector items = null;

	/**
	 * Wait form displayed during long operations.
	 */

	private Form waitForm = null;

	/**
	 * Used to store the name of the entry currently being listed.
	 */

	private String currentName = "";

	/**
	 * Used to store the name of a file copied to clip board.
	 */

	private String clipboardName = null;

	/**
	 * Used to store original path of file cut to clip board.
	 */

	private String sourcePath = null;

	/**
	 * Command for opening a file/ folder.
	 */

	private Command openCommand = null;

	/**
	 * Command for returning to parent directory.
	 */

	private Command backCommand = null;

	/**
	 * Command for creating a new folder.
	 */

	private Command newFolderCommand = null;

	/**
	 * Command for deleting a file/ folder.
	 */

	private Command deleteCommand = null;

	/**
	 * Command for renaming an existing file/ folder.
	 */

	private Command renameCommand = null;

	/**
	 * Command for showing/ hiding hidden files and folders.
	 */

	private Command hiddenToggleCommand = null;

	/**
	 * Command for toggling access permissions of a file/ folder.
	 */

	private Command permissionsCommand = null;

	/**
	 * Command for creating a simple text file.
	 */

	private Command notepadCommand = null;

	/**
	 * Command for opening a simple text file.
	 */

	private Command viewNotepadCommand = null;

	/**
	 * Command for copying a file to clip board.
	 */

	private Command copyCommand = null;

	/**
	 * Command for cutting a file to clip board.
	 */

	private Command cutCommand = null;

	/**
	 * Command for pasting a cut/ copied file into a folder/ directory.
	 */

	private Command pasteCommand = null;

	/**
	 * Command for sending a file via Bluetooth.
	 */

	private Command sendCommand = null;

	/**
	 * Command for viewing the properties of a file/ root directory.
	 */

	private Command propertiesCommand = null;

	/**
	 * Command for viewing this midlets help text.
	 */

	private Command helpCommand = null;

	/**
	 * Command for viewing this midlets about text.
	 */

	private Command aboutCommand = null;

	/**
	 * Command for exiting this midlet.
	 */

	private Command exitCommand = null;

	/**
	 * Drive icon for drive/ root directory.
	 */

	private Image driveIcon = null;

	/**
	 * Folder icon for file chooser.
	 */

	private Image folderIcon = null;

	/**
	 * Folder icon for hidden and system protected folders.
	 */

	private Image folderHiddenIcon = null;

	/**
	 * File icon for file chooser.
	 */

	private Image fileIcon = null;

	/**
	 * File icon for hidden and system protected files.
	 */

	private Image fileHiddenIcon = null;

	/**
	 * Display used by the application for switching between screens.
	 */

	private Display display = null;

	/**
	 * Store for the copied/ cut file.
	 */

	private byte[] clipboardData = null;

	/**
	 * File connection to the operating systems directory tree.
	 */

	private FileConnection currentFile = null;

	/**
	 * The StrinbBuffer used to hold the current directory path.
	 */

	private StringBuffer currentPath = null;

	/**
	 * True if hidden files and folder should be displayed.
	 */

	private boolean showHidden = false;

	/**
	 * True if a cut file operation is pending.
	 */

	private boolean cutPending = false;

	/**
	 * True if access to a drive/ file/ folder has been denied.
	 */

	private boolean accessDenied = false;

	/**
	 * Constructs an instance of a file managers GUI.
	 */

	public FileExplorerScreen(Display display, FileManagerMIDlet midlet) {

		/**
		 * Invoke the constructor of the superclass and pass the title of the
		 * screen.
		 */

		super("File Explorer", List.IMPLICIT);
		this.display = display;
		this.midlet = midlet;
		// Every path is built by appending to this file URL root. Entry names from list() are
		// appended as they are, so folder names keep their trailing slash.
		currentPath = new StringBuffer("file:///");
		items = new Vector();

		/**
		 * Initialize the file managers icons.
		 */

		try {

			// One IOException skips the remaining icons and leaves them null. List.append accepts
			// a null image, so those entries then show only their text.
			driveIcon = Image.createImage(this.getClass().getResourceAsStream(
					"/DriveIcon.png"));
			folderIcon = Image.createImage(this.getClass().getResourceAsStream(
					"/Folder.png"));
			fileIcon = Image.createImage(this.getClass().getResourceAsStream(
					"/File.png"));
			folderHiddenIcon = Image.createImage(this.getClass()
					.getResourceAsStream("/FolderHidden.png"));
			fileHiddenIcon = Image.createImage(this.getClass()
					.getResourceAsStream("/FileHidden.png"));

		} catch (IOException ex) {

			System.err.println("Could not create icons for file managers.");

		}

		/**
		 * Instantiate the menu commands for this app's main list.
		 */

		openCommand = new Command("Open", Command.OK, 1);
		// Of these commands only open, properties, help, about and exit are added below. The
		// others stay off the menu until they are added to this screen.
		backCommand = new Command("Back", Command.OK, 1);
		newFolderCommand = new Command("New folder", Command.OK, 1);
		deleteCommand = new Command("Delete", Command.OK, 1);
		renameCommand = new Command("Rename file/ folder", Command.OK, 1);
		copyCommand = new Command("Copy file", Command.OK, 1);
		cutCommand = new Command("Cut file", Command.OK, 1);
		pasteCommand = new Command("Paste file", Command.OK, 1);
		sendCommand = new Command("Send file", Command.OK, 1);
		hiddenToggleCommand = new Command("Show/ hide hidden files",
				Command.OK, 1);
		permissionsCommand = new Command("File/ folder permissions",
				Command.OK, 1);
		propertiesCommand = new Command("Properties", Command.OK, 1);
		notepadCommand = new Command("Notepad", Command.OK, 1);
		viewNotepadCommand = new Command("View notepad/ text file",
				Command.OK, 1);
		helpCommand = new Command("Help", Command.OK, 1);
		aboutCommand = new Command("About", Command.OK, 1);
		// Exit uses the CANCEL type so the device may map it to its back or cancel key.
		exitCommand = new Command("Exit", Command.CANCEL, 1);

		/**
		 * Add commands to the file explorer list.
		 */

		addCommand(openCommand);
		addCommand(propertiesCommand);
		addCommand(helpCommand);
		addCommand(aboutCommand);
		addCommand(exitCommand);
		// Every command on this list is routed to commandAction, which matches commands by
		// identity.
		setCommandListener(this);

		/**
		 * Initialize the wait form.
		 */

		waitForm = new Form(null);
		// The long-running tasks share this form through getWaitForm.
		waitForm.append("Please wait ...");

		/**
		 * Load the drive roots in a seperate thread
		 */

		// Drive roots are loaded on their own thread so the constructor returns at once. The
		// screen is made current below, before the roots arrive.
		new Thread(new ListRootsTask(this)).start();

		/**
		 * Display the file explorer.
		 */

		display.setCurrent(this);

	}

	/**
	 * This method is used to update the listing of the contents of the current
	 * folder.
	 */

	public final void refreshListing() throws IOException {

		/**
		 * Load all the files and folders of a drive/ folder that is not hidden
		 * or candidate for exclusion.
		 */

		if (size() > 0) {

			// Clearing first keeps repeated refreshes from adding the same entries twice.
			deleteAll();

		}

		// Precondition: currentFile is an open directory connection. The false flag leaves hidden
		// entries out of this first pass.
		entries = currentFile.list("*", false);

		while (entries.hasMoreElements()) {

			currentName = (String) entries.nextElement();

			// Names from list() that end in '/' are directories. The whole class tells folders
			// from files this way.
			if (currentName.endsWith("/")) {

				append(currentName, folderIcon);

			} else {

				append(currentName, fileIcon);

			}

		}

		/**
		 * If hidden folders and files are to be listed, then do so, provided
		 * that the system folder/ file not yet included in the list.
		 */

		if (showHidden) {

			try {

				// The second pass with true includes hidden entries. If it fails, the alert is
				// shown and the enumeration from the first pass, already exhausted, adds nothing.
				entries = currentFile.list("*", true);

			} catch (IOException ex) {

				showAccessDeniedAlert();

			}

			while (entries.hasMoreElements()) {

				// Entries already listed in the first pass are skipped by trimmed name, so only
				// the hidden ones get the hidden icons.
				currentName = (String) entries.nextElement();

				/**
				 * Add only the folders and files not yet added to the file
				 * explorers screen.
				 */

				if (!containsItem(currentName.trim())) {

					if (currentName.endsWith("/")) {

						append(currentName, folderHiddenIcon);

					} else {

						append(currentName, fileHiddenIcon);

					}
				}
			}
		}

		// Makes the refreshed list current, replacing the wait form or dialog that was showing
		// during the reload.
		display.setCurrent(this);
	}

	/**
	 * This method returns true if a specified file explorer item is in this
	 * midlets file explorer list.
	 */

	public final boolean containsItem(String item) {

		// Linear scan over every entry. Both sides are trimmed and compared case-sensitively. An
		// empty list returns false.
		boolean result = false;
		String currentItem = null;

		for (int count = 0; count < size(); count++) {

			currentItem = getString(count).trim();

			if (item.equals(currentItem)) {

				result = true;
				break;

			}

		}

		return result;

	}

	/**
	 * Shows an error message if the device is unable to read a drive/ file/
	 * folder.
	 */

	public final void showAccessDeniedAlert() {

		/**
		 * Construct an informative alert dialog.
		 */

		Alert alert = new Alert("Access denied",
				"Access to this drive/ file/ folder is not supported by the application",
				null, AlertType.ERROR);
		// FOREVER keeps the alert up until OK is chosen, so its listener decides which screen
		// comes next.
		alert.setTimeout(Alert.FOREVER);

		/**
		 * Register a command listener for the alert dialog.
		 */

		Command back = new Command("OK", Command.OK, 1);
		alert.addCommand(back);
		// This alert returns through BackToBrowserListener, while the not-accessible alert uses
		// AlertDismissListener2.
		alert.setCommandListener(new BackToBrowserListener(this, back));
		display.setCurrent(alert);

	}

	/**
	 * Shows an error message if the device is unable to access a drive/ file/
	 * folder.
	 */

	public final void showNotAccessibleAlert() {

		/**
		 * Construct an informative alert dialog.
		 */

		Alert alert = new Alert(
				"Access denied",
				"The drive/ file/ folder is not accessible. Close File Manager, check access permissions in the suite settings of your mobile device and then try again. In the suite settings for the File Manager application, allow the user to read and edit user data. Consult your device manual for further information.",
				null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);

		/**
		 * Register a command listener for the alert dialog.
		 */

		Command back = new Command("OK", Command.OK, 1);
		alert.addCommand(back);
		alert.setCommandListener(new AlertDismissListener2(this, back));
		display.setCurrent(alert);

	}

	/**
	 * Define what happens after a user has chosen a command in the file
	 * explorers main screen.
	 */

	public final void commandAction(Command c, Displayable d) {

		/**
		 * User has chosen to open the currently selected file/ folder.
		 */

		if (c == openCommand) {

			// Opening and moving up touch the file system, so they run on their own thread and
			// this callback does not block the UI.
			new Thread(new OpenItemTask(this)).start();

		}

		/**
		 * User has chosen to return to the parent directory.
		 */

		else if (c == backCommand) {

			new Thread(new DirectoryUpTask(this)).start();

		}

		/**
		 * User has chosen to create a new subfolder/ directory.
		 */

		else if (c == newFolderCommand) {

			/**
			 * Construct a form for the input of the folder's name.
			 */

			Form form = new Form("Enter folder name");
			// The field limits folder names to 15 characters.
			TextField input = new TextField("Folder name", "", 15,
					TextField.ANY);
			form.append(input);

			/**
			 * Instantiate and add commands to the name input dialog.
			 */

			Command ok = new Command("OK", Command.OK, 1);
			Command cancel = new Command("Cancel", Command.CANCEL, 1);
			form.addCommand(ok);
			form.addCommand(cancel);
			form.setCommandListener(new NameEntryFormListener(this, ok, input,
					form, cancel));
			display.setCurrent(form);

		}

		/**
		 * User wants to delete the selected file/ folder.
		 */

		else if (c == deleteCommand) {

			/**
			 * If the file explorer is empty, then notify the user.
			 */

			if (size() == 0) {

				// With no timeout set, the alert uses the device default and then returns to the
				// screen that was current.
				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Display an alert dialog to ask the user if he/ she really
				 * wants to delete the file/ folder.
				 */

				Alert alert = new Alert("Comfirm Delete",
						"DO YOU REALLY WANT TO DELETE THIS FILE/ FOLDER?",
						null, AlertType.CONFIRMATION);

				/**
				 * Instantiate and add commands to the alert box.
				 */

				Command confirm = new Command("Delete", Command.OK, 1);
				Command cancel = new Command("Cancel", Command.CANCEL, 1);
				alert.addCommand(confirm);
				alert.addCommand(cancel);
				alert.setCommandListener(new RenameConfirmListener(this,
						confirm, cancel));
				display.setCurrent(alert);

			}

		}

		/**
		 * User has chosen to rename a selected file/ folder in the current
		 * directory.
		 */

		else if (c == renameCommand) {

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Construct a form for the input of the files/ folders name.
				 */

				Form form = new Form("Enter file/ folder name");
				// A selected index exists here because size() > 0 was checked above.
				String default_name = getString(getSelectedIndex());

				/**
				 * If this item is a folder, then trim the slash at the end of
				 * the folders name.
				 */

				if (default_name.endsWith("/")) {

					// Example: 'Photos/' is offered for editing as 'Photos'.
					default_name = default_name.substring(0,
							default_name.length() - 1);

				}

				/**
				 * Construct a text input field for input of the new name of the
				 * file/ folder.
				 */

				TextField input = new TextField("Name", default_name, 1000,
						TextField.ANY);
				form.append(input);

				/**
				 * Instantiate and add commands to the name input dialog.
				 */

				Command ok = new Command("OK", Command.OK, 1);
				Command cancel = new Command("Cancel", Command.CANCEL, 1);
				form.addCommand(ok);
				form.addCommand(cancel);
				form.setCommandListener(new NewFolderFormListener(this, ok,
						input, form, cancel));
				display.setCurrent(form);

			}

		}

		/**
		 * User has chosen to copy a file
		 */

		else if (c == copyCommand) {

			/**
			 * This may be a long operation. So load the file to the clipboard
			 * in another thread.
			 */

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Check if the selected item is a file or folder.
				 */

				if (getString(getSelectedIndex()).endsWith("/")) {

					// Only files reach the clipboard tasks. A trailing '/' marks a folder.
					Alert al = new Alert("Copying operation failed",
							"Oops! Unfortunately folders cannot be copied.",
							null, AlertType.ERROR);

					/**
					 * Display error message indicating that the folder could
					 * not be loaded to clip board.
					 */

					display.setCurrent(al);

				} else {

					new Thread(new FileOpenTask(this)).start();

				}

			}

		}

		/**
		 * User has chosen to cut a file/ folder.
		 */

		else if (c == cutCommand) {

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Check if the selected item is a file or folder.
				 */

				if (getString(getSelectedIndex()).endsWith("/")) {

					Alert al = new Alert("Copying operation failed",
							"Folders cannot be copied.", null, AlertType.ERROR);

					/**
					 * Display error message indicating that the folder could
					 * not be loaded to clip board.
					 */

					display.setCurrent(al);

				} else {

					// Cut records the source and reads the data. The source file is deleted later,
					// when the paste runs.
					new Thread(new CutFileTask(this)).start();

				}

			}

		}

		/**
		 * User has chosen to paste a copied/ cut file.
		 */

		else if (c == pasteCommand) {

			/**
			 * This process may have to operate on a large file and so is
			 * carried out in another thread.
			 */

			new Thread(new PasteFileTask(this)).start();

		}

		/**
		 * User has chosen to send a file via Bluetooth.
		 */

		else if (c == sendCommand) {

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Check if the selected item is a file or folder.
				 */

				if (getString(getSelectedIndex()).endsWith("/")) {

					Alert al = new Alert("Sending failed failed",
							"Oops! Unfortunately folders cannot be sent.",
							null, AlertType.ERROR);

					/**
					 * Display error message indicating that the folder could
					 * not be sent.
					 */

					display.setCurrent(al);

				} else {

					new Thread(new FileLoadTask(this)).start();

				}

			}

		}

		/**
		 * User has chosen to show hidden files and folders.
		 */

		else if (c == hiddenToggleCommand) {

			/**
			 * Instantiate a dialogue box to allow the user to choose whether he
			 * wants hidden files to be displayed or not.
			 */

			List hide_options = new List("Hidden files and folders",
					Choice.EXCLUSIVE);
			hide_options.append("Do not show hidden files and folders", null);
			hide_options.append("Show hidden files and folders", null);

			/**
			 * Add commands and register a listener for the list.
			 */

			Command ok = new Command("OK", Command.OK, 1);
			Command cancel = new Command("Cancel", Command.CANCEL, 1);
			hide_options.addCommand(ok);
			hide_options.addCommand(cancel);

			// Preselects the option that matches the current flag. Index 0 hides and index 1
			// shows, the same reading HiddenFilesListener applies.
			if (showHidden) {

				hide_options.setSelectedIndex(1, true);

			} else {

				hide_options.setSelectedIndex(0, true);

			}

			hide_options.setCommandListener(new HiddenFilesListener(this, ok,
					hide_options, cancel));
			display.setCurrent(hide_options);

		}

		/**
		 * User has chosen to toggle file permissions.
		 */

		else if (c == permissionsCommand) {

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Construct a list of the access permissions of the selected
				 * file/ folder.
				 */

				List permissions = new List(getString(getSelectedIndex())
						+ " Permissions", Choice.MULTIPLE);
				// Order matters: PermissionsLoadTask sets indexes 0, 1 and 2 as read, write and
				// hidden.
				permissions.append("Read", null);
				permissions.append("Write", null);
				permissions.append("Hidden", null);

				/**
				 * Add commands and register a listener for the list.
				 */

				Command ok = new Command("OK", Command.OK, 1);
				Command cancel = new Command("Cancel", Command.CANCEL, 1);
				permissions.addCommand(ok);
				permissions.addCommand(cancel);

				/**
				 * Load the current permissions and display the list in
				 * another thread.
				 */

				// The loader makes the list current only after filling in the actual flags. On
				// failure it shows an alert instead.
				new Thread(new PermissionsLoadTask(this, permissions)).start();

				/**
				 * Register a listener for the permissions list.
				 */

				permissions.setCommandListener(new PermissionsListener(this, ok,
						permissions, cancel));

			}

		}

		/**
		 * User has chosen to display the properties of a selected item.
		 */

		else if (c == propertiesCommand) {

			/**
			 * These tasks maybe long operations, so they run in another
			 * thread.
			 */

			Form info = new Form("Properties");
			Command back = new Command("OK", Command.OK, 1);
			info.addCommand(back);
			info.setCommandListener(new BackToListListener(this, back));

			/**
			 * Load the properties of the currently selected item in a thread.
			 */

			if (currentFile != null) {

				// A non-null connection means a location is open, so that item is described. A
				// null connection leads to drive information instead.
				new Thread(new FileInfoTask(this, info)).start();

			}

			/**
			 * Otherwise load the OSs drive specific information.
			 */

			else {

				new Thread(new DriveInfoTask(this, info)).start();

			}

		}

		/**
		 * User has chosen to create a new text file.
		 */

		else if (c == notepadCommand) {

			/**
			 * Present a text box for the input of the note's text.
			 */

			final TextBox nameInput = new TextBox("Enter Text", null, 1000,
					TextField.ANY);
			// The text box limits the note to 1000 characters.
			Command ok = new Command("Save", Command.OK, 1);
			Command cancel = new Command("Cancel", Command.CANCEL, 1);
			nameInput.addCommand(ok);
			nameInput.addCommand(cancel);
			display.setCurrent(nameInput);
			nameInput.setCommandListener(new NewFileCommandListener(this, ok,
					nameInput, cancel));

		}

		/**
		 * User has chosen to view a TXT file.
		 */

		else if (c == viewNotepadCommand) {

			if (size() == 0) {

				Alert unavailable = new Alert("No files",
						"Oops! There are no files/ folders here.", null,
						AlertType.ERROR);
				display.setCurrent(unavailable);

			} else {

				/**
				 * Only files ending in ".txt" can be opened for editing.
				 */

				if (getString(getSelectedIndex()).endsWith(".txt")) {

					/**
					 * Load and display the file in another thread.
					 */

					new Thread(new FileEditLoadTask(this)).start();

				} else {

					// The suffix check is case-sensitive, so 'NOTE.TXT' is rejected.
					Alert notAccessible = new Alert("Invalid file",
							"The file that you have choosen is not a valid text file.",
							null, AlertType.ERROR);
					display.setCurrent(notAccessible);

				}

			}

		}

		/**
		 * User wants to view the help text for this application.
		 */

		else if (c == helpCommand) {

			/**
			 * Instantiate the form that will display the help text.
			 */

			Form help = new Form("Help");

			/**
			 * Read the help text in.
			 */

			StringBuffer text = new StringBuffer();

			try {

				/**
				 * Build the help text one-by-one from the txt file.
				 */

				InputStream data_file = this.getClass().getResourceAsStream(
						"/Help.txt");
				// Each byte becomes one char, so only single-byte text shows as written.
				text.append((char) data_file.read());
				int current_value = 0;

				while ((current_value = data_file.read()) != -1) {

					text.append((char) current_value);

				}

				data_file.close();

			} catch (IOException ex) {

				// On failure the form shows whatever text was read before the error.
				ex.printStackTrace();

			}

			/**
			 * Append the read text.
			 */

			help.append(text.toString());

			/**
			 * Instantiate the back command and add it and a command listener to
			 * the form.
			 */

			Command back = new Command("OK", Command.OK, 1);
			help.addCommand(back);
			help.setCommandListener(new BackToFileListListener(this, back));

			/**
			 * Display the form.
			 */

			display.setCurrent(help);

		}

		/**
		 * User wants to view the credits for this application.
		 */

		else if (c == aboutCommand) {

			/**
			 * Instantiate the form that will display the credits.
			 */

			Form credits = new Form("About");

			StringBuffer text = new StringBuffer();

			/**
			 * Build the credits text one-by-one.
			 */

			text
					.append("The Ultimate File Explorer 2009\n");
			text.append("\n");
			text.append("Alex Sample(South Africa)\n");
			text.append("\n");
			text.append("Website: filemanager.example\n");
			text.append("\n");
			text
					.append("Please send your comments and suggestions to feedback@filemanager.example. Your reviews on GetJar will also be very much appreciated!");

			/**
			 * Append the text constructed to the credits screen.
			 */

			credits.append(text.toString());

			/**
			 * Instantiate the back command and add it and a command listener to
			 * the form.
			 */

			Command back = new Command("OK", Command.OK, 1);
			credits.addCommand(back);
			credits.setCommandListener(new ReturnToBrowserListener(this, back));

			/**
			 * Display the credits form.
			 */

			display.setCurrent(credits);

		}

		/**
		 * User has chosen to exit the application.
		 */

		else if (c == exitCommand) {

			midlet.quit();

		}

	}

	/**
	 * These static accessors give the task and listener classes access to private state. Each
	 * setter returns the value it just stored.
	 */
	static Enumeration setEntries(FileExplorerScreen owner, Enumeration entries) {

		owner.entries = entries;

		return owner.entries;

	}

	static Enumeration getEntries(FileExplorerScreen owner) {

		return owner.entries;

	}

	static Image getDriveIcon(FileExplorerScreen owner) {

		return owner.driveIcon;

	}

	static Display getDisplay(FileExplorerScreen owner) {

		return owner.display;

	}

	static FileConnection getFileConnection(FileExplorerScreen owner) {

		return owner.currentFile;

	}

	static FileConnection setFileConnection(FileExplorerScreen owner,
			FileConnection currentFile) {

		owner.currentFile = currentFile;

		return owner.currentFile;

	}

	/**
	 * Returns the buffer itself, so any caller that appends to it changes the explorer's current
	 * path.
	 */
	static StringBuffer getCurrentPath(FileExplorerScreen owner) {

		return owner.currentPath;

	}

	static Command getOpenCommand(FileExplorerScreen owner) {

		return owner.openCommand;

	}

	static Command getPropertiesCommand(FileExplorerScreen owner) {

		return owner.propertiesCommand;

	}

	static Command getHelpCommand(FileExplorerScreen owner) {

		return owner.helpCommand;

	}

	static Command getAboutCommand(FileExplorerScreen owner) {

		return owner.aboutCommand;

	}

	static Command getExitCommand(FileExplorerScreen owner) {

		return owner.exitCommand;

	}

	static Command getBackCommand(FileExplorerScreen owner) {

		return owner.backCommand;

	}

	static Command getNewFolderCommand(FileExplorerScreen owner) {

		return owner.newFolderCommand;

	}

	static Command getDeleteCommand(FileExplorerScreen owner) {

		return owner.deleteCommand;

	}

	static Command getRenameCommand(FileExplorerScreen owner) {

		return owner.renameCommand;

	}

	static Command getCopyCommand(FileExplorerScreen owner) {

		return owner.copyCommand;

	}

	static Command getCutCommand(FileExplorerScreen owner) {

		return owner.cutCommand;

	}

	static Command getPasteCommand(FileExplorerScreen owner) {

		return owner.pasteCommand;

	}

	static Command getSendCommand(FileExplorerScreen owner) {

		return owner.sendCommand;

	}

	static Command getHiddenToggleCommand(FileExplorerScreen owner) {

		return owner.hiddenToggleCommand;

	}

	static Command getPermissionsCommand(FileExplorerScreen owner) {

		return owner.permissionsCommand;

	}

	static Command getNotepadCommand(FileExplorerScreen owner) {

		return owner.notepadCommand;

	}

	static Command getViewNotepadCommand(FileExplorerScreen owner) {

		return owner.viewNotepadCommand;

	}

	static boolean isAccessDenied(FileExplorerScreen owner) {

		return owner.accessDenied;

	}

	static boolean setAccessDenied(FileExplorerScreen owner, boolean denied) {

		owner.accessDenied = denied;

		return owner.accessDenied;

	}

	static Vector getItems(FileExplorerScreen owner) {

		return owner.items;

	}

	static Form getWaitForm(FileExplorerScreen owner) {

		return owner.waitForm;

	}

	static String setClipboardName(FileExplorerScreen owner,
			String clipBoardName) {

		// Null means no name is held. PasteFileTask sets it to null after each paste.
		owner.clipboardName = clipBoardName;

		return owner.clipboardName;

	}

	static boolean setCutPending(FileExplorerScreen owner, boolean cutPending) {

		owner.cutPending = cutPending;

		return owner.cutPending;

	}

	static String setSourcePath(FileExplorerScreen owner, String sourcePath) {

		owner.sourcePath = sourcePath;

		return owner.sourcePath;

	}

	static boolean isCutPending(FileExplorerScreen owner) {

		return owner.cutPending;

	}

	static String getSourcePath(FileExplorerScreen owner) {

		return owner.sourcePath;

	}

	static String getClipboardName(FileExplorerScreen owner) {

		return owner.clipboardName;

	}

	static byte[] getClipboardData(FileExplorerScreen owner) {

		return owner.clipboardData;

	}

	static byte[] setClipboardData(FileExplorerScreen owner, byte[] data) {

		// Stores the reference as given. Null means there is nothing to paste.
		owner.clipboardData = data;

		return owner.clipboardData;

	}

	static boolean setShowHidden(FileExplorerScreen owner, boolean showHidden) {

		// Takes effect at the next refreshListing call. Setting it does not reload the list.
		owner.showHidden = showHidden;

		return owner.showHidden;

	}

}
