// Stand-in for the phone's media engine (JSR-135 RateControl, which MicroEmulator 2.0.4 lacks):
// the members the programs call. Rates are in milli-percent (100000 = normal speed).
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface RateControl extends Control {
    int setRate(int millirate);
    int getRate();
    int getMaxRate();
    int getMinRate();
}
