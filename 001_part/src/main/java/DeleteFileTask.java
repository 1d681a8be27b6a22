/*
 * Runs on the thread that RenameConfirmListener starts when the delete confirmation's OK is
 * chosen, and reaches the browser through RenameConfirmListener.getBrowser. It replaces the
 * browser's single connection with one on the selected entry, shows the wait form, deletes the
 * entry, then points the connection back at the current folder and refreshes the listing. If the
 * delete fails with an IOException, an alert stays up until its OK, and AlertOkListener uses
 * getOwner to get back to the browser; a SecurityException gets the browser's not-accessible alert
 * instead.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**
 * Deletes the selected file or folder.
 */
final class DeleteFileTask implements Runnable
//============================================
{
  /**Reference to the RenameConfirmListener Listener.*/
  private final RenameConfirmListener owner;

  /**
   * Creates a new DeleteFileTask object.
   *
   * @param l Reference to the RenameConfirmListener Listener.
   */
  DeleteFileTask( RenameConfirmListener l )
  //---------------------------------------
  {
    // Kept so that getOwner can hand it to AlertOkListener, which needs the browser to return to.
    this.owner = l;
  }

  /**
   * Implements the run method of the Runnable interface.
   */
  public final void run()
  //---------------------
  {
    try
    {
      // The browser holds one connection at a time, so the old one is closed before it is
      // replaced.
      FileExplorerScreen.getFileConnection( RenameConfirmListener.getBrowser( this.owner ) ).close();
      FileExplorerScreen.setFileConnection( RenameConfirmListener.getBrowser( this.owner ),
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( RenameConfirmListener.getBrowser( this.owner ) )
                                             .toString() +
                                           RenameConfirmListener.getBrowser( this.owner )
                                               .getString( RenameConfirmListener.getBrowser( this.owner )
                                                                 .getSelectedIndex() ) ) );
      // The wait form appears only once the open has succeeded; if the open throws, the catch
      // below runs without it ever being shown.
      FileExplorerScreen.getDisplay( RenameConfirmListener.getBrowser( this.owner ) ).setCurrent( FileExplorerScreen.getWaitForm( RenameConfirmListener.getBrowser( this.owner ) ) );
      // The FileConnection API throws IOException when asked to delete a non-empty directory,
      // which is the case the alert below explains.
      FileExplorerScreen.getFileConnection( RenameConfirmListener.getBrowser( this.owner ) ).delete();
      FileExplorerScreen.getFileConnection( RenameConfirmListener.getBrowser( this.owner ) ).close();
      // The connection is reopened on the folder itself so that refreshListing works from the
      // folder and not from the removed entry.
      FileExplorerScreen.setFileConnection( RenameConfirmListener.getBrowser( this.owner ),
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( RenameConfirmListener.getBrowser( this.owner ) )
                                             .toString() ) );
      RenameConfirmListener.getBrowser( this.owner ).refreshListing();
    }
    catch( IOException ioe )
    {
      // The flag makes OpenItemTask open a fresh connection on the next folder open instead of
      // moving this one, which may now be closed or still point at the entry.
      FileExplorerScreen.setAccessDenied( RenameConfirmListener.getBrowser( this.owner ),true );

      // One IOException covers both a non-empty folder and an inaccessible item, so the message
      // names both.
      Alert al = new Alert( "Deletion failed!",
                            "Unfortunately a non-empty folder cannot be deleted. " +
                            "Please delete the contents of the folder first. " +
                            "If this also fails, then the folder or file is not accessible.",
                            null,
                            AlertType.ERROR );
      // With no timeout, the alert stays until OK is chosen, and OK is the only way back to the
      // browser.
      al.setTimeout( Alert.FOREVER );
      Command c = new Command( "OK",Command.OK,1 );
      al.addCommand( c );
      // Passing this lets AlertOkListener reach the browser through getOwner and then getBrowser.
      al.setCommandListener( new AlertOkListener( this,c ) );
      FileExplorerScreen.getDisplay( RenameConfirmListener.getBrowser( this.owner ) ).setCurrent( al );
    }
    catch( SecurityException ioe )
    {
      FileExplorerScreen.setAccessDenied( RenameConfirmListener.getBrowser( this.owner ),true );
      RenameConfirmListener.getBrowser( this.owner ).showNotAccessibleAlert();
    }
  }

  /**
   * Retrieves a reference to the RenameConfirmListener Listener.
   *
   * @param t Reference to the DeleteFileTask.
   * @return Reference to the RenameConfirmListener Listener.
   */
  static RenameConfirmListener getOwner( DeleteFileTask t )
  //--------------------------------------------------------
  {
    return t.owner;
  }
}
