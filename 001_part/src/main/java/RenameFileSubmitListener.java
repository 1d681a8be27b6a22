/*
 * Handles the name form shown before an edited file is saved. OK starts a SaveNoteTask on its own
 * thread with this listener; cancel goes back to the text box with the typed text still in it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class RenameFileSubmitListener implements CommandListener
{
	private final RenameFileDialogListener renameDialog;
	private final Command okCommand;
	private final TextField nameField;
	private final Command cancelCommand;
	
	RenameFileSubmitListener(final RenameFileDialogListener aRenameDialog, final Command anOKCommand, final TextField aNameField, final Command aCancelCommand)
	{
		renameDialog = aRenameDialog;
		okCommand = anOKCommand;
		nameField = aNameField;
		cancelCommand = aCancelCommand;
	}
	
	public final void commandAction(final Command command, final Displayable screen)
	{
		if (command == okCommand)
		{
			// The save runs off the UI thread, so commandAction returns at once while the file
			// work proceeds.
			new Thread(new SaveNoteTask(this)).start();
		}
		// Go back to the text editor screen
		else if (command == cancelCommand)
		{
			FileExplorerScreen.getDisplay(FileEditLoadTask.getBrowser(RenameFileDialogListener.getEditor(renameDialog))).setCurrent(RenameFileDialogListener.getTextBox(renameDialog));
			System.gc();
		}
	}
    
    /**
     * These getters let the save task reach the name field and, through the dialog listener, the
     * editor's browser and text box.
     */
    static RenameFileDialogListener getRenameDialog(final RenameFileSubmitListener aListener)
    {
    	return aListener.renameDialog;
    }
    
    static TextField getNameField(final RenameFileSubmitListener aListener)
    {
    	return aListener.nameField;
    }
}
