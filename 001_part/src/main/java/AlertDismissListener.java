import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Implements the commandAction method of the CommandListener interface.<br>
 * Clears all variables used and destroys itself provided that the command
 * received by commandAction represents an OK command. This class is used by
 * methods that display alerts and need a way of releasing resources when done.
 */
final class AlertDismissListener implements CommandListener
//=========================================================
{
  /**Reference to the device list.*/
  private final BluetoothDeviceList bl;

  /**OK command.*/
  private final Command dismissCommand;

  /**
   * Creates a new AlertDismissListener object.
   *
   * @param c Reference to the device list.
   * @param c1 OK command.
   */
  AlertDismissListener( BluetoothDeviceList c, Command c1 )
  //-------------------
  {
    this.bl = c;
    this.dismissCommand = c1;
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
    // Only the OK command acts; any other command leaves the alert shown.
    if( command == this.dismissCommand )
    {
      // Drops the search state so it can be collected. The device list cannot run another search
      // or send afterwards, because lock, devices and agent are now null.
      this.bl.lock = null;
      this.bl.devices = null;
      this.bl.serviceUrl = null;
      this.bl.localDevice = null;
      this.bl.agent = null;
      this.bl.progressForm = null;
      this.bl.gauge = null;
      System.gc();
      // Returns to the list the device search was started from.
      this.bl.display.setCurrent( this.bl.previous );
    }
  }
}
