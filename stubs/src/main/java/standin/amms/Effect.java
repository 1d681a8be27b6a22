// Stand-in for the phone's media engine (JSR-234 effects): what every global effect keeps, its
// on/off switch and the last preset set.
package standin.amms;

import javax.microedition.amms.control.EffectControl;

abstract class Effect implements EffectControl {
    private final String[] presets;
    private String preset;
    private boolean enabled;

    Effect(String[] presets) {
        this.presets = presets;
    }

    public synchronized void setEnabled(boolean enable) {
        enabled = enable;
    }

    public synchronized void setPreset(String name) {
        for (int i = 0; i < presets.length; i++) {
            if (presets[i].equals(name)) {
                apply(i);
                preset = presets[i];
                return;
            }
        }
        throw new IllegalArgumentException("no preset " + name);
    }

    public synchronized String getPreset() {
        return preset;
    }

    public String[] getPresetNames() {
        return presets.clone();
    }

    /** Sets the values of preset i. */
    abstract void apply(int i);
}
