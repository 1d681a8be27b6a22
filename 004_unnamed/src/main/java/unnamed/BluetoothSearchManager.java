package unnamed;

import java.util.Vector;

/**
 * Provides methods for managing bluetooth searches and notifies listeners when
 * there is new information.
 * A singleton class. To provide the ability to select the implementation at
 * run time (for example, bluetooth support available or not) the real object is
 * instantiated dynamically in the {@code getInstance()} method by
 * {@code Class.forName} and {@code newInstance()}.
 */
public class BluetoothSearchManager {
    /** Singleton instance for the BluetoothSearchManager class. */
    private static BluetoothSearchManager instance;
    // Registered listeners.
    private Vector listeners = new Vector();

    /**
     * Returns an instance of BluetoothSearchManager or a subclass depending on
     * whether bluetooth search is supported by the current system.
     *
     * @return The available BluetoothSearchManager instance.
     */
    public static BluetoothSearchManager getInstance() {
        if (instance == null) {
            try {
                // BluetoothSearch is loaded by name so that this file does not depend on it at
                // compile time. When it or a class it needs is missing, NoClassDefFoundError
                // selects the base class.
                instance = (BluetoothSearchManager)Class.forName("unnamed.BluetoothSearch").newInstance();
                // Reported only when the subclass was created.
                ReportLogger.report("bluetooth enabled", null, null);
            } catch (NoClassDefFoundError e) {
                instance = new BluetoothSearchManager();
            } catch (Throwable e) {
                // Other failures, such as ClassNotFoundException or a failed cast, are logged and
                // also fall back to the base class.
                Logger.logError("Error during bluetooth search manager setup", e);
                instance = new BluetoothSearchManager();
            }
        }

        return instance;
    }

    /**
     * Tells whether the functionality of this class is supported and initialized.
     *
     * @return {@code false} in this base implementation.
     */
    public boolean isSupported() {
        return false;
    }

    /**
     * Constructs a new instance.
     */
    protected BluetoothSearchManager() {
        // Nothing
    }

    /**
     * Starts a search. Does nothing in this base implementation.
     */
    public void startSearch() {
        // Nothing
    }

    /**
     * Stops a search. Does nothing in this base implementation.
     */
    public void stopSearch() {
        // Nothing
    }

    /**
     * Adds a listener. If the listener has already been added, returns without
     * adding it again.
     *
     * @param listener Listener to add.
     */
    public final void addListener(Listener listener) {
        // contains compares with equals, so an equal listener counts as already added.
        if (listeners.contains(listener)) {
            return;
        } else {
            listeners.addElement(listener);
        }
    }

    /**
     * Notifies all added listeners. The notification is performed synchronously
     * by calling {@code Listener.event}. If an exception is thrown during the
     * notification of the registered listeners, an error will be logged and
     * evaluation will continue without rethrowing the exception.
     *
     * @param param0 First parameter.
     * @param param1 Second parameter.
     * @param param2 Third parameter.
     * @param param3 Fourth parameter.
     */
    public final void notifyListeners(Object param0, Object param1, Object param2, Object param3) {
        // The size is read once; listeners added during notification are not called in this pass.
        int idx_size = listeners.size();

        for (int i = 0; i < idx_size; ++i) {
            try {
                ((Listener)listeners.elementAt(i)).event(param0, param1, param2, param3);
            } catch (Exception e) {
                // Only Exceptions are caught; an Error stops the remaining listeners.
                Logger.logError("Bluetooth notification failed", e);
            }
        }
    }
}
