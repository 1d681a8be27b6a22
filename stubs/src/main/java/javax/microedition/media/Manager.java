// Stand-in for the phone's media engine, used ahead of MicroEmulator 2.0.4's own Manager (whose
// createPlayer(String) returns null and whose players report no state, duration or events):
// players for file: and http: locators and for streams, see standin.media.MediaPlayer.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import standin.media.MediaPlayer;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) throw new IllegalArgumentException("null locator");
        String protocol = locator.substring(0, Math.max(0, locator.indexOf(':'))).toLowerCase();
        // Only file, http and https get a player; other JSR-135 locators, such as capture: or
        // device:, end in MediaException here.
        if (!protocol.equals("file") && !protocol.equals("http") && !protocol.equals("https")) {
            throw new MediaException("unsupported locator " + locator);
        }
        return new MediaPlayer(locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) throw new IllegalArgumentException("null stream");
        return new MediaPlayer(stream, type);
    }
}
