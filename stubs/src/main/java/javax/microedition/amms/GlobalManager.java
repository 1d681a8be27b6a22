// Stand-in for the phone's media engine (JSR-234 GlobalManager; no registry serves AMMS): the
// global effect controls, one of each kind, keeping the values set on them.
package javax.microedition.amms;

import javax.microedition.media.Control;

import standin.amms.Equalizer;
import standin.amms.Reverb;

public class GlobalManager {
    private static Control equalizer;
    private static Control reverb;

    private GlobalManager() {
    }

    /** Full names; null when not supported. */
    public static synchronized Control getControl(String t) {
        // A null name fails here with NullPointerException from t.equals, where the JSR-234
        // GlobalManager throws IllegalArgumentException.
        if (t.equals("javax.microedition.amms.control.audioeffect.EqualizerControl")) {
            if (equalizer == null) equalizer = new Equalizer();
            return equalizer;
        }
        if (t.equals("javax.microedition.amms.control.audioeffect.ReverbControl")) {
            if (reverb == null) reverb = new Reverb();
            return reverb;
        }
        return null;
    }
}
