/*
 * Drives the note editor's two commands. Save opens a one-field name form whose listener receives
 * this object, so later steps reach the browser and the typed text through the static getters.
 * Cancel returns to the browser and the typed text is not saved.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Handles the note editor commands: "save" asks for a file name, cancel returns to the browser.
 */
final class NewFileCommandListener implements CommandListener
{
	private final FileExplorerScreen browser;
	private final Command saveCommand;
	private final TextBox textBox;
	private final Command cancelCommand;
	
	NewFileCommandListener(final FileExplorerScreen aBrowser, final Command aSaveCommand, final TextBox aTextBox, final Command aCancelCommand)
	{
		browser = aBrowser;
		saveCommand = aSaveCommand;
		textBox = aTextBox;
		cancelCommand = aCancelCommand;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(final Command command, final Displayable screen)
	{
		if (command == saveCommand)
		{
			// Ask the user for the file name
			Form nameForm = new Form("Enter filename");
			
			// The name field accepts at most 20 characters; what happens on OK is left to the
			// form's listener.
			TextField nameField = new TextField("", "", 20, TextField.ANY);
			nameForm.append(nameField);
			Command okCommand = new Command("OK", Command.OK, 1);
			// This local Command shadows the field, so the name form's cancel is a new instance,
			// separate from the editor's cancel.
			Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			nameForm.addCommand(okCommand);
			nameForm.addCommand(cancelCommand);
			nameForm.setCommandListener(new NameFormListener(this, okCommand, nameField, cancelCommand));
			FileExplorerScreen.getDisplay(browser).setCurrent(nameForm);
		}
		else if (command == cancelCommand)
		{
			FileExplorerScreen.getDisplay(browser).setCurrent(browser);
		}
	}
    
    /**
     * These static accessors give the browser and the editor's text box to the name-form listener
     * and the save task, which hold a reference to this listener.
     */
    static FileExplorerScreen getBrowser(final NewFileCommandListener aListener)
    {
    	return aListener.browser;
    }
    
    static TextBox getTextBox(final NewFileCommandListener aListener)
    {
    	return aListener.textBox;
    }
}
