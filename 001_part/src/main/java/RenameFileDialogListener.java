/*
 * Handles the commands of the text box opened for editing an existing file. Save opens a name form
 * prefilled with the selected file's name minus its last four characters and passes this listener
 * on, so the submit listener can reach the editor and text box through the static getters. Cancel
 * returns to the browser.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class RenameFileDialogListener implements CommandListener
{
	private final FileEditLoadTask editor;
	private final Command saveCommand;
	private final TextBox textBox;
	private final Command cancelCommand;
	
	RenameFileDialogListener(final FileEditLoadTask anEditor, final Command aSaveCommand, final TextBox aTextBox, final Command aCancelCommand)
	{
		editor = anEditor;
		saveCommand = aSaveCommand;
		textBox = aTextBox;
		cancelCommand = aCancelCommand;
	}
	
	public final void commandAction(final Command command, final Displayable screen)
	{
		if (command == saveCommand)
		{
			// Rename the file before saving it
			Form nameForm = new Form("Enter filename");
			String fileName = FileEditLoadTask.getBrowser(editor).getString(FileEditLoadTask.getBrowser(editor).getSelectedIndex());
			// This cuts the last four characters, so "notes.txt" gives "notes". A name shorter
			// than four characters makes substring throw.
			String baseName = fileName.substring(0, fileName.length() - 4);
			// The limit grows with the prefilled name because a TextField rejects initial text
			// longer than its maximum size, so a 25-character base name gets a limit of 25.
			TextField nameField = new TextField("", baseName, Math.max(20, baseName.length()), TextField.ANY);
			nameForm.append(nameField);
			Command okCommand = new Command("OK", Command.OK, 1);
			// This local Command shadows the field, so the name form's cancel is a new instance,
			// separate from the editor's cancel.
			Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			nameForm.addCommand(okCommand);
			nameForm.addCommand(cancelCommand);
			nameForm.setCommandListener(new RenameFileSubmitListener(this, okCommand, nameField, cancelCommand));
			FileExplorerScreen.getDisplay(FileEditLoadTask.getBrowser(editor)).setCurrent(nameForm);
		}
		else if (command == cancelCommand)
		{
			// Cancel drops the edits and returns to the browser. The shared connection still
			// points at the file, so the next open reopens the folder.
			FileExplorerScreen.setAccessDenied(FileEditLoadTask.getBrowser(editor), true);
			FileExplorerScreen.getDisplay(FileEditLoadTask.getBrowser(editor)).setCurrent(FileEditLoadTask.getBrowser(editor));
			System.gc();
		}
	}
    
    /**
     * These accessors expose the editor task and the text box to the name-form listener, which
     * holds this object.
     */
    static FileEditLoadTask getEditor(final RenameFileDialogListener aListener)
    {
    	return aListener.editor;
    }
    
    static TextBox getTextBox(final RenameFileDialogListener aListener)
    {
    	return aListener.textBox;
    }
}
