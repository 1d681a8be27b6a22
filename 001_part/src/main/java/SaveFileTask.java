import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Creates a new ".txt" note in the current folder from the note editor text.
 */
final class SaveFileTask implements Runnable
{
	private final NameFormListener nameForm;
	
	SaveFileTask(final NameFormListener aNameForm)
	{
		nameForm = aNameForm;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		try
		{
			// Check if the file name already exists
			if (NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)).containsItem(
				new StringBuffer().append(NameFormListener.getNameField(nameForm).getString()).append(".txt").toString().trim()))
			{
				// The file name exists. Ask the user to enter a new name
				FileExplorerScreen.getDisplay(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)))
								  .setCurrent(new Alert("File exists.",
								  					   "A file with the choosen name already exists. Choose another file name.",
													   null, AlertType.ERROR));
				// The field is cleared so that the user types a fresh name.
				NameFormListener.getNameField(nameForm).setString("");
			}
			else // Safe to save the file since its name is unique
			{
				// Close current connection
				FileExplorerScreen.getFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).close();
				// Open a new connection for adding text in the specified folder/directory
				FileExplorerScreen.setFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)), (FileConnection)Connector.open(
					new StringBuffer().append(FileExplorerScreen.getCurrentPath(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).toString())
					                  .append(NameFormListener.getNameField(nameForm).getString()).append(".txt").toString()));
				// Create the file
				FileExplorerScreen.getFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).create();
				// Open an output stream to the file
				OutputStream outStream = FileExplorerScreen.getFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).openOutputStream();				
				// Write the text to the file
				outStream.write(NewFileCommandListener.getTextBox(NameFormListener.getOwner(nameForm)).getString().getBytes("iso-8859-1"));
				// Close the output stream
				outStream.close();
				// Reopen at the original path
				FileExplorerScreen.getFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).close();
				FileExplorerScreen.setFileConnection(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)), (FileConnection)Connector.open(FileExplorerScreen.getCurrentPath(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm))).toString()));
				// Update the current file list and list of folders
				NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)).refreshListing();
			}
		}
		
		catch (IOException ioError)
		{
			FileExplorerScreen.setAccessDenied(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)), true);
			
			NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)).showAccessDeniedAlert();
		}
		
		catch (SecurityException noAccess)
		{
			FileExplorerScreen.setAccessDenied(NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)), true);
			
			NewFileCommandListener.getBrowser(NameFormListener.getOwner(nameForm)).showNotAccessibleAlert();
		}
	}
}
