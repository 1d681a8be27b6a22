/*
 * Fills a form with details of the entry selected in the browser: size, name, path, last-modified
 * time and the read, write and hidden attributes. It swaps the browser's shared connection over to
 * the selected entry, reads the details through it, then reopens the shared connection on the
 * current folder before showing the form. Entries ending in "/" are treated as folders. On an I/O
 * or security failure it sets the browser's access-denied flag and shows the matching alert.
 */
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

final class FileInfoTask implements Runnable
{
	private final FileExplorerScreen browser;
	private final Form detailForm;
	
	FileInfoTask(final FileExplorerScreen aBrowser, final Form aDetailForm)
	{
		browser = aBrowser;
		detailForm = aDetailForm;
	}
	
	public final void run()
	{
		try
		{
			// An empty list has no selection to read, so an alert is shown instead.
			if (browser.size() == 0)
			{
				FileExplorerScreen.getDisplay(browser).setCurrent(new Alert("No files", "Oops! There are no files/ folders here.", null, AlertType.ERROR));
			}
			else
			{
				// The shared connection must be open here, because it is closed without a null
				// check before being replaced.
				FileExplorerScreen.getFileConnection(browser).close(); // Close the previous connection 
								
				FileExplorerScreen.setFileConnection(
					browser, (FileConnection)Connector.open(
						new StringBuffer().append(FileExplorerScreen.getCurrentPath(browser).toString())
						                  .append(browser.getString(browser.getSelectedIndex())).toString()));
					
				// Folder entries end with "/", so the slash decides between directorySize(true),
				// which counts subfolders too, and fileSize. Both are divided by 1024 with
				// truncation, so 1,536 bytes shows as 1 kb.
				if (browser.getString(browser.getSelectedIndex()).endsWith("/"))
				{
					// Display folder properties
					
					detailForm.append(new StringBuffer().append("Folder size: ").append(
						FileExplorerScreen.getFileConnection(browser).directorySize(true) / 1024).append(" kb \n").toString());
						
					detailForm.append(new StringBuffer().append("Folder name: ").append(
						browser.getString(browser.getSelectedIndex())).append("\n").toString());
				}
				else
				{
					// Display file properties
					
					detailForm.append(new StringBuffer().append("File size: ").append(
						FileExplorerScreen.getFileConnection(browser).fileSize() / 1024).append(" kb \n").toString());
						
					detailForm.append(new StringBuffer().append("File name: ").append(
						browser.getString(browser.getSelectedIndex())).append("\n").toString());
				}
					
				detailForm.append(new StringBuffer().append("Path: ").append(
					FileExplorerScreen.getCurrentPath(browser).toString().substring(8, FileExplorerScreen.getCurrentPath(browser).toString().length())).append("\n").toString());
				
				// lastModified returns milliseconds since the epoch, which Date.toString turns
				// into readable text.
				detailForm.append(new StringBuffer().append("Last modified: ").append(
					new java.util.Date(FileExplorerScreen.getFileConnection(browser).lastModified()).toString()).append("\n").toString());
				
				detailForm.append(new StringBuffer().append("Readable ").append(
					((FileExplorerScreen.getFileConnection(browser).canRead()) ? "Yes" : "No")).append("\n").toString());
					
				detailForm.append(new StringBuffer().append("Writeable: ").append(
					(FileExplorerScreen.getFileConnection(browser).canWrite()) ? "Yes" : "No").append("\n").toString());
					
				detailForm.append(new StringBuffer().append("Hidden: ").append(
					(FileExplorerScreen.getFileConnection(browser).isHidden()) ? "Yes" : "No").toString());
				
				// Closing first releases the entry's connection before the shared field is pointed
				// back at the folder.
				FileExplorerScreen.getFileConnection(browser).close();
				
				// Reopen to the original state (open the directory to which the file belongs i.e for "file:///C:/myFiles/readme.txt"
				// reopen "file:///C:/myFiles/
				
				FileExplorerScreen.setFileConnection(browser, (FileConnection)Connector.open(FileExplorerScreen.getCurrentPath(browser).toString()));
				
				// Display the information to the user
				
				FileExplorerScreen.getDisplay(browser).setCurrent(detailForm);
			}
		}
		
		catch (IOException ioError)
		{
			// Both failure paths set the same flag but show different alerts.
			FileExplorerScreen.setAccessDenied(browser, true);
			
			browser.showAccessDeniedAlert();
		}
		
		catch (SecurityException noAccess)
		{
			FileExplorerScreen.setAccessDenied(browser, true);
			
			browser.showNotAccessibleAlert();
		}
	}
}
