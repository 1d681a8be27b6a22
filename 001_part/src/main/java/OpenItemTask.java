import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Implements the run method of the Runnable interface to handle when a
 * folder is opened.
 */
final class OpenItemTask implements Runnable
//==========================================
{
  /**Reference to the file browser.*/
  private final FileExplorerScreen browser;

  /**
   * Creates a new OpenItemTask object.
   *
   * @param b Reference to the file browser.
   */
  OpenItemTask( FileExplorerScreen b )
  //----------------------------------
  {
    this.browser = b;
  }

  /**
   * Opens a drive or folder for browsing.
   */
  public final void run()
  //---------------------
  {
    try
    {
      // DirectoryUpTask sets the connection to null when it shows the roots, so this branch
      // handles choosing a drive.
      if( FileExplorerScreen.getFileConnection( this.browser ) == null )
      {
        // On an empty list getSelectedIndex returns -1, and getString would fail, so the method
        // returns before using it.
        if( this.browser.size() == 0 )
        {
          FileExplorerScreen.getDisplay( this.browser )
        	  		.setCurrent(
        	  				new Alert(
        	  						"Nothing to open.",
        	  						"Oops! There is nothing to open! Restart the application.",
        	  						null,
        	  						AlertType.ERROR
        	  				)
        	  		);
          return;
        }

        FileExplorerScreen.setFileConnection( this.browser,
            (FileConnection) Connector.open( "file:///" + this.browser.getString( this.browser.getSelectedIndex() ) ) );
        FileExplorerScreen.getCurrentPath( this.browser ).append( this.browser.getString( this.browser.getSelectedIndex() ) );

        // The root-list commands are removed and then added back together with the browsing
        // commands, so the menu holds the same set that DirectoryUpTask removes.
        this.browser.removeCommand( FileExplorerScreen.getOpenCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getPropertiesCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getHelpCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getAboutCommand( this.browser ) );
        this.browser.removeCommand( FileExplorerScreen.getExitCommand( this.browser ) );

        this.browser.addCommand( FileExplorerScreen.getOpenCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getBackCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getNewFolderCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getDeleteCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getRenameCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getCopyCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getCutCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getPasteCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getSendCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getHiddenToggleCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getPermissionsCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getPropertiesCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getNotepadCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getViewNotepadCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getHelpCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getAboutCommand( this.browser ) );
        this.browser.addCommand( FileExplorerScreen.getExitCommand( this.browser ) );

        // Returning here skips the folder handling below, which expects to be inside a drive
        // already.
        this.browser.refreshListing();
        return;
      }

      // The same empty-list guard as above, for a folder with no entries.
      if( this.browser.size() == 0 )
      {
        FileExplorerScreen.getDisplay( this.browser )
                          .setCurrent(
                                      new Alert( "Nothing to open.",
                                                 "Oops! There is nothing to open!",
                                                 null,
                                                 AlertType.ERROR
                                      )
                          );
        return;
      }

      // A trailing "/" is the only sign used to tell a folder from a file.
      if( this.browser.getString( this.browser.getSelectedIndex() ).endsWith( "/" ) )
      {
        // After an earlier failure the connection may be closed or point at something else, so a
        // new one is opened from the full URL and the flag is cleared.
        if( FileExplorerScreen.isAccessDenied( this.browser ) )
        {
          //Moving into a folder.
          FileExplorerScreen.getFileConnection( this.browser ).close();
          FileExplorerScreen.setFileConnection( this.browser,
              (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( this.browser ).toString() +
                                               this.browser.getString( this.browser.getSelectedIndex() ) ) );
          FileExplorerScreen.setAccessDenied( this.browser, false );
        }
        else
        {
          // FileConnection.setFileConnection moves the open connection to a name relative to its
          // current directory, so only the entry name is passed.
          FileExplorerScreen.getFileConnection( this.browser )
                            .setFileConnection( this.browser.getString( this.browser.getSelectedIndex() ) );
        }

        FileExplorerScreen.getItems( this.browser )
                          .addElement( FileExplorerScreen.getCurrentPath( this.browser ).toString() );
        FileExplorerScreen.getCurrentPath( this.browser ).append( this.browser.getString( this.browser.getSelectedIndex() ) );

        this.browser.refreshListing();
      }
      else
      {
        // Entries without a trailing "/" are files, and this task only opens folders.
        FileExplorerScreen.getDisplay( this.browser )
                          .setCurrent(
                                      new Alert(
                                                "Unkown file format",
                                                "Cannot open files, only folders may be opened.",
                                                null,
                                                AlertType.ERROR
                                      )
                          );
      }
    }
    catch( IOException ioe )
    {
      // The flag makes the next folder open build a new connection instead of moving this one.
      FileExplorerScreen.setAccessDenied( this.browser, true );
      this.browser.showAccessDeniedAlert();
    }
    catch( SecurityException ioe )
    {
      // A SecurityException gets the same flag but the browser's not-accessible alert.
      FileExplorerScreen.setAccessDenied( this.browser, true );
      this.browser.showNotAccessibleAlert();
    }
  }
}
