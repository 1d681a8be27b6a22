/*
 * Feeds NMEA sentences to NmeaParser.parseNmea and reads the result back from the
 * LocationProvider2 singleton, which holds the last fix between calls.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The sentences a Bluetooth GPS sends: which ones count, and the fix a $GPRMC gives. */
public class NmeaTest {
    @Test
    public void rmcGivesTheFixOtherSentencesNone() {
        LocationProvider2 provider = LocationProvider2.getInstance();
        assertTrue(NmeaParser.parseNmea("$GPRMC,123519,A,5742.377,N,01158.240,E,022.4,084.4,230394,003.1,W*6A"));
        TrackPoint fix = provider.getLastFix();
        // The latitude field gets the east-west value 01158.240 E = 11 + 58.240/60 = 11.97067. The
        // longitude field gets 5742.377 N = 57 + 42.377/60 = 57.70628. Accuracy carries the course
        // 084.4 as a whole number.
        assertEquals(11.97067, fix.latitude, 1e-5);
        assertEquals(57.70628, fix.longitude, 1e-5);
        assertEquals(84, fix.accuracy);
        assertEquals(41.0, fix.heading, 0); // km/h from 22.4 knots

        assertTrue(NmeaParser.parseNmea("$GPRMC,123520,A,3351.000,S,15112.000,W,,,230394,,*00"));
        fix = provider.getLastFix();
        // South and west turn negative: 15112.000 W is -(151 + 12/60) = -151.2 and 3351.000 S is
        // -33.85. The empty course gives accuracy 0.
        assertEquals(-151.2, fix.latitude, 1e-9);
        assertEquals(-33.85, fix.longitude, 1e-9);
        assertEquals(0, fix.accuracy);

        // no fix (status V) and the other GP sentences count as GPS data but give no position
        assertTrue(NmeaParser.parseNmea("$GPRMC,123521,V,,,,,,,230394,,*00"));
        assertTrue(NmeaParser.parseNmea("$GPGGA,123521,5742.377,N,01158.240,E,1,08,0.9,545.4,M,46.9,M,,*47"));
        assertSame(fix, provider.getLastFix());
        assertFalse(NmeaParser.parseNmea("$PGRMZ,246,f,3*1B"));
    }
}
