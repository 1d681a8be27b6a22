// Stand-in for the phone's media engine (JSR-234 global ReverbControl): a level in millibels
// (at most 0) and a decay time in ms, set by hand or by a room preset. Keeps and reports what is
// set; it shapes no sound.
package standin.amms;

import javax.microedition.amms.control.audioeffect.ReverbControl;

public class Reverb extends Effect implements ReverbControl {
    private static final String[] NAMES = {"smallroom", "mediumroom", "largeroom", "mediumhall", "largehall", "plate"};
    private static final int[][] VALUES = {
        {-1000, 1100}, {-1500, 1300}, {-2000, 1500}, {-1800, 1800}, {-2200, 1800}, {-1200, 1300},
    };

    private int level, time;

    public Reverb() {
        super(NAMES);
        setPreset(NAMES[0]);
    }

    synchronized void apply(int i) {
        level = VALUES[i][0];
        time = VALUES[i][1];
    }

    /**
     * Returns the level exactly as asked; JSR-234 lets a device return the nearest level it
     * supports instead.
     */
    public synchronized int setReverbLevel(int level) {
        if (level > 0) throw new IllegalArgumentException("level " + level);
        this.level = level;
        return level;
    }

    public synchronized int getReverbLevel() {
        return level;
    }

    public synchronized void setReverbTime(int time) {
        if (time < 0) throw new IllegalArgumentException("time " + time);
        this.time = time;
    }

    public synchronized int getReverbTime() {
        return time;
    }
}
