/*
 * Starts the app with a JAD declaring MIDlet-Version 0.9 and follows the forced update path. It
 * checks the update dialog, the version sent in the login request, and that Update and Exit are
 * the only soft keys. Finally it checks that the right soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A MIDlet-Version below the server's minimum: the update is forced, Update or Exit only, and
 * Exit closes the app.
 */
public class AppForcedUpdateTest {
    @Test
    public void anOutdatedVersionIsOfferedOnlyUpdateOrExit() throws Exception {
        final MIDlet app = ServerApp.start("MIDlet-Version: 0.9");
        String update = ServerApp.awaitDialog();
        assertTrue(update, update.contains("Version 1.2 is available."));
        assertTrue(ServerApp.awaitRequest("/service/login?").contains("midletVersion=0.9&"));
        Emu.await("Update and Exit", () -> "Update".equals(Gui.getInstance().getTitleBar().getTitle())
            && "Exit".equals(Gui.getInstance().getTitleBar().getHint()));
        ServerApp.key(ServerApp.SOFT_RIGHT);
        // The current MIDlet changing away from the one started shows that Exit destroyed it.
        Emu.await("the app closed", () -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
