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
  private final BluetoothDeviceList deviceList;

  /**OK command.*/
  private final Command dismissCommand;

  /**
   * Creates a new AlertDismissListener object.
   *
   * @param deviceList Reference to the device list.
   * @param dismissCommand OK command.
   */
  AlertDismissListener( BluetoothDeviceList deviceList, Command dismissCommand )
  //-------------------
  {
    this.deviceList = deviceList;
    this.dismissCommand = dismissCommand;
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
      this.deviceList.lock = null;
      this.deviceList.devices = null;
      this.deviceList.serviceUrl = null;
      this.deviceList.localDevice = null;
      this.deviceList.agent = null;
      this.deviceList.progressForm = null;
      this.deviceList.gauge = null;
      System.gc();
      // Returns to the list the device search was started from.
      this.deviceList.display.setCurrent( this.deviceList.previous );
    }
  }
}
