// Stand-in for the phone's media engine (JSR-135 FramePositioningControl, which MicroEmulator
// 2.0.4 lacks): the members the programs call.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
    int seek(int frameNumber);
    int mapTimeToFrame(long mediaTime);
}
