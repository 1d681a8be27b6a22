import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Implements the commandAction method of the CommandListener interface to
 * handle the commands of the form used to enter a new name for the selected item.
 */
final class NewFolderFormListener implements CommandListener
//=====================================================
{
  /**TextField to hold the new name.*/
  private final TextField nameField;

  /**Reference to the file browser.*/
  private final FileExplorerScreen browser;

  /**Reference to the current Form.*/
  private final Form form;

  /**OK command.*/
  private final Command okCommand;

  /**Cancel command.*/
  private final Command cancelCommand;

  /**
   * Creates a new NewFolderFormListener object.
   *
   * @param b Reference to the file browser.
   * @param o OK command.
   * @param t TextField to hold the new name.
   * @param f Reference to the current Form.
   * @param c Cancel command.
   */
  NewFolderFormListener( FileExplorerScreen b, Command o, TextField t, Form f, Command c )
  //--------------------------------------------------------------------------------------
  {
    // The TextField is the third argument and the Form the fourth, which differs from the order of
    // the fields.
    this.browser = b;
    this.okCommand = o;
    this.nameField = t;
    this.cancelCommand = c;
    this.form = f;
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
    // OK starts RenameTask on its own thread so the file I/O does not block the event thread.
    if( command == this.okCommand )
    {
      (
        new Thread( new RenameTask( this ) )
      ).start();
    }
    else if( command == this.cancelCommand )
    {
      // Cancel returns to the browser without touching the file system.
      FileExplorerScreen.getDisplay( this.browser ).setCurrent( this.browser );
      System.gc();
    }
  }

  /**
   * Retrieves a reference to the TextField.
   *
   * @param l Reference to the NewFolderFormListener.
   * @return Reference to the TextField.
   */
  static TextField getNameField( NewFolderFormListener l )
  //--------------------------------------------------
  {
    // These accessors serve RenameTask, which reads the name and, after a name clash, shows the
    // form again.
    return l.nameField;
  }

  /**
   * Retrieves a reference to the file browser.
   *
   * @param l Reference to the NewFolderFormListener.
   * @return Reference to the file browser.
   */
  static FileExplorerScreen getBrowser( NewFolderFormListener l )
  //------------------------------------------
  {
    return l.browser;
  }

  /**
   * Retrieves a reference to the current Form.
   *
   * @param l Reference to the NewFolderFormListener.
   * @return Reference to the current Form.
   */
  static Form getForm( NewFolderFormListener l )
  //--------------------------------------------
  {
    return l.form;
  }

}
