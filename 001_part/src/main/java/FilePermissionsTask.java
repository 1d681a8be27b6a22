/*
 * Writes the read, write and hidden attributes chosen on the permissions screen to whatever entry
 * the browser's shared connection currently points at. It then reopens that connection on the
 * current folder and refreshes the listing. Failures set the access-denied flag and show an alert.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FilePermissionsTask implements Runnable
{
	private final PermissionsListener permissionsScreen;
	
	FilePermissionsTask(final PermissionsListener aPermissionsScreen)
	{
		permissionsScreen = aPermissionsScreen;
	}
	
	public final void run()
	{
		try
		{
			// Read, write and hidden attributes are set to true if checked
			FileExplorerScreen.getFileConnection(PermissionsListener.getOwner(permissionsScreen)).setReadable(PermissionsListener.getPermissionsList(permissionsScreen).isSelected(0));
			// The list indices are fixed: 0 is readable, 1 writable and 2 hidden, so the
			// permissions list must keep that order. If one setter throws, the later ones are not
			// applied.
			FileExplorerScreen.getFileConnection(PermissionsListener.getOwner(permissionsScreen)).setWritable(PermissionsListener.getPermissionsList(permissionsScreen).isSelected(1));
			FileExplorerScreen.getFileConnection(PermissionsListener.getOwner(permissionsScreen)).setHidden(PermissionsListener.getPermissionsList(permissionsScreen).isSelected(2));
			// The connection still pointing at the entry is closed before the folder is reopened,
			// so the refresh reads the folder.
			FileExplorerScreen.getFileConnection(PermissionsListener.getOwner(permissionsScreen)).close(); // Close the previous connection 
			// Reopen at the original path
			FileExplorerScreen.setFileConnection(PermissionsListener.getOwner(permissionsScreen), (FileConnection)Connector.open(FileExplorerScreen.getCurrentPath(PermissionsListener.getOwner(permissionsScreen)).toString()));
			// Update the current file list and list of folders
			PermissionsListener.getOwner(permissionsScreen).refreshListing();
		}
		
		catch (IOException ioError)
		{
			// Both failure paths set the same flag but show different alerts.
			FileExplorerScreen.setAccessDenied(PermissionsListener.getOwner(permissionsScreen), true);
			
			PermissionsListener.getOwner(permissionsScreen).showAccessDeniedAlert();
		}
		
		catch (SecurityException noAccess)
		{
			FileExplorerScreen.setAccessDenied(PermissionsListener.getOwner(permissionsScreen), true);
			
			PermissionsListener.getOwner(permissionsScreen).showNotAccessibleAlert();
		}
	}
}
