import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Loads the selected file into an editable text box.
 */
final class FileEditLoadTask implements Runnable
{
	private final FileExplorerScreen browser;
	
	FileEditLoadTask(final FileExplorerScreen aBrowser)
	{
		browser = aBrowser;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		try
		{
			// Close the current connection
			FileExplorerScreen.getFileConnection(browser).close();
			// Open the selected file
			FileExplorerScreen.setFileConnection(browser, (FileConnection)Connector.open(new StringBuffer().append(FileExplorerScreen.getCurrentPath(browser).toString())
																							 				.append(browser.getString(browser.getSelectedIndex())).toString()));
			// Read the file contents one byte at a time
			InputStream inStream = FileExplorerScreen.getFileConnection(browser).openInputStream();
			int theByte = inStream.read();
			String codedtext = "";
			if (theByte != -1)
			{
				// Each byte becomes one char in the range 0 to 255, so text is read as single-byte
				// Latin-1.
				codedtext = new StringBuffer().append(codedtext).append((char)theByte).toString();
			}
			while ((theByte = inStream.read()) != -1)
			{
				codedtext = new StringBuffer().append(codedtext).append((char)theByte).toString();
			}						
			inStream.close();
			// The text box holds at least 1000 characters, or the whole file if it is longer,
			// since MIDP rejects initial text longer than the maximum size.
			TextBox note = new TextBox("Enter Text", codedtext, Math.max(1000, codedtext.length()), TextField.ANY);
			Command saveCommand = new Command("Save", Command.OK, 1);
			Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			note.addCommand(saveCommand);
			note.addCommand(cancelCommand);
			note.setCommandListener(new RenameFileDialogListener(this, saveCommand, note, cancelCommand));
			FileExplorerScreen.getDisplay(browser).setCurrent(note);
		}
		
		catch (IOException ioError)
		{
			FileExplorerScreen.setAccessDenied(browser, true);
			
			browser.showAccessDeniedAlert();
		}
		
		catch (SecurityException noAccess)
		{
			FileExplorerScreen.setAccessDenied(browser, true);
			
			browser.showNotAccessibleAlert();
		}
	}
    
    /**
     * Lets the edit dialog listeners reach the browser.
     */
    static FileExplorerScreen getBrowser(final FileEditLoadTask aLoader)
    {
    	return aLoader.browser;
    }
}
