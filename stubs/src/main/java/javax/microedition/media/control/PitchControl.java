// Stand-in for the phone's media engine (JSR-135 PitchControl, which MicroEmulator 2.0.4 lacks):
// the members the programs call. Pitch is in milli-semitones (0 = unchanged).
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface PitchControl extends Control {
    int setPitch(int millisemitones);
    int getPitch();
    int getMaxPitch();
    int getMinPitch();
}
