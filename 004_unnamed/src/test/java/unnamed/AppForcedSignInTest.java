package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The third start of an installation that never signed in (two earlier starts in its record
 * store) shows the forced sign-in page; signing in there goes on to the layers.
 */
public class AppForcedSignInTest {
    @Test
    public void theThirdStartSignedOutAsksToSignIn() throws Exception {
        // an emulator with an empty MIDlet first, to write the record store of two earlier starts
        Emu.start("unnamed.BlankMidlet");
        PropSet account = new PropSet();
        account.setEntry("uuid", new StringValue("0"));
        account.setEntry("successfulStartups", new IntValue(2));
        DeviceUtils.saveSettings("Account", account);

        // Port 0 lets the server take any free port, and getPort returns the chosen one for the
        // server property.
        standin.server.AppServer server = new standin.server.AppServer(0, new java.io.File("../stubs/server-data"));
        System.setProperty("locago.server", "http://localhost:" + server.getPort());
        // Reflection with setAccessible reaches Common's getInstance and startMidlet, so the app's
        // MIDlet starts inside the emulator that already ran the blank one and finds the record
        // store saved above.
        Method getInstance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Method start = org.microemu.app.Common.class.getDeclaredMethod("startMidlet", Class.class,
            org.microemu.MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(getInstance.invoke(null), com.mivalor.app.MyMidlet.class,
            MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()));

        ServerApp.awaitScreen("Intro mode");
        ServerApp.awaitPage("Sign in");
        // The two stored starts plus this one make 3.
        assertEquals("3", Environment.instance.settings.getString("successfulStartups", ""));
        ServerApp.field("username").selectItemByName("demo");
        ServerApp.field("password").selectItemByName("demo123");
        ServerApp.press("Sign in");
        ServerApp.awaitScreen("Layer mode");
        assertTrue(Environment.instance.session.isLoggedIn());
    }
}
