package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A prepared account the server refuses: the start says "Sign in failed" and goes on signed out.
 */
public class AppSignInRefusedTest {
    @Test
    public void theStartShowsSignInFailedWhenTheServerRefuses() throws Exception {
        ServerApp.start("MIDlet-Version: 1.2", "Prepared-user: demo", "Prepared-password: wrong");
        String refused = ServerApp.awaitDialog();
        assertTrue(refused, refused.contains("Sign in failed Wrong user name or password."));
        assertTrue(ServerApp.awaitRequest("/service/login?").contains("username=demo&password=wrong"));
        assertFalse(Environment.instance.session.isLoggedIn());
    }
}
