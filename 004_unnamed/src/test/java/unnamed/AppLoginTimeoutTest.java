/*
 * Points the app at a local socket that accepts connections and never writes a byte. It then
 * checks that the start gives up with the login failure message and that the app closes. A daemon
 * thread accepts and keeps every connection, while the test polls for a dialog, reads it and waits
 * for the running MIDlet to change.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A server that takes the sign-in request and never answers: after a minute the start gives up
 * with "Login failed." and the app closes.
 */
public class AppLoginTimeoutTest {
    @Test
    public void aServerThatNeverAnswersEndsTheStart() throws Exception {
        final ServerSocket silent = new ServerSocket(0);
        final List<Socket> held = new ArrayList<Socket>();
        // Each accepted socket is kept in held and is never written to or closed, so the app's
        // request waits for a reply that never comes; closing silent makes accept throw, which
        // ends the loop.
        Thread accept = new Thread() {
            public void run() {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        final MIDlet app = ServerApp.launch("http://localhost:" + silent.getLocalPort());
        // Ninety seconds leaves room beyond the minute before the start gives up, and polling
        // every 200 ms ends the wait soon after the dialog shows.
        long end = System.currentTimeMillis() + 90000;
        while (ServerApp.dialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        String dialog = ServerApp.awaitDialog();
        assertTrue(dialog, dialog.contains("Login failed. Please try again later."));
        assertTrue(held.size() >= 1);
        Emu.await("the app closed", () -> MIDletBridge.getCurrentMIDlet() != app);
        silent.close();
    }
}
