/*
 * Keeps a Bluetooth serial link to a GPS receiver open on a background thread and checks the NMEA
 * sentences it sends. The constructor starts the worker. run connects to channel 1 of the device
 * through a btspp URL, reads the data line by line, passes each line that starts with '$' to
 * NmeaParser, and records when the last accepted line arrived; isWorking compares that time with
 * the timeout. Connect, disconnect and first-fix events go out through the BluetoothSearchManager
 * singleton. stop clears the running flag that run checks at each step, and the worker clears its
 * thread field on exit so start can launch a new one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothGpsReader implements Runnable
{
    /**
     * The link and its input stream are opened and used by the worker thread; closeConnection
     * closes both and sets them to null.
     */
    private StreamConnection connection = null;
    private InputStream inputStream = null;
    private final String address;
    private final String name;
    private final long timeoutMillis;
    private Thread thread;
    /**
     * Cleared by stop. run checks it before connecting, before opening the stream and around every
     * byte it reads, so the worker leaves at its next check rather than at once.
     */
    private boolean running = true;
    /**
     * Set on the first sentence the parser accepts and never reset. After a failed pass, run
     * retries only when this is true, so a device that has never produced a valid sentence gets a
     * single connection attempt.
     */
    private boolean connected = false;
    /**
     * Time of the last accepted sentence in milliseconds. It starts at zero, so before the first
     * sentence isWorking compares the timeout with the whole current epoch time.
     */
    private long lastFixTime = 0;

    public BluetoothGpsReader(String address, String name, long milliseconds)
    {
        this.address = address;
        this.name = name;
        this.timeoutMillis = milliseconds;
        // The worker starts inside the constructor, so the reader begins connecting as soon as it
        // is built.
        start();
    }

    public final void start()
    {
        // Does nothing while a worker exists. run sets thread to null when it ends, and after that
        // start launches a fresh worker.
        if (thread == null)
        {
            running = true;
            thread = new Thread(this, "GPS device thread");
            thread.start();
        }
    }

    public final boolean isRunning()
    {
        return (thread != null) && running;
    }

    public final String toString()
    {
        String info = name + ":" + address;
        // Read once into a local because the worker sets the field to null as it exits, and that
        // could happen between the null check and isAlive.
        Thread t = thread;
        return info + " " + ("alive:" + (t != null && t.isAlive()) + " isWorking:" + isWorking());
    }

    /**
     * Tells if the BT GPS has sent a valid NMEA sentence within the given timeout.
     * 
     * @return If it's acting normal.
     */
    public final boolean isWorking()
        { return (System.currentTimeMillis() - lastFixTime) < timeoutMillis; }

    /** Stops this reader, does stop the thread.
     * @param notify
     *            if the call should wait for the thread to finish.
     */
    public final void stop(boolean notify)
    {
        if (thread == null) return;
        // Without notify this only signals the worker. With notify, the call waits a second and
        // then joins, so it can block for as long as a pending read or connect takes.
        running = false;
        if (notify)
            try { Thread.sleep(1000); } catch (InterruptedException ie) { }
        try
        {
            Thread t = thread;
            if (notify && t != null && t.isAlive())
                t.join();
        }
        catch (InterruptedException e)
        {
        }
    }

    private void closeConnection()
    {
        // Taken before the fields are cleared, so the disconnect event is sent only when a
        // connection was actually open and not on repeated calls.
        boolean wasConnected = connection != null;
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
        }
        catch (IOException e)
        {
        }
        // Closed in its own try block, so a failure while closing the stream still lets the
        // connection close.
        try
        {
            if (connection != null)
            {
                ((Connection) connection).close();
                connection = null;
            }
        }
        catch (IOException e)
        {
        }

        if (wasConnected)
            BluetoothSearchManager.getInstance()
                    .notifyListeners("Bluetooth device disconnected event", address, name, null);
    }

    /** Called by {@link #thread} and contacts the device and retrieves data
     * from it.
     */
    public final void run()
    {
        while (true)
        {
            int i = -1;
            try
            {
                // A connection left over from an earlier pass is closed before reconnecting.
                if (running && connection != null)
                {
                    closeConnection();
                }

                if (running)
                {
                    BluetoothSearchManager.getInstance().notifyListeners(
                            "Bluetooth device connecting event", address, name, null);

                    try
                    {
                        /// Connect to device.
                        connection = (StreamConnection) Connector.open("btspp://" + address + ":1",
                                Connector.READ, true);
                        // Opening can block; if stop ran in the meantime, the stream is not opened
                        // and the read loop below is skipped.
                        if (running)
                            inputStream = connection.openInputStream();
                    }
                    catch (IOException e)
                    {
                        BluetoothSearchManager.getInstance().notifyListeners(
                                "Bluetooth device disconnected event", address, name, null);
                        throw e;
                    }
                }

                /// Read sentences line by line.
                while (running)
                {
                    StringBuffer buffer = new StringBuffer();
                    while (running)
                    {
                        // End of stream closes the link. Through i == -1 it also ends the line and
                        // triggers the five-second pause below.
                        if ((i = inputStream.read()) == -1)
                        {
                            closeConnection();
                        }
                        if (i == '\r' || i == -1)
                            break;
                        // Only printable ASCII from '!' to '~' is kept, so spaces and line feeds
                        // are dropped. Because lines end at a carriage return, a CR LF pair leaves
                        // no LF in the next sentence.
                        if (i >= '!' && i <= '~')
                            buffer.append((char) i);
                    }

                    if (running)
                    {
                        // A line counts only if it ended with a carriage return, is longer than
                        // one character, starts with '$' and is accepted by the parser. For
                        // example, a line holding just "$" is skipped.
                        if (i != -1 && buffer.length() > 1
                                && buffer.charAt(0) == '$'
                                && NmeaParser.parseNmea(buffer.toString()))
                        {
                            // The GPS device event fires once, on the first accepted sentence.
                            if (!connected)
                                BluetoothSearchManager.getInstance().notifyListeners(
                                        "GPS device", address, name, null);
                            connected = true;
                            lastFixTime = System.currentTimeMillis();
                        }
                    }
                    else
                        closeConnection();
                }
            }
            catch (Throwable e)
            {
                if (running)
                {
                    // After a failure, a reader that has already had a valid sentence waits ten
                    // seconds before its next attempt.
                    if (connected)
                    {
                        try { Thread.sleep(10000); }
                        catch (InterruptedException ie) { }
                    }
                }
            }

            // i is -1 when the pass ended at end of stream or before any byte was read, such as
            // after a failed connect.
            if (i == -1)
                try { Thread.sleep(5000); }
                catch (InterruptedException ie) { }

            // The loop repeats, and so reconnects, only while running and only after at least one
            // accepted sentence.
            if (!running || !connected)
                break;
        }
        closeConnection();
        // Clearing the field makes isRunning report false and lets start create a new worker.
        thread = null;
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof BluetoothGpsReader))
            return false;
        BluetoothGpsReader reader = (BluetoothGpsReader) obj;
        // Two readers match when the other reader's name is non-empty and equals this name.
        // Otherwise, including when the other name is empty, they match by address.
        if (reader.name.length() > 0 && reader.name.equals(name))
            return true;
        return reader.address.equals(address);
    }

    public final String getAddress()
        { return address; }

    public final String getName()
        { return name; }

}
