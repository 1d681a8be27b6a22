/*
 * Runs a Bluetooth device search on its own thread and reports progress to the base class's
 * listeners through notifyListeners. startSearch starts a thread that executes run(). run() first
 * reports cached and pre-known devices through deviceDiscovered, then starts a general inquiry and
 * blocks on searchLock until inquiryCompleted sets inquiryDone. Each device yields a found event
 * carrying its address and name. The search ends with a finished event whose Boolean tells
 * success; inquiryCompleted sends it after an inquiry, and run sends it after a failure.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class BluetoothSearch extends BluetoothSearchManager implements Runnable, DiscoveryListener {
    /**
     * Guards inquiryDone, which the stack's callback sets while the search thread waits on it.
     */
    private final Object searchLock = new Object();
    private boolean searching = false;
    private boolean inquiryDone = false;

    public final boolean isSupported() {
        return true;
    }

    /**
     * The flag is set before the thread starts, so a second call made while a search runs returns
     * without starting another thread.
     */
    public final void startSearch() {
        if (this.searching) {
            return;
        }

        this.searching = true;
        new Thread(this).start();
    }

    /**
     * JSR-82 ends a cancelled inquiry by calling inquiryCompleted, which wakes the waiting search
     * thread; any error here, such as a missing local device, is swallowed.
     */
    public final void stopSearch() {
        try {
            if (!this.searching) {
                return;
            }

            LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
        } catch (Throwable ignored) {
        }

    }

    public void run() {
        try {
            ReportLogger.report("bluetooth search", null, null);
            this.notifyListeners("Bluetooth search started event", null, null, null);
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            DiscoveryAgent agent = localDevice.getDiscoveryAgent();
            // Cached and pre-known devices go through the same callback as inquiry results, so a
            // device can be reported more than once.
            RemoteDevice[] devices = agent.retrieveDevices(DiscoveryAgent.CACHED);
            int i;
            for (i = 0; devices != null && (i < devices.length); ++i) {
                this.deviceDiscovered(devices[i], null);
            }

            devices = agent.retrieveDevices(DiscoveryAgent.PREKNOWN);
            for (i = 0; devices != null && (i < devices.length); ++i) {
                this.deviceDiscovered(devices[i], null);
            }

            // The flag is reset before the inquiry starts; if inquiryCompleted fires before the
            // wait below begins, the loop sees the flag and skips the wait.
            synchronized (this.searchLock) {
                this.inquiryDone = false;
            }
            agent.startInquiry(DiscoveryAgent.GIAC, this);
            // wait until inquiryCompleted wakes this thread
            synchronized (this.searchLock) {
                while (!this.inquiryDone) {
                    this.searchLock.wait();
                }
            }
        } catch (BluetoothStateException bluetoothStateException) {
            this.notifyListeners("Bluetooth search finished event", null, null, new Boolean(false));
        } catch (Throwable e) {
            String message;
            // Runtime exceptions whose message starts with the powered-off text are not logged;
            // every failure still yields a failed finished event.
            if ((!(e instanceof RuntimeException)) || (((message = ((RuntimeException) e).getMessage()) == null) || (!message.startsWith("Bluetooth Device is not powered on")))) {
                Logger.logError("Error while searching for bluetooth devices", e);
            }

            this.notifyListeners("Bluetooth search finished event", null, null, new Boolean(false));
        }

        // Cleared after success and failure alike, so startSearch can begin a new search.
        this.searching = false;
    }

    /**
     * The friendly name is first taken without contacting the device; only if that gives null is
     * the device asked; if asking fails, the address is used as the name.
     */
    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String address = device.getBluetoothAddress();
        String name = null;
        try {
            name = device.getFriendlyName(false);
        } catch (IOException e) {
        }

        if (name == null) {
            try {
                name = device.getFriendlyName(true);
            } catch (IOException e) {
                name = address;
            }

        }

        this.notifyListeners("Bluetooth device found event", address, name, null);
    }

    /**
     * The waiting search thread is woken before the event is sent; INQUIRY_ERROR reports failure,
     * and any other completion type reports success.
     */
    public void inquiryCompleted(int discoveryType) {
        synchronized (this.searchLock) {
            this.inquiryDone = true;
            this.searchLock.notifyAll();
        }

        if (discoveryType == DiscoveryListener.INQUIRY_ERROR) {
            this.notifyListeners("Bluetooth search finished event", null, null, new Boolean(false));
        } else {
            this.notifyListeners("Bluetooth search finished event", null, null, new Boolean(true));
        }

    }

    /**
     * Service search results are not used; only device inquiry is.
     */
    public void servicesDiscovered(int transactionId, ServiceRecord[] records) { }

    public void serviceSearchCompleted(int transactionId, int responseCode) { }
}
