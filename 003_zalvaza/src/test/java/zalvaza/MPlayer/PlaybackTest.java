/*
 * Plays generated WAV, MIDI, MP3 and 3GP files through the emulated LPlayer and checks the player
 * screen's jobs: the folder playlist, resuming after a restart, HTTP streaming, transport and hold
 * keys, the position bar, titles, volume, rate and pitch, A-B repeat, video sizing, lyrics, load
 * modes, failing tracks and play modes. files() writes every file before the MIDlet starts. Each
 * test reaches its track with playFromBrowser() from the main screen and reads private fields with
 * Emu.field(). All tests share one running MIDlet and its stored settings, so several of them set
 * back what they change.
 */
package zalvaza.MPlayer;

import static org.junit.Assert.*;
import static zalvaza.MPlayer.Media.*;

import java.util.Vector;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import unnamed.ConfigStore;

/** Playback jobs on WAV, MIDI, MP3 and 3GP files under the file root e/. */
public class PlaybackTest {
	@BeforeClass
	public static void files() throws Exception {
		Emu.home();
		Emu.put("e/music/a.mid", mid(800));
		Emu.put("e/music/b.wav", wav(800));
		Emu.put("e/music/c.mp3", mp3(40, "Third Song"));
		// An empty folder inside music/, which the browser lists but the playlist leaves out.
		Emu.root("e/music/sub");
		Emu.put("e/long/x.mid", mid(60000));
		Emu.put("e/long/y.mid", mid(60000));
		Emu.put("e/video/v.3gp", video(20000, 176, 144, 200));
		Emu.put("e/lrc/song.mid", mid(10000));
		// bad/ pairs a playable track with an mp3 holding no audio, for the failing-track test.
		Emu.put("e/bad/a.mid", mid(60000));
		Emu.put("e/bad/b.mp3", "no sound in here".getBytes());
		// Lyric times 0.1 s, 0.6 s and 5 s, for song.mid beside them.
		Emu.put("e/lrc/song.lrc", "[00:00.10]One\r\n[00:00.60]Two\r\n[00:05.00]Three\r\n".getBytes());
		// The MIDlet starts only once all files are in place.
		Emu.start();
	}

