import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Implements the commandAction method of the CommandListener interface to
 * provide functionality to the confirm Form used to delete selected files.
 */
final class RenameConfirmListener implements CommandListener
//==========================================================
{
  /**Reference to the file browser.*/
  private final FileExplorerScreen browser;

  /**OK command.*/
  private final Command okCommand;

  /**Reference to the cancel command.*/
  private final Command cancelCommand;

  /**
   * Creates a new RenameConfirmListener object.
   *
   * @param b Reference to the file browser.
   * @param o OK command.
   * @param c Cancel command.
   */
  RenameConfirmListener( FileExplorerScreen b, Command o, Command c )
  //-----------------------------------------------------------------
  {
    this.browser = b;
    this.okCommand = o;
    this.cancelCommand = c;
  }

  /**
   * Handles the commands of the Form.
   *
   * @param command Command to be handled.
   * @param displayable Screen object on which the command was generated.
   */
  public final void commandAction( Command command, Displayable displayable )
  //--------------------------------------------------------------------------
  {
    // OK starts DeleteFileTask on its own thread. The task deletes the entry selected when it
    // runs, not the one selected when the form opened.
    if( command == this.okCommand )
    {
      (
        new Thread( new DeleteFileTask( this ) )
      ).start();
    }
    else if( command == this.cancelCommand )
    {
      // Cancel returns to the browser and deletes nothing.
      FileExplorerScreen.getDisplay( this.browser ).setCurrent( this.browser );
      System.gc();
    }
  }

  /**
   * Retrieves a reference to the file browser.
   *
   * @param l Reference to the RenameConfirmListener.
   * @return Reference to the file browser.
   */
  static FileExplorerScreen getBrowser( RenameConfirmListener l )
  //----------------------------------------------------
  {
    // Used by DeleteFileTask and AlertOkListener to reach the browser.
    return l.browser;
  }
}
