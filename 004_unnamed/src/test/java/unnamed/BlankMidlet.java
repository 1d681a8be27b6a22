/*
 * Every life-cycle method is empty, so starting, pausing or destroying it changes nothing.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/** An empty MIDlet: gives the record-store tests a running emulator. */
public class BlankMidlet extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
