package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the MPEG stream delivered with a DataLoader2.STATUS_EVENT, then closes the player and the
 * stream once playback stops or fails.
 */
public final class SoundPlayer implements Listener, Runnable, PlayerListener {
	private InputStream soundStream;

	private SoundPlayer(byte unused) {
	}

	public SoundPlayer() {
		this((byte) 0);
	}

	public final void error(Object o, Object o1, Object o2, String s) {
	}

	public final void event(Object source, Object type, Object status, Object data) {
		if (source == DataLoader2.STATUS_EVENT) {
			this.soundStream = (InputStream) data;

			//Play the sound on its own thread
			final Thread t = new Thread(this, "Sound Event Thread");
			// Playback runs on its own thread so that prefetch and start do not block the caller
			// delivering the event.
			t.start();
		}
	}


	public final void run() {
		Player player = null;

		try {
			//Create the player
			player = Manager.createPlayer(soundStream, "audio/mpeg");

			//Start playing
			player.addPlayerListener(this);
			// The listener is added before prefetch so that STOPPED, END_OF_MEDIA or ERROR reaches
			// playerUpdate, which does the cleanup.
			player.prefetch();
			player.start();
		} catch (IOException ex) {
			// If createPlayer failed, player is still null and there is nothing to close.
			if (player != null) {
				player.close();
			}
		} catch (MediaException ex) {
			if (player != null) {
				player.close();
			}
		}
	}


	public final void playerUpdate(Player player, String string, Object object) {
		// Each end state releases the player and the stream.
		if (string.equals(PlayerListener.STOPPED) || string.equals(PlayerListener.ERROR)
				|| string.equals(PlayerListener.END_OF_MEDIA)) {
			player.removePlayerListener(this);
			player.close();

			try {
				soundStream.close();
			} catch (IOException ignored) {
				//Nothing we can really do
			}
			soundStream = null;
		}
	}
}
