import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

/**
 * A device picker that runs a blocking device inquiry in its constructor. It also serves as the
 * DiscoveryListener for later service searches. Protected fields are shared with other classes in
 * the package.
 */
public class BluetoothDeviceList extends List implements DiscoveryListener, CommandListener
{
  /** Synchronize lock. */
  protected Object lock = new Object();

  /** Discovered remote devices. */
  protected Vector devices = new Vector();

  /** Connection URL of the discovered service. */
  protected String serviceUrl = null;

  /** Local device instance. */
  protected LocalDevice localDevice = null;

  /** Local device discovery agent. */
  protected DiscoveryAgent agent = null;

  /** The MIDlet's main display. */
  protected Display display = null;

  /** Cancel command.  */
  private Command cancelCommand = null;

  /** Ok command.  */
  protected Command okCommand = null;

  /** Form showing the search progress. */
  protected Form progressForm = null;

  /** Progress gauge. */
  protected Gauge gauge = null;

  /** List to return to. */
  protected List previous = null;

  /**
   * Constructor with associated display and previous list.
   *
   * @param display MIDlet display reference.
   * @param previous The list to return to.
   */
  public BluetoothDeviceList( Display display, List previous ) throws BluetoothStateException
  //-----------------------------------------------
  {
    // Construction blocks the calling thread until inquiryCompleted notifies the lock.
    super( "Devices search", List.IMPLICIT );

    this.localDevice = LocalDevice.getLocalDevice();
    this.agent = this.localDevice.getDiscoveryAgent();
    this.display = display;
    this.previous = previous;
    this.progressForm = new Form( null );
    this.gauge = new Gauge( null,false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING );
    Command c = new Command( "Cancel", Command.CANCEL, 1 );
    this.progressForm.addCommand( c );
    this.progressForm.append( this.gauge );
    // The progress form has its own Cancel, handled by CancelInquiryListener. It is separate from
    // this list's Cancel.
    this.progressForm.setCommandListener( new CancelInquiryListener( this,c,display ) );

    this.cancelCommand = new Command( "Cancel",Command.CANCEL,1 );
    this.okCommand = new Command( "Ok",Command.OK,1 );
    this.addCommand( okCommand );
    this.addCommand( this.cancelCommand );
    this.setCommandListener( this );


    try
    {
      // The lock is held while the inquiry starts. Because the callbacks must take the same lock
      // to notify, they cannot notify before wait releases it.
      synchronized( BluetoothDeviceList.this.lock )
      {
        boolean started = BluetoothDeviceList.this.agent.startInquiry( DiscoveryAgent.GIAC,BluetoothDeviceList.this );

        // If the inquiry did not start, no screen is set and the constructor returns with an empty
        // list.
        if( started == true )
        {
          this.devices.removeAllElements();
          this.gauge.setLabel( "Searching for devices ...." );
          this.display.setCurrent( this.progressForm );
          BluetoothDeviceList.this.lock.wait();
          // A search cancelled through the progress form's Cancel (which clears progressForm) ends
          // here too; the user is then back on the previous screen and the results are not shown.
          if( this.progressForm != null )
          {
            // The alert is shown first and leads to this list when dismissed.
            this.display.setCurrent( new Alert( "Devices found",
                                                this.devices.size() + " devices were found.",
                                                null,
                                                AlertType.INFO ),
                                     this );
          }
        }
      }
    }
    catch( InterruptedException ie )
    { }
  }

  /**
   * Shows information alert.
   *
   * @param title The alert title.
   * @param message The alert message.
   */
  public final void showAlert( String title, String message )
  {
    // Dismissing this alert clears the search state through AlertDismissListener, so this object
    // cannot be used for another search afterwards.
    Alert alert = new Alert( title,message,null,AlertType.INFO );
    Command c = new Command( "Ok",Command.OK,1 );
    alert.addCommand( c );
    this.display.setCurrent( alert );
    alert.setCommandListener( new AlertDismissListener( this,c ) );
    this.display.setCurrent( alert );
  }

  /**
   * Device discovered call back.
   *
   * @see javax.bluetooth.DiscoveryListener#deviceDiscovered(javax.bluetooth.RemoteDevice, javax.bluetooth.DeviceClass)
   */
  public void deviceDiscovered( RemoteDevice btDevice, DeviceClass arg1 )
  {
    this.devices.addElement( btDevice );

    try
    {
      // false allows a cached friendly name instead of always querying the remote device.
      this.append( btDevice.getFriendlyName( false ),null );
    }
    catch( IOException ioe )
    {
      this.display.setCurrent( new Alert( "Error",
    		  						      "The device a name could not be retrieved.",
    		  						      null,
                                          AlertType.ERROR ) );
    }
  }

  /**
   * Services discovered call back.
   *
   * @see javax.bluetooth.DiscoveryListener#servicesDiscovered(int, ServiceRecord[])
   */
  public void servicesDiscovered( int transID, ServiceRecord[] serviceRecord )
  {
    if( ( serviceRecord != null ) && ( serviceRecord.length > 0 ) )
    {
      // Only the first record's URL is kept. It requests no authentication or encryption, and false
      // means this device need not be master.
      this.serviceUrl = serviceRecord[ 0 ].getConnectionURL( ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false );
    }

    // serviceSearchCompleted also notifies, so one service search can notify the lock twice.
    synchronized( this.lock )
    {
      this.lock.notify();
    }
  }

  /**
   * Service search completed call back
   *
   * @see javax.bluetooth.DiscoveryListener#serviceSearchCompleted(int, int)
   */
  public void serviceSearchCompleted( int arg0, int arg1 )
  {
    synchronized( this.lock )
    {
      this.lock.notify();
    }
  }

  /**
   * Devices inquiry completed call back.
   *
   * @see javax.bluetooth.DiscoveryListener#inquiryCompleted(int)
   */
  public void inquiryCompleted( int arg0 )
  {
    // Wakes the constructor, which waits for the inquiry to finish.
    synchronized( this.lock )
    {
      this.lock.notify();
    }
  }

  /**
   * Commands handler method.
   *
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction( Command cmd, Displayable arg1 )
  {
    if( cmd == this.cancelCommand )
        {
          // Cancel releases the search state for collection. Because lock and agent are now null,
          // this object cannot search or send again.
          this.lock = null;
                  this.devices = null;
                  this.serviceUrl = null;
                  this.localDevice = null;
                  this.agent = null;
                  this.okCommand = null;
                  this.progressForm = null;
                  this.gauge = null;
                  System.gc();
                  this.display.setCurrent( this.previous );
        }
  }
}
