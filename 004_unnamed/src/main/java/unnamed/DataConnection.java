/*
 * Opens a Generic Connection Framework connection for a URL and exposes its response stream, HTTP
 * status and header dates. For HTTP URLs the query goes after '?' for GET or becomes a
 * form-encoded body for POST; any other URL is opened with Connector.open as an InputConnection. A
 * static three-state gate makes the first connection in the process open alone: the constructor
 * takes the slot through acquireSlot. Later constructors wait until that first connection's
 * getInputStream returns or its construction fails. Checked IOExceptions reach callers unchanged
 * through rethrow, without being declared.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class DataConnection {
    /**
     * Guards the openState transitions and the waits in acquireSlot.
     */
    private static final Object connectionLock = new Object();
    // 0: nothing opened yet, 1: first connection opening, 2: first connection done
    private static volatile int openState = 0;
    /**
     * Stays null only when the constructor threw, so close checks it.
     */
    private InputConnection connection = null;
    private InputStream inputStream = null;
    private boolean isHttp = false;

    public DataConnection(String url, String query, boolean post, boolean useCache) {
        super();
        try {
            DataConnection.acquireSlot();
            if (url.toLowerCase().startsWith("http")) {
                if ((!post) && ((query != null) && (query.length() > 0))) {
                    url = new StringBuffer().append(url).append('?').append(query).toString();
                }

                // The third argument asks the connection to throw on timeouts.
                HttpConnection http = ((HttpConnection) Connector.open(url, post ? Connector.READ_WRITE : Connector.READ, true));
                if (!useCache) {
                    http.setRequestProperty("Cache-Control", "no-cache");
                }

                if (post) {
                    if ((query != null) && (query.length() > 0)) {
                        // The content type is sent only with a non-empty query; a POST with an
                        // empty query still writes an empty body.
                        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }

                    http.setRequestMethod("POST");
                    OutputStream out = http.openOutputStream();
                    if (query != null) {
                        out.write(query.getBytes());
                    }
                    out.close();
                }

                this.connection = http;
                this.isHttp = true;
            } else {
                this.connection = (InputConnection) Connector.open(url);
                this.isHttp = false;
            }
        } catch (Throwable thrown) {
            // The slot is released on failure, so constructors waiting in acquireSlot do not block
            // on a connection that never opened.
            DataConnection.releaseSlot();
            throw rethrow(thrown);
        }

    }

    // lets waiting connections go once the first connection is done or given up
    private static void releaseSlot() {
        // The unlocked check is a fast exit, since only state 1 needs a change here.
        if (openState == 1) {
            synchronized (connectionLock) {
                openState = 2;
                connectionLock.notifyAll();
            }
        }
    }

    // the first connection is opened alone; later ones wait until its stream is open or its
    // opening failed
    private static void acquireSlot() {
        // Once the state is 2, no lock is taken. The first caller moves the state from 0 to 1 and
        // goes ahead. Every other caller waits while the state is 1, ignoring interrupts.
        if (openState == 2) {
            return;
        }

        synchronized (connectionLock) {
            if (DataConnection.openState == 0) {
                DataConnection.openState = 1;
            } else {
                while ((DataConnection.openState == 1)) {
                    try {
                        connectionLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }

            }
        }
    }

    /**
     * The stream is opened once and cached, so repeated calls return the same stream; the finally
     * block opens the gate whether opening succeeded or failed.
     */
    public final InputStream getInputStream() throws IOException {
        try {
            if (this.inputStream == null) {
                this.inputStream = this.connection.openInputStream();
            }

            return this.inputStream;
        } catch (IOException e) {
            throw rethrow(e);
        } finally {
            if (openState == 1) {
                synchronized (connectionLock) {
                    openState = 2;
                    connectionLock.notifyAll();
                }
            }

        }
    }

    /**
     * Non-HTTP connections report 0.
     */
    public final int getResponseCode() {
        try {
            if (this.isHttp) {
                return ((HttpConnection) this.connection).getResponseCode();
            }

            return 0;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final long getHeaderDate(String name) {
        try {
            if (this.isHttp) {
                // A missing header gives Long.MAX_VALUE. Non-HTTP connections give 0, as does
                // getResponseCode.
                return ((HttpConnection) this.connection).getHeaderFieldDate(name, Long.MAX_VALUE);
            }

            return 0;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final boolean isHttpConnection() {
        return this.isHttp;
    }

    public final void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.connection != null) {
                this.connection.close();
            }

        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    // passes checked exceptions on to the caller without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees
        // the branch end.
        throw (T) thrown;
    }
}
