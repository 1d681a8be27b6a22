/*
 * Runs on the thread that NewFolderFormListener starts when its OK is chosen, and gives the
 * selected entry the trimmed name from the form's field. Three checks come first: an empty name, a
 * name ending in "/", and a name already in the listing, either as typed or with a "/" added. Each
 * of these shows an alert, clears the field and stops. Otherwise the connection is moved to the
 * selected entry, the entry is renamed, the connection goes back to the current folder, and the
 * listing is refreshed. Failures set the browser's access-denied flag and show its alerts.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Renames the selected file or folder to the entered name.
 */
final class RenameTask implements Runnable
//========================================
{
  /**Reference to the NewFolderFormListener Listener.*/
  private final NewFolderFormListener owner;

  /**
   * Creates a new RenameTask Listener.
   *
   * @param l Reference to the NewFolderFormListener Listener.
   */
  RenameTask( NewFolderFormListener l )
  //-----------------------------------------
  {
    this.owner = l;
  }

  /**
   * Implements the run method of the Runnable interface.
   */
  public final void run()
  //---------------------
  {
    //Renaming the file.
    try
    {
      // Trimming first makes a name of only spaces count as empty.
      if( NewFolderFormListener.getNameField( this.owner ).getString().trim().length() == 0 )
      {
        FileExplorerScreen.getDisplay( NewFolderFormListener.getBrowser( this.owner ) )
                          .setCurrent(
                        		  new Alert(
                        				  "No folder name entered.",
                        				  "No folder name has been entered. Please enter a folder name.",
                        				  null,
                        				  AlertType.ERROR
                        		  )
                          );
        // The field is cleared so the next attempt starts blank.
        NewFolderFormListener.getNameField( this.owner ).setString( "" );
        return;
      }
      else if( NewFolderFormListener.getNameField( this.owner ).getString().trim().endsWith( "/" ) )
      {
        FileExplorerScreen.getDisplay( NewFolderFormListener.getBrowser( this.owner ) )
                          .setCurrent(
                        		  new Alert(
                        				  "Illegal character",
                        				  "Oops! '/' cannot be used at the end of your folder/ file name.",
                        				  null,
                        				  AlertType.ERROR
                        		  )
                          );
        NewFolderFormListener.getNameField( this.owner ).setString( "" );
        return;
      }
      else if( NewFolderFormListener.getBrowser( this.owner )
    		  						.containsItem( NewFolderFormListener.getNameField( this.owner ).getString().trim() + "/" ) ||
    		   NewFolderFormListener.getBrowser( this.owner )
    		   						.containsItem( NewFolderFormListener.getNameField( this.owner ).getString().trim() ) )
      {
        // Both forms were checked because folders are listed with a trailing "/" and files
        // without; for example, entering "docs" clashes with an existing "docs/" as well as with a
        // file named "docs".
        FileExplorerScreen.getDisplay( NewFolderFormListener.getBrowser( this.owner ) )
                          .setCurrent(
                        		  new Alert(
                        				  "Folder exists.",
                        				  "A folder with the choosen name already exists. Choose another folder name.",
                        				  null,
                        				  AlertType.ERROR
                        		  )
                          );

        NewFolderFormListener.getNameField( this.owner ).setString( "" );
        // After a clash, the field is cleared and the alert returns to the form so another name can
        // be entered.
        return;
      }

      // The browser keeps one connection, so it is closed and reopened on the selected entry
      // before renaming.
      FileExplorerScreen.getFileConnection( NewFolderFormListener.getBrowser( this.owner ) ).close();
      FileExplorerScreen.setFileConnection( NewFolderFormListener.getBrowser( this.owner ),
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( NewFolderFormListener.getBrowser( this.owner ) )
                                             .toString() +
            NewFolderFormListener.getBrowser( this.owner )
            					.getString( NewFolderFormListener.getBrowser( this.owner )
            													  .getSelectedIndex() ) ) );
      // FileConnection.rename takes only a new name within the same directory, which is why the
      // trimmed field text is passed without a path.
      FileExplorerScreen.getFileConnection( NewFolderFormListener.getBrowser( this.owner ) ).rename( NewFolderFormListener.getNameField( this.owner ).getString().trim() );
      FileExplorerScreen.getFileConnection( NewFolderFormListener.getBrowser( this.owner ) ).close();
      // The connection is reopened on the folder so that refreshListing shows the new name rather
      // than working from the renamed entry.
      FileExplorerScreen.setFileConnection( NewFolderFormListener.getBrowser( this.owner ),
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( NewFolderFormListener.getBrowser( this.owner ) )
                                             .toString() ) );
      NewFolderFormListener.getBrowser( this.owner ).refreshListing();
    }
    catch( IOException ioe )
    {
      // The flag makes the next folder open in OpenItemTask build a new connection, since this one
      // may be closed or still point at the entry.
      FileExplorerScreen.setAccessDenied( NewFolderFormListener.getBrowser( this.owner ),true );
      NewFolderFormListener.getBrowser( this.owner ).showAccessDeniedAlert();
    }
    catch( SecurityException ioe )
    {
      // A SecurityException gets the same flag but the not-accessible alert.
      FileExplorerScreen.setAccessDenied( NewFolderFormListener.getBrowser( this.owner ),true );
      NewFolderFormListener.getBrowser( this.owner ).showNotAccessibleAlert();
    }
  }
}
