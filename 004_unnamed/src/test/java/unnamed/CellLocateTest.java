/*
 * Sets the system properties that report a cell, then asks the location layer to locate the phone.
 * It checks that the login request carried the cell and that the map moved to the place the server
 * gives for it, with map mode on top. With the cell id cleared, locating again shows the
 * no-position dialog and sends no login.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Stack;

import org.junit.Test;

/**
 * Locate me on a phone without GPS: by its cell (the server places the cell) when the phone reports
 * one, else the message that there is no position.
 */
public class CellLocateTest {
    @Test
    public void locatedByCellElseNoPosition() throws Exception {
        System.setProperty("location.gps", "off");
        System.setProperty("com.sonyericsson.net.cellid", "4711");
        System.setProperty("com.sonyericsson.net.cmnc", "07");
        System.setProperty("com.sonyericsson.net.cmcc", "240");
        LocationLayer layer = GpsApp.start();
        final GeoMap map = layer.mapView2.controller.map;
        // the stand-in server places the cell 240:07:4711 (stubs/server-data/cells.txt)
        synchronized (ServerApp.server.requests) {
            ServerApp.server.requests.clear();
        }
        layer.locateMe();
        String login = URLDecoder.decode(GpsApp.request("/service/login?", "cc="), "UTF-8");
        // The cell goes in cc as the three property values joined by colons; no separate c
        // parameter may be sent.
        assertTrue(login, login.contains("cc=240:07:4711:") && !login.contains("&c="));
        Emu.await("the map at the cell", new Emu.Check() {
            public boolean ok() {
                return map.centerX == 12.01 && map.centerY == 57.71;
            }
        });
        assertTrue(Gui.getInstance().getHandler("map mode") == ((Stack) Emu.field(Gui.getInstance(), "screenStack")).peek());

        System.clearProperty("com.sonyericsson.net.cellid");
        synchronized (ServerApp.server.requests) {
            ServerApp.server.requests.clear();
        }
        layer.locateMe();
        Stack dialogs = (Stack) Emu.field(Gui.getInstance(), "dialogStack");
        Hashtable dialog = (Hashtable) Emu.field(dialogs.peek(), "params");
        assertEquals("No GPS position available", ((String[]) dialog.get("dialog message"))[0]);
        // Half a second lets a login request, had one been sent, reach the server before the
        // check.
        Thread.sleep(500);
        assertTrue(ServerApp.requests("/service/login").isEmpty());
    }
}
