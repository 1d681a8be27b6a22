import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

final class DriveInfoTask implements Runnable
{
	private final FileExplorerScreen browser;
	private final Form infoForm;
	
	DriveInfoTask(final FileExplorerScreen aBrowser, final Form anInfoForm)
	{
		browser = aBrowser;
		infoForm = anInfoForm;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		try
		{
			// An empty list has no selection to read, so an alert is shown instead.
			if (browser.size() == 0)
			{
				FileExplorerScreen.getDisplay(browser).setCurrent(new Alert("No files", "Oops! There are no files/ folders here. Restart the application.", null, AlertType.ERROR));
			}
			else
			{
				FileExplorerScreen.setFileConnection(
					browser, (FileConnection)Connector.open(
						new StringBuffer().append("file:///").append(browser.getString(browser.getSelectedIndex())).toString()));
					
				infoForm.append(new StringBuffer().append("Drive name: ").append(
						browser.getString(browser.getSelectedIndex())).append("\n").toString());
					
				// Integer division by 1024000 truncates, so 3,000,000 bytes is shown as 2 MB and
				// anything under 1,024,000 bytes as 0 MB.
				infoForm.append(new StringBuffer().append("Available size: ").append(
					FileExplorerScreen.getFileConnection(browser).availableSize() / 1024000).append(" MB \n").toString());
				
				infoForm.append(new StringBuffer().append("Used size: ").append(
					FileExplorerScreen.getFileConnection(browser).usedSize() / 1024000).append(" MB \n").toString());
				
				infoForm.append(new StringBuffer().append("Total size: ").append(
					FileExplorerScreen.getFileConnection(browser).totalSize() / 1024000).append(" MB \n").toString());
				
				FileExplorerScreen.getFileConnection(browser).close();
				
				// After this the shared connection is null, so code that later uses it must first
				// open a new one.
				FileExplorerScreen.setFileConnection(browser, null);
					
				FileExplorerScreen.getDisplay(browser).setCurrent(infoForm);
			}
		}
		
		catch (IOException ioError)
		{
			// IOException and SecurityException both set the flag but show different alerts.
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
