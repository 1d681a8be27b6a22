import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Implements the run method of the Runnable interface to load the selected
 * file into the clipboard.
 */
final class FileOpenTask implements Runnable
//==========================================
{
  /**Reference to the FileExplorerScreen.*/
  private final FileExplorerScreen browser;

  /**
   * Creates a new FileOpenTask object.
   *
   * @param c Reference to the FileExplorerScreen.
   */
  FileOpenTask( FileExplorerScreen c )
  //----------------------------------------
  {
    this.browser = c;
  }

  /**
   * Implements the run method of the Runnable interface by loading the selected
   * file into the clipboard of the browser.
   */
  public final void run()
  //---------------------
  {
    // Runs on its own thread. Records the name, loads the file bytes into the clipboard, reopens
    // the current folder and returns to the browser.
    try
    {
      // The name is recorded before the file is opened, so it is already set if the read below
      // fails.
      FileExplorerScreen.setClipboardName( this.browser,this.browser.getString( this.browser.getSelectedIndex() ) );
      // A copy replaces an earlier cut, so the next paste deletes nothing.
      FileExplorerScreen.setCutPending( this.browser, false );
      FileExplorerScreen.getFileConnection( this.browser ).close();
      FileExplorerScreen.setFileConnection( this.browser,
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( this.browser ).toString() +
                                           this.browser.getString( this.browser.getSelectedIndex() ) ) );
      // The buffer length comes from fileSize, so an empty file gives a zero-length clipboard.
      FileExplorerScreen.setClipboardData( this.browser,
          new byte[ (int) FileExplorerScreen.getFileConnection( this.browser ).fileSize() ] );
      FileExplorerScreen.getDisplay( this.browser ).setCurrent( FileExplorerScreen.getWaitForm( this.browser ) );

      InputStream is = FileExplorerScreen.getFileConnection( this.browser )
                                         .openInputStream();
      byte[] data = FileExplorerScreen.getClipboardData( this.browser );
      int off = 0;
      int n;
      while( off < data.length && ( n = is.read( data, off, data.length - off ) ) > 0 )
      {
        off += n;
      }
      is.close();
      // Reopening the current folder leaves the shared connection where the other browser tasks
      // expect it.
      FileExplorerScreen.getFileConnection( this.browser ).close();
      FileExplorerScreen.setFileConnection( this.browser,
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( this.browser )
                                               .toString() ) );
      FileExplorerScreen.getDisplay( this.browser ).setCurrent( this.browser );
    }
    catch( IOException ioe )
    {
      // Both failures mark access as denied; I/O errors and security refusals show different
      // alerts.
      FileExplorerScreen.setAccessDenied( this.browser, true );
      this.browser.showAccessDeniedAlert();
    }
    catch( SecurityException ioe )
    {
      FileExplorerScreen.setAccessDenied( this.browser, true );
      this.browser.showNotAccessibleAlert();
    }

  }
}