	@Test
	public void browserPlaysFileWithItsFolderAsPlaylist() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "music", "b.wav");
		Vector list = (Vector) Emu.field(p, "playlist");
		assertEquals(3, list.size()); // the folder sub/ is no track
		assertTrue(list.contains("file:///e/music/a.mid") && list.contains("file:///e/music/c.mp3"));
		assertEquals("file:///e/music/b.wav", track(p));
		// 800 ms of WAV, reported in microseconds.
		assertEquals(800000, p.player.getDuration());
		// With no tag in the file, the title expected is the file name without its extension.
		assertEquals("b", Emu.field(p, "trackTitle"));
	}

	@Test
	public void lastPlaylistResumesAfterARestart() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "music", "b.wav");
		int index = p.currentIndex; // the playlist is saved on a thread of its own; waitPlaying waited for it
		// The player is closed before the restart; q is the engine of the relaunched MIDlet.
		p.player.close();
		Emu.restart();
		PlayerCanvas q = Emu.main().engine;
		Emu.mediaList();
		Emu.choose("Last playlist");
		waitPlaying(q, "b.wav");
		assertEquals(3, ((Vector) Emu.field(q, "playlist")).size());
		assertEquals(index, q.currentIndex);
	}

	@Test
	public void typedHttpAddressPlays() throws Exception {
		final byte[] song = mp3(80, "Streamed");
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				x.getResponseHeaders().set("Content-Type", "audio/mpeg");
				// The content length is sent up front, and the header sets the content type the
				// player must report.
				x.sendResponseHeaders(200, song.length);
				x.getResponseBody().write(song);
				x.close();
			}
		});
		server.start();
		try {
			Emu.mediaList();
			Emu.choose("Address");
			Form f = (Form) Emu.waitFor(Form.class);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/s.mp3";
			((TextField) f.get(0)).setString(url);
			Emu.command("OK");
			PlayerCanvas p = (PlayerCanvas) Emu.waitFor(PlayerCanvas.class);
			waitPlaying(p, url);
			assertEquals("audio/mpeg", p.player.getContentType());
			// 80 frames of 26.1224 ms each; the delta of 2 µs absorbs rounding.
			assertEquals(2089796, p.player.getDuration(), 2);
			assertEquals("Streamed", Emu.field(p, "trackTitle"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void transportPausesSkipsAndSeeks() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "long", "x.mid");
		// About 300 ms plays before the pause, and the check asks for only 250 ms of it.
		Thread.sleep(300);
		hold(p, game(p, FIRE), 10);
		assertEquals(Player.PREFETCHED, p.player.getState());
		long paused = p.player.getMediaTime();
		assertTrue(paused >= 250000);
		Thread.sleep(300);
		// Media time stays put while paused.
		assertEquals(paused, p.player.getMediaTime());
		long since = System.currentTimeMillis(), seen = (Long) Emu.field(p, "lastPosition"); // its last poll
		hold(p, game(p, FIRE), 10);
		assertEquals(Player.STARTED, p.player.getState());
		long resumed = p.player.getMediaTime(), ran = (System.currentTimeMillis() - since) * 1000;
		// The resumed time must lie between the last polled position and the paused time plus the
		// wall time since, in microseconds.
		assertTrue(seen + " " + paused + " " + resumed, resumed >= seen && resumed <= paused + ran);

		hold(p, game(p, RIGHT), 10);
		waitPlaying(p, "y.mid");
		hold(p, game(p, RIGHT), 10); // past the end wraps to the first
		waitPlaying(p, "x.mid");
		hold(p, game(p, LEFT), 10);
		waitPlaying(p, "y.mid");

		hold(p, game(p, RIGHT), 1100); // held: seeks 10 s per second held
		long t = p.player.getMediaTime();
		// About 1000 ms of counted hold seeks 10 s; the window up to 14 s allows for playback time
		// and timing slack.
		assertTrue("seek " + t, t >= 10000000 && t < 14000000);
		assertEquals(Player.STARTED, p.player.getState());
	}

	@Test
	public void barShowsPositionAndTapSeeks() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "long", "x.mid");
		int[] bar = (int[]) Emu.field(p, "nowPos");
		// nowPos holds the bar's x, y and width; a tap at its middle on 60 s of MIDI should land
		// near 30 s.
		p.pointerPressed(bar[0] + bar[2] / 2, bar[1] + 1);
		p.pointerReleased(bar[0] + bar[2] / 2, bar[1] + 1);
		long t = p.player.getMediaTime();
		assertTrue("tap " + t, t >= 29000000 && t < 32000000);
		// positionToX maps back: 30 s gives the middle within one pixel.
		assertEquals(bar[0] + bar[2] / 2, p.positionToX(30000000), 1);
		Thread.sleep(500);
		// After 500 ms more, the marker has not moved left.
		assertTrue(p.positionToX(p.player.getMediaTime()) >= p.positionToX(t));
	}

	@Test
	public void mp3TitleComesFromTheFile() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "music", "c.mp3");
		assertEquals("Third Song", Emu.field(p, "trackTitle"));
		// 40 frames of 26.1224 ms each.
		assertEquals(1044898, p.player.getDuration(), 2);
	}

	@Test
	public void volumeRateAndPitchKeys() throws Exception {
		final PlayerCanvas p = playFromBrowser("e", "long", "x.mid");
		// setVolume returns the level actually set, which is the base for the steps below.
		final int v = p.controls.setVolume(50);
		// '7' and UP each raise the level by 5.
		hold(p, '7', 100);
		assertEquals(v + 5, p.volumeControl.getLevel());
		hold(p, game(p, UP), 100);
		assertEquals(v + 10, p.volumeControl.getLevel());
		// The saved byte is expected to be one above the level.
		assertEquals(v + 11, ConfigStore.readByte(2, 0, (byte) 0));
		hold(p, game(p, RIGHT), 10);
		waitPlaying(p, "y.mid");
		assertEquals(v + 10, p.volumeControl.getLevel()); // kept for the next track

		p.keyPressed('7'); // two quick presses: one step each
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return p.volumeControl.getLevel() == v + 15; } });
		p.keyReleased('7');
		Thread.sleep(50);
		hold(p, '7', 100);
		assertEquals(v + 20, p.volumeControl.getLevel());

		hold(p, '9', 100);
		// Rates are in thousandths of a percent, 100000 being normal speed: '9' adds 4000, '2'
		// sets the pitch to 1000, and '0' returns the rate to normal.
		assertEquals(104000, p.rateControl.getRate());
		hold(p, '2', 100);
		assertEquals(1000, p.pitchControl.getPitch());
		hold(p, '0', 100);
		assertEquals(100000, p.rateControl.getRate());
	}

	@Test
	public void abRepeatLoopsBetweenMarks() throws Exception {
		final PlayerCanvas p = playFromBrowser("e", "long", "x.mid");
		Thread.sleep(200);
		// The first short press of '3' marks A near 200 ms, and the second, about 500 ms later,
		// marks B.
		hold(p, '3', 10);
		Thread.sleep(500);
		hold(p, '3', 10);
		assertTrue(p.loopActive);
		assertTrue(p.loopEnd > p.loopStart && p.loopStart > 0);
		final long[] t = { p.player.getMediaTime() };
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { // at B it jumps back
			long was = t[0];
			return (t[0] = p.player.getMediaTime()) < was;
		} });
		// After the jump the time lies inside the marks, with 100 ms of slack past B.
		assertTrue("in loop " + t[0], t[0] >= p.loopStart && t[0] <= p.loopEnd + 100000);
		// A long press of '3' clears the loop.
		hold(p, '3', 700);
		assertFalse(p.loopActive);
	}

	@Test
	public void videoFitsItsBoxAndGoesFullScreen() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "video", "v.3gp");
		assertTrue(p.controls.attached);
		assertNotNull(p.framePositioningControl);
		// videoBox holds x, y, width and height.
		int[] box = (int[]) Emu.field(p, "videoBox");
		// 176x144 into the box, keeping the shape
		int w = (int) Emu.field(p.videoControl, "width"), h = (int) Emu.field(p.videoControl, "height");
		// The picture fills the box on one side and fits inside it on the other.
		assertTrue(w <= box[2] && h <= box[3] && (w == box[2] || h == box[3]));
		// Shape as width*1000/height: 176*1000/144 = 1222, within 15.
		assertEquals(176 * 1000 / 144, w * 1000 / h, 15);
		boolean full = p.fullScreen;
		// OTHER=1 toggles full screen and saves 1 at store slot (2, 2) while it is on; the second
		// call puts it back for the later tests.
		p.handleCommand("OTHER=1");
		assertEquals(!full, p.fullScreen);
		assertEquals(!full, Emu.field(p.videoControl, "fullScreen"));
		assertEquals(full ? 0 : 1, ConfigStore.readByte(2, 2, (byte) 9));
		p.handleCommand("OTHER=1");
	}

	@Test
	public void lyricsFollowTheMediaTime() throws Exception {
		final PlayerCanvas p = playFromBrowser("e", "lrc", "song.mid");
		// '1' turns lyrics on; lyricWindow[1] holds the current line and lyricWindow[2] the next.
		hold(p, '1', 10);
		assertTrue(p.lyricsOn);
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { // from 0.6 s
			Vector now = p.lyricWindow[1];
			return now != null && now.size() > 0 && "Two".equals(now.elementAt(0));
		} });
		assertEquals("Three", p.lyricWindow[2].elementAt(0));
	}

	@Test
	public void everyLoadModePlays() throws Exception {
		for (int mode = 0; mode <= 2; mode++) {
			// loadMode is set on the shared engine before each play; mode 1 starts at a.mid, so
			// the next track is b.wav, while the others start at c.mp3, whose next wraps to a.mid.
			Emu.main().engine.loadMode = mode;
			PlayerCanvas p = playFromBrowser("e", "music", mode == 1 ? "a.mid" : "c.mp3");
			Player old = p.player;
			hold(p, game(p, RIGHT), 10);
			waitPlaying(p, mode == 1 ? "b.wav" : "a.mid");
			// The skipped player is closed, and only mode 2 loads without a locator.
			assertEquals(Player.CLOSED, old.getState());
			assertEquals(mode == 2, Emu.field(p.player, "locator") == null);
		}
		// Set back for the other tests.
		Emu.main().engine.loadMode = 0;
	}

	@Test
	public void aTrackThatFailsStopsTheOneBefore() throws Exception {
		PlayerCanvas p = playFromBrowser("e", "bad", "a.mid");
		Player old = p.player;
		// Steps toward b.mp3 whichever index a.mid has, since the folder holds just the two
		// tracks.
		p.skipTrack(p.currentIndex == 0 ? 1 : -1);
		// Waits up to 5 s for a new player and for the load thread to end.
		for (int i = 0; i < 100 && (p.player == old || commandRuns()); i++) Thread.sleep(50);
		assertEquals(Player.CLOSED, old.getState());
		// The failed track's player never gets past UNREALIZED, yet the one before it was closed.
		assertEquals(Player.UNREALIZED, p.player.getState());
	}

	@Test
	public void endOfMediaFollowsThePlayMode() throws Exception {
		final PlayerCanvas p = playFromBrowser("e", "music", "b.wav");
		p.handleCommand("MODE=1"); // repeat one
		// The mode is saved at store slot (2, 1).
		assertEquals(1, ConfigStore.readByte(2, 1, (byte) 9));
		// The 800 ms WAV has ended by now, and it is b.wav that plays again.
		Thread.sleep(1100); // past its end
		waitPlaying(p, "file:///e/music/b.wav");

		p.handleCommand("MODE=2"); // repeat all: from the last track to the first
		// skipTrack takes an offset, so 2 - currentIndex lands on index 2, the last of three.
		p.skipTrack(2 - p.currentIndex);
		waitPlaying(p, track(p));
		// The end of that track moves playback to index 0.
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return p.currentIndex == 0; } });
		waitPlaying(p, track(p));

		p.handleCommand("MODE=0"); // sequence: stops after the last track
		p.skipTrack(2 - p.currentIndex);
		waitPlaying(p, track(p));
		Thread.sleep(1300); // past its end
		// After the last track ends, the player is left PREFETCHED and the index stays at 2.
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return p.player.getState() == Player.PREFETCHED; } });
		assertEquals(2, p.currentIndex);

		p.handleCommand("MODE=3"); // random: some track plays next
		// Offset 0 reloads the current track; the wait then needs a different player started once
		// that track ends.
		p.skipTrack(0);
		waitPlaying(p, track(p));
		final Player last = p.player;
		Emu.waitUntil(new Emu.Cond() { public boolean ok() { return p.player != last && p.player.getState() == Player.STARTED; } });
		// Back to sequence for the other tests.
		p.handleCommand("MODE=0");
	}
}
