/*
 * Starts the GPS app once for the class, with a track, a speed and Nokia cell properties set as
 * system properties, then checks the shared LocationLayer in each locator mode and the ticks it
 * sends. nextFix is the synchronisation point. It waits until LocationProvider2 has a fix other
 * than the one seen before, and until the layer has moved its marker to that fix. The mode test
 * ends with the locator disabled on that same shared layer and provider.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.URLDecoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * My position from the phone's GPS (the JSR-179 stand-in moving east along a track at 20 m/s) on a
 * phone that reports its cell (Nokia cell-id properties): the location layer's modes, the first-fix
 * usage tick and the cell position it carries.
 */
public class PhoneGpsTest {
    static LocationLayer layer;

    @BeforeClass
    public static void start() throws Exception {
        // Set before GpsApp.start so the started app sees them. The two track points share
        // 57.70628 and differ only in their second value, so every fix has longitude 57.70628 and
        // a changing latitude.
        System.setProperty("location.track", "57.70628 11.97067; 57.70628 11.99067");
        System.setProperty("location.speed", "20");
        System.setProperty("com.nokia.mid.cellid", "1234");
        System.setProperty("com.nokia.mid.networkid", "01");
        System.setProperty("com.nokia.mid.countrycode", "240");
        System.setProperty("com.nokia.mid.lac", "56");
        layer = GpsApp.start();
    }

    static TrackPoint nextFix() throws Exception {
        // Read before waiting, so a fix already present does not count as new. The one-element
        // array lets the anonymous Check hand the fix back.
        final TrackPoint last = LocationProvider2.getInstance().getLastFix();
        final TrackPoint[] fix = new TrackPoint[1];
        Emu.await("a new fix on the layer", new Emu.Check() {
            public boolean ok() throws Exception {
                TrackPoint f = fix[0] = LocationProvider2.getInstance().getLastFix();
                GeoMap map = layer.mapView2.controller.map;
                // the layer has handled it too: its marker is at the fix, and so is the map if it follows
                return f != null && f != last
                    && ((Integer) Emu.field(layer.gpsMarker, "x")).intValue() == (int) (f.latitude / map.scale)
                    && (Boolean.FALSE.equals(Emu.field(layer, "locatorFollow")) || map.centerY == f.longitude);
            }
        });
        return fix[0];
    }

    @Test
    public void positionShownInEachMode() throws Exception {
        GeoMap map = layer.mapView2.controller.map;
        // first start with a built-in GPS: shown and followed
        assertEquals("center", layer.lookup("locatorMode", null, null).toText());
        TrackPoint fix = nextFix();
        assertEquals(57.70628, fix.longitude, 1e-6);
        assertEquals(fix.latitude, map.centerX, 1e-9);
        assertEquals(fix.longitude, map.centerY, 1e-9);
        assertEquals((int) (fix.latitude / map.scale), ((Integer) Emu.field(layer.gpsMarker, "x")).intValue());

        layer.setEntry("locatorMode", new StringValue("course"));
        fix = nextFix();
        // Moving east gives a course of 90 in accuracy, and course mode turns the map by its
        // negative, -90.
        assertEquals(90, fix.accuracy);
        assertEquals(-90, map.rotation);
        assertEquals(fix.latitude, map.centerX, 1e-9);

        layer.setEntry("locatorMode", new StringValue("show"));
        assertEquals(0, map.rotation);
        // In show mode the centre no longer follows: 12.5, set by hand, survives the next fix
        // while the marker still moves to it.
        map.setCenterX(12.5);
        fix = nextFix();
        assertEquals(12.5, map.centerX, 1e-9);
        assertEquals((int) (fix.latitude / map.scale), ((Integer) Emu.field(layer.gpsMarker, "x")).intValue());
        assertTrue(((Widget) Emu.field(layer, "locationGroup")).enabled);
        assertEquals(0x00FF00, GpsApp.led(0));

        layer.setEntry("locatorMode", new StringValue("disabled"));
        assertEquals("disabled", layer.lookup("locatorMode", null, null).toText());
        assertFalse(LocationProvider2.getInstance().isActive());
        assertFalse(((Widget) Emu.field(layer, "locationGroup")).enabled);
    }

    @Test
    public void firstFixSendsALocatorTick() throws Exception {
        String tick = URLDecoder.decode(GpsApp.request("/Tick?", "lc="), "UTF-8");
        // lc counts located sessions; p is the fix to 1/111 degree: lat+100 and lon+200 packed
        long p = Math.round((57.70628 + 100) * 111) + Math.round((11.97067 + 200) * 111) * 111L * 200;
        // Worked through: round(157.70628 × 111) = 17505 and round(211.97067 × 111) = 23529, so p
        // = 17505 + 23529 × 22200 = 522361305.
        assertTrue(tick, tick.contains("&lc=1&p=" + p + "&"));
    }

    @Test
    public void tickCarriesTheCellPosition() throws Exception {
        String tick = URLDecoder.decode(GpsApp.request("/Tick?", "cid="), "UTF-8");
        String[] cid = tick.substring(tick.indexOf("cid=") + 4).split("&")[0].split(",");
        assertEquals("240", cid[0]);
        assertEquals("01", cid[1]);
        assertEquals("1234", cid[2]);
        assertEquals("56", cid[4]);
        // Four fields come from the properties: country 240, network 01, cell 1234 and lac 56. The
        // fourth is an encoded position. Taken modulo 11111 × 200 it gives latitude + 100 at 11111
        // steps a degree, and the quotient gives longitude + 200 the same way.
        long enc = Long.parseLong(cid[3]);
        assertEquals(57.70628, (enc % (11111L * 200)) / 11111.0 - 100, 0.001);
        assertEquals(11.97067, (enc / (11111L * 200)) / 11111.0 - 200, 0.001);
    }
}
