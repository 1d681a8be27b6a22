/*
 * Stand-in device (not part of any program): the other phone that a file is sent to over
 * Bluetooth. On BlueCove's emulated stack it offers OBEX Object Push (service class UUID 0x1105),
 * answers CONNECT and PUT, and saves each object it receives under the name it was sent with in a
 * folder. Started on its own (main, folder as the argument) it also hosts the emulated air
 * (bluecove-emu's RMI server on localhost:8090) that a program in another JVM joins; in a test it
 * runs in the same JVM on its own emulated stack (EmulatorTestsHelper.runNewEmulatorStack).
 */
package standin.obex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class ObexPushReceiver extends ServerRequestHandler implements Runnable {

	/** OBEX Object Push service class. */
	public static final UUID OBJECT_PUSH = new UUID(0x1105);

	private final File folder;

	public ObexPushReceiver(File folder) {
		this.folder = folder;
	}

	/** Makes the device discoverable, then serves one OBEX session after another. */
	public void run() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			local.setDiscoverable(DiscoveryAgent.GIAC);
			SessionNotifier notifier = (SessionNotifier) MicroeditionConnector
					.open("btgoep://localhost:" + OBJECT_PUSH + ";name=OBEX Object Push");
			System.out.println("OBEX receiver \"" + local.getFriendlyName() + "\" saves to " + folder);
			while (true) {
				notifier.acceptAndOpen(this); // the session runs on its own thread
			}
		} catch (IOException e) {
			System.out.println("OBEX receiver stopped: " + e);
		}
	}

	public int onConnect(HeaderSet request, HeaderSet reply) {
		return ResponseCodes.OBEX_HTTP_OK;
	}

	public int onPut(Operation op) {
		try {
			String name = (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME);
			if (name == null) {
				return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
			}
			InputStream in = op.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				data.write(buf, 0, n);
			}
			in.close();
			folder.mkdirs();
			// only the last path element: the sender names the object, not the folder it lands in
			File target = new File(folder, new File(name).getName());
			FileOutputStream out = new FileOutputStream(target);
			data.writeTo(out);
			out.close();
			System.out.println("received " + target + " (" + data.size() + " bytes)");
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			System.out.println("receiving failed: " + e);
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	/** ObexPushReceiver &lt;folder&gt;: hosts the emulated air unless told otherwise, then receives. */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: java standin.obex.ObexPushReceiver <folder to save into>");
			System.exit(2);
		}
		if (System.getProperty("bluecove.stack") == null) {
			System.setProperty("bluecove.stack", "emulator");
		}
		if (System.getProperty("bluecove.emu.rmiRegistry") == null) {
			System.setProperty("bluecove.emu.rmiRegistry", "true");
		}
		new ObexPushReceiver(new File(args[0])).run();
	}
}
