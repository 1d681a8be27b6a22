// Stand-in for the phone's media engine (JSR-234 EffectControl; no registry serves AMMS): the
// members the programs call.
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
    void setEnabled(boolean enable);
    void setPreset(String preset);
    String getPreset();
    String[] getPresetNames();
}
