// Stand-in for the phone's media engine (JSR-135 MetaDataControl, which MicroEmulator 2.0.4
// lacks): the members the programs call.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
    String getKeyValue(String key);
}
