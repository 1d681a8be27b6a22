import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * Searches the selected device for the OBEX Push service and sends the file to it.
 */
final class ObexSendTask implements Runnable {
	
  /**Reference to the respective Form.*/
  private final BluetoothDeviceScreen owner;
  

  /**
   * Creates a new ObexSendTask object.
   *
   * @param l Reference to the call back information.
   */
  ObexSendTask( BluetoothDeviceScreen l )
  //-------------------------------
  {
    this.owner = l;
  }

  /**
   * Searches for the OBEX Push service and sends the file.
   */
  public final void run()
  //----------------------
  {
	// The list selection maps to the device at the same position, because names and devices are
	// appended together as devices are discovered.
	RemoteDevice d = (RemoteDevice)owner.devices.elementAt( owner.getSelectedIndex() );

	UUID[] uuidSet = new UUID[ 1 ];
	uuidSet[ 0 ] = new UUID( 0x1105 ); // OBEX Push Profile service UUID

	owner.gauge.setLabel( "Searching for OBEX Push Profile service ...." );
	owner.display.setCurrent( owner.progressForm );

	try
	{
	  // The lock is held from the start of the search until wait releases it, so the callbacks
	  // cannot notify before the wait. If the search does not start, there is nothing to wait for.
	  synchronized( owner.lock )
	  {
	    // searchServices returns at once. Results arrive through the owner's DiscoveryListener
	    // callbacks, which set serviceUrl and notify owner.lock.
	    owner.agent.searchServices( null,uuidSet,d,owner );
	    // Blocks until servicesDiscovered or serviceSearchCompleted notifies the lock.
	    owner.lock.wait();
	  }
	}
	catch( BluetoothStateException e )
	{
	  e.printStackTrace();
	}
	catch( Exception e )
	{
	  e.printStackTrace();
	}


	// serviceUrl is set only when a non-empty record array arrives.
	if( owner.serviceUrl == null ) // service is not supported.
	{
	  owner.showAlert( "Not supported",
	         "OBEX PUsh Profile Profile is not supported by the selected device. :-(" );
	}
	else // send the file.
	{
      // Variables used in the body of this method.
      OutputStream os = null;
      DataInputStream dataIS = null;
      ByteArrayInputStream byteIS = null;
      Operation op = null;
      ClientSession sess = null;
      HeaderSet headerSet = null;

      try
      {
        // The service URL opens an OBEX ClientSession, and connect must answer OK before any put.
        sess = (ClientSession) Connector.open( owner.serviceUrl );
        headerSet = sess.connect( null );

        if( headerSet.getResponseCode() == ResponseCodes.OBEX_HTTP_OK )
        {
          owner.gauge.setLabel( "Sending file ...." );
          owner.display.setCurrent( owner.progressForm );

          headerSet = sess.createHeaderSet();
          headerSet.setHeader( HeaderSet.NAME,BluetoothDeviceScreen.getFileName(owner) );
          headerSet.setHeader( HeaderSet.TYPE,BluetoothDeviceScreen.getFileName(owner) );

          op = sess.put( headerSet );
          os = op.openOutputStream();


          byteIS = new ByteArrayInputStream( BluetoothDeviceScreen.getRecord(owner) );
          dataIS = new DataInputStream( byteIS );

          // Labels use integer division, so a total of 3000 bytes shows as 2kb.
          int count;
          byte[] buff = new byte[ 512 ];
          int read = 0;
          int total = BluetoothDeviceScreen.getRecord(owner).length;

          while( ( count = dataIS.read( buff ) ) != -1 )
          {
            os.write( buff,0,count );
            read += count;

            owner.gauge.setLabel( "Sending file. " + (read / 1024) + "kb of " +
                                  (total / 1024) + "kb sent" );
          }

          // Closes in order: data stream, output stream, operation, then disconnect and close the
          // session.
          dataIS.close();
          os.close();
          op.close();
          sess.disconnect( null );
          sess.close();
          sess = null;
          // Clearing the form, gauge and record lets the file buffer be collected before the alert
          // is shown.
          owner.progressForm = null;
          owner.gauge = null;
          BluetoothDeviceScreen.clearRecord(owner, null);
          System.gc();
          owner.showAlert( "File sent","File sent!" );
        }
        else
        {
          sess.close();
          sess = null;
          owner.showAlert( "Failed","Sending failed! Please try again. :-(" );
          owner.display.setCurrent( null );
        }
      }
      catch( Exception e )
      {
        // On any failure only the session is closed. sess is still null if Connector.open itself
        // threw.
        if( sess != null )
  		{
  	      try
  	      {
  	        sess.close();
  	      }
  	      catch( IOException ignore )
  	      { }
  		}

        System.gc();
        owner.showAlert( "Failed","The file could not be sent. Please try again." );
      }
	}
  }
}
