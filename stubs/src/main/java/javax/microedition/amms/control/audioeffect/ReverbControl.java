// Stand-in for the phone's media engine (JSR-234 ReverbControl; no registry serves AMMS): the
// members the programs call. Level in millibels (at most 0), time in milliseconds.
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;
import javax.microedition.media.MediaException;

public interface ReverbControl extends EffectControl {
    int setReverbLevel(int level);
    int getReverbLevel();
    void setReverbTime(int time) throws MediaException;
    int getReverbTime() throws MediaException;
}
