/*
 * Stand-in device (not part of any program): a Bluetooth GPS receiver. On BlueCove's emulated stack
 * it is discoverable and offers a serial port service (UUID 0x1101, RFCOMM channel 1, the first
 * server channel of the device); each client that connects gets, once a second, a CR-LF-terminated
 * NMEA "$GPRMC" sentence of where the receiver is on its track (standin.gps.Track, moving from the
 * moment the receiver starts; status V and empty fields while it has no fix). Started on its own
 * (main: the track, its file, or nothing for the system properties) it also hosts the emulated air
 * (bluecove-emu's RMI server on localhost:8090) that a program in another JVM joins; in a test it
 * runs in the same JVM on its own emulated stack (EmulatorTestsHelper.runNewEmulatorStack).
 */
package standin.gps;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class BluetoothGps implements Runnable {

	/** Serial port service class. */
	public static final UUID SERIAL_PORT = new UUID(0x1101);

	private final Track track;
	private final long start = System.currentTimeMillis();

	public BluetoothGps(Track track) {
		this.track = track;
	}

	/** Makes the device discoverable, then serves each client that connects on its own thread. */
	public void run() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			local.setDiscoverable(DiscoveryAgent.GIAC);
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
					.open("btspp://localhost:" + SERIAL_PORT + ";name=GPS");
			System.out.println("Bluetooth GPS \"" + local.getFriendlyName() + "\" ("
					+ local.getBluetoothAddress() + ") sends $GPRMC on channel 1");
			while (true) {
				final StreamConnection client = notifier.acceptAndOpen();
				new Thread("GPS client") {
					public void run() {
						send(client);
					}
				}.start();
			}
		} catch (IOException e) {
			System.out.println("Bluetooth GPS stopped: " + e);
		}
	}

	private void send(StreamConnection client) {
		try {
			OutputStream out = client.openOutputStream();
			while (true) {
				long now = System.currentTimeMillis();
				// Only RMC goes out, once a second; a receiver of this kind commonly sends GGA,
				// GSA and GSV in the same second too, so a reader waiting for those (satellites,
				// altitude) gets none here.
				out.write(sentence(track.at(now - start), now).getBytes("US-ASCII"));
				out.flush();
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/** A $GPRMC sentence for the fix {latitude, longitude, course, speed m/s} (null: no fix) at time. */
	public static String sentence(double[] fix, long time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		String hms = two(c.get(Calendar.HOUR_OF_DAY)) + two(c.get(Calendar.MINUTE)) + two(c.get(Calendar.SECOND));
		String date = two(c.get(Calendar.DAY_OF_MONTH)) + two(c.get(Calendar.MONTH) + 1) + two(c.get(Calendar.YEAR) % 100);
		String body;
		// Either sentence ends at the empty magnetic variation fields, with no NMEA 2.3 mode
		// indicator after them, which many receivers append.
		if (fix == null) {
			body = "GPRMC," + hms + ",V,,,,,,," + date + ",,";
		} else {
			body = "GPRMC," + hms + ",A," + angle(Math.abs(fix[0]), 2) + (fix[0] < 0 ? ",S," : ",N,")
					+ angle(Math.abs(fix[1]), 3) + (fix[1] < 0 ? ",W," : ",E,")
					+ (Double.isNaN(fix[3]) ? "" : String.format(java.util.Locale.ROOT, "%.1f", fix[3] / 0.514444)) + ","
					+ (Double.isNaN(fix[2]) ? "" : String.format(java.util.Locale.ROOT, "%.1f", fix[2])) + ","
					+ date + ",,";
		}
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			sum ^= body.charAt(i);
		}
		return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
	}

	/** Degrees as NMEA's degrees and decimal minutes, e.g. 57.70628 as 5742.377 (2 degree digits). */
	private static String angle(double degrees, int digits) {
		int d = (int) degrees;
		String minutes = String.format(java.util.Locale.ROOT, "%06.3f", (degrees - d) * 60);
		String ds = Integer.toString(d);
		while (ds.length() < digits) {
			ds = "0" + ds;
		}
		return ds + minutes;
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : Integer.toString(n);
	}

	/**
	 * BluetoothGps [track]: the track's points ("lat lon; lat lon ..."), a file of them, or none for
	 * the system properties location.track / location.fixes; location.speed (m/s) moves along them.
	 * Hosts the emulated air unless told otherwise.
	 */
	public static void main(String[] args) {
		if (System.getProperty("bluecove.stack") == null) {
			System.setProperty("bluecove.stack", "emulator");
		}
		if (System.getProperty("bluecove.emu.rmiRegistry") == null) {
			System.setProperty("bluecove.emu.rmiRegistry", "true");
		}
		Track track = args.length > 0
				? Track.parse(args[0], Double.parseDouble(System.getProperty("location.speed", "0")), 1000)
				: Track.fromSystemProperties(1000);
		if (track.isEmpty()) {
			System.err.println("usage: java standin.gps.BluetoothGps \"lat lon[; lat lon ...]\" | <track file>"
					+ " (or -Dlocation.track / -Dlocation.fixes; -Dlocation.speed=<m/s> to move along it)");
			System.exit(2);
		}
		new BluetoothGps(track).run();
	}
}
