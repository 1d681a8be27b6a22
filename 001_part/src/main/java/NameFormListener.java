import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Implements the commandAction method of the CommandListener interface to
 * handle the commands of the form used to enter the new file name.
 */
final class NameFormListener implements CommandListener
//=====================================================
{
  /**Reference to the NewFileCommandListener Listener.*/
  private final NewFileCommandListener owner;

  /**Start command.*/
  private final Command startCommand;

  /**TextField to hold the file name.*/
  private final TextField nameField;

  /**Back command.*/
  private final Command backCommand;

  /**
   * Creates a new NameFormListener object.
   *
   * @param l Reference to the NewFileCommandListener Listener.
   * @param s Start command.
   * @param t TextField to hold the file name.
   * @param b Back command.
   */
  NameFormListener( NewFileCommandListener l, Command s, TextField t, Command b )
  //-----------------------------------------------------------------------------
  {
    // The back command returns to the owner's text box, which is why the owner is kept here.
    this.owner = l;
    this.startCommand = s;
    this.nameField = t;
    this.backCommand = b;
  }

  /**
   * Handles the commands of the form.
   *
   * @param command Command to be handled.
   * @param displayable Screen object on which the command was generated.
   */
  public final void commandAction( Command command, Displayable displayable )
  //--------------------------------------------------------------------------
  {
    // Saving runs on its own thread so file I/O does not hold the event thread. SaveFileTask reads
    // the name field and owner through the static accessors below.
    if( command == this.startCommand )
    {
      (
        new Thread( new SaveFileTask( this ) )
      ).start();
    }
    else if( command == this.backCommand )
    {
      // Back returns to the owner's text box rather than the file browser, so the user goes back
      // to editing the content.
      FileExplorerScreen.getDisplay( NewFileCommandListener.getBrowser( this.owner ) )
                        .setCurrent( NewFileCommandListener.getTextBox( this.owner ) );
    }
  }

  /**
   * Retrieves a reference to the TextField.
   *
   * @param l Reference to the NameFormListener.
   * @return Reference to the TextField.
   */
  static TextField getNameField( NameFormListener l )
  //--------------------------------------------------
  {
    // Static accessors let other classes in the package read the private fields without making
    // them wider.
    return l.nameField;
  }

  /**
   * Retrieves a reference to the NewFileCommandListener Listener.
   *
   * @param l Reference to the NameFormListener.
   * @return Reference to the NewFileCommandListener Listener.
   */
  static NewFileCommandListener getOwner( NameFormListener l )
  //----------------------------------------------------------
  {
    return l.owner;
  }
}
