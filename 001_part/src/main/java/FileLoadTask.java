import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Implements the run method of the runnable interface by loading the content of
 * a file into the clipboard of the file browser.
 */
final class FileLoadTask implements Runnable
//=============================================
{
  /**Reference to the file browser.*/
  private final FileExplorerScreen browser;

  /*Creates a new FileLoadTask object.@param b File browser to use*/
  FileLoadTask( FileExplorerScreen b )
  //----------------------------------
  {
    this.browser = b;
  }

  /*Loads the contents of a file into a byte array.*/
  public final void run()
  //---------------------
  {
    // Runs on its own thread. Reopens the shared connection on the selected entry, reads the file
    // into the clipboard buffer, then points the connection back at the current folder.
    try
    {
      // The clipboard now holds this file, as after a copy, so the next paste deletes nothing.
      FileExplorerScreen.setClipboardName( this.browser,this.browser.getString( this.browser.getSelectedIndex() ) );
      FileExplorerScreen.setCutPending( this.browser, false );
      FileExplorerScreen.getFileConnection( this.browser ).close();
      FileExplorerScreen.setFileConnection( this.browser,
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( this.browser )
                                             .toString() +
                                           this.browser.getString( this.browser.getSelectedIndex() ) ) );
      // The buffer length comes from fileSize, so a file of 0 bytes gives an empty clipboard
      // array.
      FileExplorerScreen.setClipboardData( this.browser,
          new byte[ (int) FileExplorerScreen.getFileConnection( this.browser )
                                            .fileSize() ] );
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
      FileExplorerScreen.getFileConnection( this.browser ).close();
      // Reopening the current folder leaves the shared connection where the other browser tasks
      // expect it.
      FileExplorerScreen.setFileConnection( this.browser,
          (FileConnection) Connector.open( FileExplorerScreen.getCurrentPath( this.browser ).toString() ) );
      
      //Start the search task.
      (new Thread(
    		  new BluetoothSearchTask(this)
    	  )
      ).start();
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

  /**
   * Retrieves a reference to the file browser.
   *
   * @param t Reference to the FileLoadTask.
   * @return Reference to the file browser.
   */
  static FileExplorerScreen getBrowser( FileLoadTask t )
  //----------------------------------------------------
  {
    return t.browser;
  }
}
