/*
 * Fills the browser with every file-system root, each with the drive icon, by storing the root
 * enumeration in the browser and draining it. A SecurityException shows the not-accessible alert.
 */
import javax.microedition.io.file.FileSystemRegistry;

final class ListRootsTask implements Runnable
{
	private final FileExplorerScreen browser;
	
	ListRootsTask(final FileExplorerScreen aBrowser)
	{
		browser = aBrowser;
	}
	
	public final void run()
	{
		try
		{
			FileExplorerScreen.setEntries(browser, FileSystemRegistry.listRoots());
			
			while (FileExplorerScreen.getEntries(browser).hasMoreElements())
			{
				browser.append((String)FileExplorerScreen.getEntries(browser).nextElement(), FileExplorerScreen.getDriveIcon(browser));
			}		
		}
		
		catch (SecurityException noAccess)
		{
			browser.showNotAccessibleAlert();
		}
	}
}
