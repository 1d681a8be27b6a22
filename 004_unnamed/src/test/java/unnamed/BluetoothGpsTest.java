/*
 * Starts a second emulated Bluetooth stack in this JVM that plays a GPS receiver along a track,
 * then starts the app with its built-in GPS off. Switching the locator to centre triggers a device
 * search. The test waits for the LEDs, for the saved receiver and for the map to follow the fixes.
 * It then exits through the app's script, restarts the MIDlet and checks that the saved receiver
 * is reused without a new search.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.gps.BluetoothGps;
import standin.gps.Track;

/**
 * A phone without GPS finds the Bluetooth GPS receiver (a second emulated stack in this JVM),
 * follows its positions with the status bar's LEDs, keeps it, and at the next start connects to
 * it again without a search.
 */
public class BluetoothGpsTest {
    /**
     * Filled by the search manager's listener and read by the waits below; cleared before the
     * restart so only that start's events count.
     */
    static final Vector events = new Vector();

    @Test
    public void searchPickFollowAndReconnect() throws Exception {
        System.setProperty("location.gps", "off");
        // The in-process server and thread-local emulator are set up before any stack is created;
        // this thread's stack then becomes the default for threads that have none of their own.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // The receiver lives on its own emulated stack, so the app has to find it by a device
        // search.
        EmulatorTestsHelper.runNewEmulatorStack(new BluetoothGps(Track.parse("57.70628 11.97067; 57.72 11.97067", 10, 1000)));
        final LocationLayer layer = GpsApp.start();
        // With location.gps off the provider is not the simulated one, and the locator starts
        // disabled.
        assertFalse(LocationProvider2.getInstance().isSimulated());
        assertEquals("disabled", layer.lookup("locatorMode", null, null).toText());

        BluetoothSearchManager.getInstance().addListener(new Listener() {
            public void event(Object type, Object address, Object name, Object arg) {
                if (type == "Bluetooth search started event" || type == "Bluetooth device disconnected event") {
                    events.addElement(type);
                }
            }

            public void error(Object type, Object address, Object name, String message) {
            }
        });
        // showing my position without a saved receiver searches for one
        layer.setEntry("locatorMode", new StringValue("center"));
        Emu.await("the search", new Emu.Check() {
            public boolean ok() {
                return GpsApp.led(1) == 0x323232;
            }
        });
        Emu.await("the receiver picked and saved", new Emu.Check() {
            public boolean ok() {
                return DeviceUtils.loadSettings("BluetoothDevices", null) != null;
            }
        });
        TrackPoint fix = LocationProvider2.getInstance().getLastFix();
        assertEquals(11.97067, fix.latitude, 1e-4);
        assertEquals(57.70628, fix.longitude, 0.01);
        assertEquals(0, fix.accuracy); // due north
        assertEquals(36.0, fix.heading, 1.5); // 10 m/s in km/h
        // The saved receiver's address, twelve characters long as a Bluetooth address in hex;
        // after the restart the reader must use the same one.
        String address = DeviceUtils.loadSettings("BluetoothDevices", null).getString("gpsDevice", "");
        assertEquals(12, address.length());
        Emu.await("the LEDs of a connected GPS device with a fix", new Emu.Check() {
            public boolean ok() {
                return GpsApp.led(1) == 0x6464FF && GpsApp.led(0) == 0x00FF00;
            }
        });
        final GeoMap map = layer.mapView2.controller.map;
        Emu.await("the map following the receiver", new Emu.Check() {
            public boolean ok() {
                TrackPoint f = LocationProvider2.getInstance().getLastFix();
                // Compared exactly: the test expects the map centre to hold the fix's own values.
                return map.centerX == f.latitude && map.centerY == f.longitude;
            }
        });

        // the next start: exit through the app, start it again; the saved receiver is connected
        final Environment before = Environment.instance;
        ScriptRunner.getInstance().runScript("app.exit()", layer, null, null);
        Emu.await("the exit", new Emu.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof com.mivalor.app.MyMidlet);
            }
        });
        // the phone ends the program: the receiver's connection closes
        Emu.await("the receiver disconnected", new Emu.Check() {
            public boolean ok() {
                return events.contains("Bluetooth device disconnected event");
            }
        });
        events.clear();
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emu.await("the new start", new Emu.Check() {
            public boolean ok() {
                // Each start creates a new Environment, so a changed instance marks that the
                // restart has happened.
                return Environment.instance != before;
            }
        });
        LocationLayer again = GpsApp.layer();
        assertEquals("center", again.lookup("locatorMode", null, null).toText());
        // gpsDevice is read by reflection; its address must match the one saved before the exit.
        final BluetoothGpsReader reader = (BluetoothGpsReader) Emu.field(again, "gpsDevice");
        assertEquals(address, reader.getAddress());
        Emu.await("a fix through the saved receiver", new Emu.Check() {
            public boolean ok() {
                return reader.isWorking();
            }
        });
        // No search event after the restart shows the reader went straight to the saved address.
        assertFalse(events.contains("Bluetooth search started event"));
    }
}
