// Stand-in for the phone's media engine (JSR-234 EqualizerControl; no registry serves AMMS): the
// members the programs call. Band levels are in millibels, centre frequencies in milliHertz,
// bass and treble on a 0..100 scale (50 = flat).
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

public interface EqualizerControl extends EffectControl {
    int getMinBandLevel();
    int getMaxBandLevel();
    void setBandLevel(int level, int band);
    int getBandLevel(int band);
    int getNumberOfBands();
    int getCenterFreq(int band);
    int setBass(int level);
    int setTreble(int level);
    int getBass();
    int getTreble();
}
