/*
 * Stand-in bridge (not MicroEmulator's own code): MicroEmulator opens a URL of protocol P through a
 * class org.microemu.cldc.P.Connection, and none of its jars has one for "btgoep:". This one hands the
 * URL to BlueCove's own connector, so Connector.open("btgoep://...") reaches BlueCove's Bluetooth stack.
 */
package org.microemu.cldc.btgoep;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		return MicroeditionConnector.open(name, mode, timeouts);
	}
}
