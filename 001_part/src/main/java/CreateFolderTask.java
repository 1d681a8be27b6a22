import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Creates a folder in the current directory from the name entered in the form.
 */
final class CreateFolderTask implements Runnable
{
	private final NameEntryFormListener folderForm;
	
	CreateFolderTask(final NameEntryFormListener aFolderForm)
	{
		folderForm = aFolderForm;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		try
		{
			// Do not allow a folder with no name to be created
			if (NameEntryFormListener.getNameField(folderForm).getString().trim().length() == 0)
			{
				FileExplorerScreen.getDisplay(NameEntryFormListener.getBrowser(folderForm)).setCurrent(new Alert("No folder name entered.",
																	"No folder name has been entered. Please enter a folder name.",
																	null, AlertType.ERROR));
				NameEntryFormListener.getNameField(folderForm).setString("");
				return;
			}
			// Do not allow an illegal character / to be present at this position
			if (NameEntryFormListener.getNameField(folderForm).getString().trim().endsWith("/"))
			{
				FileExplorerScreen.getDisplay(NameEntryFormListener.getBrowser(folderForm)).
					setCurrent(new Alert("Illegal character",
										 "Oops! '/' cannot be used at the end of your filename.",
										 null, AlertType.ERROR));
				NameEntryFormListener.getNameField(folderForm).setString("");
				return;		
			}
			// Do not allow a folder that already exists to be created
			if (NameEntryFormListener.getBrowser(folderForm).containsItem(new StringBuffer().append(NameEntryFormListener.getNameField(folderForm).getString().trim()).append("/").toString()))
			{
				// The folder name exists. Ask the user to enter a new name
				FileExplorerScreen.getDisplay(NameEntryFormListener.getBrowser(folderForm)).setCurrent(new Alert("Folder exists.",
																			  "A folder with the choosen name already exists. Choose another folder name.",
																			  null, AlertType.ERROR));
				NameEntryFormListener.getNameField(folderForm).setString("");
				// The alert returns to the entry form so that another name can be typed.
			}
			else
			{
				// The shared connection must be closed before it is reopened on the new folder's
				// URL.
				FileExplorerScreen.getFileConnection(NameEntryFormListener.getBrowser(folderForm)).close(); // Close the previous connection 
				
				// The URL is the current path plus the trimmed name, with a trailing "/".
				FileExplorerScreen.setFileConnection(NameEntryFormListener.getBrowser(folderForm), (FileConnection)Connector.open(
					new StringBuffer().append(FileExplorerScreen.getCurrentPath(NameEntryFormListener.getBrowser(folderForm)).toString())
					                  .append(NameEntryFormListener.getNameField(folderForm).getString().trim()).append("/").toString()));
				
				FileExplorerScreen.getFileConnection(NameEntryFormListener.getBrowser(folderForm)).mkdir();
				
				// The new folder's connection is closed, then the current folder is reopened so
				// the refresh lists the new entry.
				FileExplorerScreen.getFileConnection(NameEntryFormListener.getBrowser(folderForm)).close();
				
				FileExplorerScreen.setFileConnection(NameEntryFormListener.getBrowser(folderForm), (FileConnection)Connector.open(FileExplorerScreen.getCurrentPath(NameEntryFormListener.getBrowser(folderForm)).toString()));
				// Update the current file list and list of folders
				NameEntryFormListener.getBrowser(folderForm).refreshListing();
			}
		}
		
		catch (IOException ioError)
		{
			// Both failure kinds set the access-denied flag; only the alert differs.
			FileExplorerScreen.setAccessDenied(NameEntryFormListener.getBrowser(folderForm), true);
			
			NameEntryFormListener.getBrowser(folderForm).showAccessDeniedAlert();
		}
		
		catch (SecurityException noAccess)
		{
			FileExplorerScreen.setAccessDenied(NameEntryFormListener.getBrowser(folderForm), true);
			
			NameEntryFormListener.getBrowser(folderForm).showNotAccessibleAlert();
		}
	}
}
