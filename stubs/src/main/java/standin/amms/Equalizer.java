// Stand-in for the phone's media engine (JSR-234 global EqualizerControl): five bands of
// -1200..1200 millibels, bass and treble 0..100, presets that set the bands. Keeps and reports
// what is set; it shapes no sound.
package standin.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;

public class Equalizer extends Effect implements EqualizerControl {
    /**
     * In this stub the band count and centre frequencies are fixed, whereas a real JSR-234
     * equalizer reports those of the device.
     */
    private static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] NAMES = {"flat", "bass", "treble", "rock", "pop", "jazz", "classical"};
    private static final int[][] LEVELS = {
        {0, 0, 0, 0, 0},
        {600, 400, 0, 0, 0},
        {0, 0, 0, 400, 600},
        {500, 300, -300, 300, 500},
        {-100, 300, 500, 300, -100},
        {300, 0, 200, 0, 300},
        {400, 200, -200, 200, 400},
    };
    /**
     * The band-level range is fixed here too; a real device reports its own supported range.
     */
    private static final int MIN = -1200, MAX = 1200;

    private final int[] bands = new int[CENTRES.length];
    private int bass = 50, treble = 50;

    public Equalizer() {
        super(NAMES);
    }

    synchronized void apply(int i) {
        System.arraycopy(LEVELS[i], 0, bands, 0, bands.length);
        bass = 50;
        treble = 50;
    }

    public int getMinBandLevel() {
        return MIN;
    }

    public int getMaxBandLevel() {
        return MAX;
    }

    public synchronized void setBandLevel(int level, int band) {
        if (level < MIN || level > MAX) throw new IllegalArgumentException("level " + level);
        bands[checkBand(band)] = level;
    }

    public synchronized int getBandLevel(int band) {
        return bands[checkBand(band)];
    }

    public int getNumberOfBands() {
        return bands.length;
    }

    public int getCenterFreq(int band) {
        return CENTRES[checkBand(band)];
    }

    public synchronized int setBass(int level) {
        bass = percent(level);
        return bass;
    }

    public synchronized int setTreble(int level) {
        treble = percent(level);
        return treble;
    }

    public synchronized int getBass() {
        return bass;
    }

    public synchronized int getTreble() {
        return treble;
    }

    private int checkBand(int band) {
        if (band < 0 || band >= bands.length) throw new IllegalArgumentException("band " + band);
        return band;
    }

    private static int percent(int level) {
        if (level < 0 || level > 100) throw new IllegalArgumentException("level " + level);
        return level;
    }
}
