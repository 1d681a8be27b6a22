import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Returns to the file browser when the deletion error alert is confirmed.
 */
final class AlertOkListener implements CommandListener
//=====================================================
{
  /**Reference to the DeleteFileTask Listener.*/
  private final DeleteFileTask owner;

  /**OK command.*/
  private final Command okCommand;

  /**
   * Creates a new AlertOkListener object.
   *
   * @param l Reference to the DeleteFileTask Listener.
   * @param o OK command.
   */
  AlertOkListener( DeleteFileTask l, Command o )
  //--------------------------------------------
  {
    this.owner = l;
    this.okCommand = o;
  }

  /**
   * Handles the OK command.
   *
   * @param command Command to be handled.
   * @param displayable Screen object on which the command was generated.
   */
  public final void commandAction( Command command, Displayable displayable )
  //--------------------------------------------------------------------------
  {
    // Reaches the browser through the owner chain: DeleteFileTask, then RenameConfirmListener,
    // then the browser. Other commands are ignored.
    if( command == this.okCommand )
	{
      FileExplorerScreen.getDisplay( RenameConfirmListener.getBrowser( DeleteFileTask.getOwner( this.owner ) ) )
                        .setCurrent( RenameConfirmListener.getBrowser( DeleteFileTask.getOwner( this.owner ) ) );
      System.gc();
	}
  }
}
