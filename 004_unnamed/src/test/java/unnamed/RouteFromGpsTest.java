/*
 * Sets a one-point track at the school before the shared RouteTest setup starts the app, waits for
 * a recent fix and plans a walk from [GPS].
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A route from my position: the phone's GPS (the JSR-179 stand-in) stands at the school. */
public class RouteFromGpsTest {
    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("location.track", "57.698 11.9963");
        RouteTest.start();
    }

    @Test
    public void fromTheGpsFix() throws Exception {
        Emu.await("a fix", new Emu.Check() {
            public boolean ok() {
                return LocationProvider2.getInstance().hasRecentFix();
            }
        });
        assertNotNull(RouteTest.plan("[GPS]", RouteTest.LAKE, true));
        // The track property gives latitude then longitude, while the request lists longitude
        // first: 11.9963;57.698.
        assertTrue(RouteTest.lastRequest(), RouteTest.lastRequest().contains("startPoint=11.9963;57.698,"));
    }
}
