import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Implements the run method of the Runnable interface to move up one level in
 * the file system hierarchy.
 */
final class DirectoryUpTask implements Runnable
//=============================================
{

  /**Reference to the file browser.*/
  private final FileExplorerScreen browser;

  /**
   * Creates a new DirectoryUpTask object.
   *
   * @param b Reference to the file browser.
   */
  DirectoryUpTask( FileExplorerScreen b )
  //-------------------------------------
  {
    this.browser = b;
  }

  /**
   * Moves up one level in the file system hierarchy.
   */
  public final void run()
  //---------------------
  {
    try
    {
      int depth = FileExplorerScreen.getItems( this.browser ).size();

      if( depth >= 1 )
      {
        // Closed before it is replaced, since the browser keeps a single connection.
        FileExplorerScreen.getFileConnection( this.browser ).close();
        FileExplorerScreen.setFileConnection( this.browser,
            (FileConnection) Connector.open( (String) FileExplorerScreen.getItems( this.browser )
                                                 .elementAt( depth - 1 ) ) );
        // The shared path buffer is emptied and refilled in place, because the other tasks read
        // and extend this same object.
        FileExplorerScreen.getCurrentPath( this.browser ).delete( 0,FileExplorerScreen.getCurrentPath( this.browser )
                                                   .length() );
        FileExplorerScreen.getCurrentPath( this.browser ).append( (String) FileExplorerScreen.getItems( this.browser )
            .elementAt( depth - 1 ) );
        // Popped only after it has been used, so depth - 1 is still the right index in the two
        // calls above.
        FileExplorerScreen.getItems( this.browser ).removeElementAt( depth - 1 );
        this.browser.refreshListing();
      }
      else
      {
        // A null connection makes the next OpenItemTask run treat the selection as a root name.
        FileExplorerScreen.setFileConnection( this.browser,null );
        FileExplorerScreen.getCurrentPath( this.browser ).delete( 0,FileExplorerScreen.getCurrentPath( this.browser )
                                                   .length() );
        FileExplorerScreen.getCurrentPath( this.browser ).append( "file:///" );
        // The stored enumeration is used up by the loop below.
        FileExplorerScreen.setEntries( this.browser,FileSystemRegistry.listRoots() );

        // The list is cleared only if it has entries.
        if( this.browser.size() > 0 )
        {
          this.browser.deleteAll();
        }

        while( FileExplorerScreen.getEntries( this.browser ).hasMoreElements() )
        {
          this.browser.append( (String) FileExplorerScreen.getEntries( this.browser ).nextElement(),FileExplorerScreen.getDriveIcon(this.browser) );
        }

        // All browsing commands are removed first; Displayable.removeCommand ignores any command
        // that is not present, so this works whichever set was showing.
        this.browser.removeCommand( FileExplorerScreen.getOpenCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getBackCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getNewFolderCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getDeleteCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getRenameCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getCopyCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getCutCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getPasteCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getSendCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getHiddenToggleCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getPermissionsCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getPropertiesCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getNotepadCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getViewNotepadCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getHelpCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getAboutCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getExitCommand( this.browser ) );

        // Only the commands that make sense on the root list are added back.
        this.browser.addCommand( FileExplorerScreen.getOpenCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getPropertiesCommand( this.browser ) );

        this.browser.addCommand( FileExplorerScreen.getHelpCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getAboutCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getExitCommand( this.browser ) );
        // Needed because this branch rebuilds the list by hand and does not call refreshListing.
        FileExplorerScreen.getDisplay( this.browser ).setCurrent( this.browser );
      }
    }
    catch( IOException ioe )
    {
      // Only the flag is set and no alert is shown; it makes the next folder open in OpenItemTask
      // build a new connection.
      FileExplorerScreen.setAccessDenied( this.browser, true );
    }
    catch( SecurityException ioe )
    {
      FileExplorerScreen.setAccessDenied( this.browser, true );
    }


  }
}
