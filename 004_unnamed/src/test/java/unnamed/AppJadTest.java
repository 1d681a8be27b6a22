/*
 * startApp runs once for the class and starts the app from a JAD that sets version 1.1, prepared
 * credentials and message texts. The single test follows the app through the automatic login, the
 * notice about added layers and the optional update dialog, ending at the intro with the JAD's own
 * soft-key texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start from a JAD: a prepared account (signed in with the first login), the texts replaced by
 * the JAD's Message0..Message22, and an older MIDlet-Version, which the server offers an update.
 */
public class AppJadTest {
    @BeforeClass
    public static void startApp() throws Exception {
        List<String> jad = new ArrayList<String>();
        jad.add("MIDlet-Version: 1.1");
        jad.add("Prepared-user: demo");
        jad.add("Prepared-password: demo123");
        // Messages 20 and 22 get texts that differ from the built-in ones, so the final check
        // proves that the JAD overrides them; all the other messages keep their built-in texts.
        for (int i = 0; i <= 22; i++) {
            jad.add("Message" + i + ": " + (i == 20 ? "Beenden" : i == 22 ? "Weiter" : Messages.getMessage(i)));
        }
        ServerApp.start(jad.toArray(new String[0]));
    }

    @Test
    public void preparedAccountSignsInAndTheJadTextsAreShown() throws Exception {
        String login = ServerApp.awaitRequest("/service/login?");
        assertTrue(login, login.contains("midletVersion=1.1&") && login.contains("username=demo&password=demo123"));
        ServerApp.awaitScreen("Intro mode");
        Emu.await("signed in", () -> Environment.instance.session.isLoggedIn());
        assertEquals("demo@example.com", Environment.instance.settings.getString("email", ""));

        // the account's layer came with the reply; under that notice, the optional update: Yes or No
        assertTrue(ServerApp.awaitDialog().contains("One or more layers were added."));
        // The left soft key dismisses the layer notice, which uncovers the update offer waiting
        // behind it.
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the update offer", () -> ServerApp.dialog().contains("Version 1.2 is available."));
        Emu.await("Yes and No", () -> "Yes".equals(Gui.getInstance().getTitleBar().getTitle())
            && "No".equals(Gui.getInstance().getTitleBar().getHint()));
        // Here the right soft key is No; once the offer is declined no dialog is left, and the
        // title bar shows the intro's keys.
        ServerApp.key(ServerApp.SOFT_RIGHT);
        Emu.await("the update declined", () -> ServerApp.dialog() == null);

        Emu.await("the intro's JAD texts", () -> "Weiter".equals(Gui.getInstance().getTitleBar().getTitle())
            && "Beenden".equals(Gui.getInstance().getTitleBar().getHint()));
    }
}
