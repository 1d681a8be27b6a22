/*
 * Builds in memory the small media files that the playback tests put on the emulated file system,
 * and drives the player screen the way a user would. wav(), mid(), mp3() and video() write each
 * format's headers with the little- and big-endian helpers le() and be(); video() nests MP4 boxes
 * through box() and join(). playFromBrowser() walks the main menu to a file and returns only once
 * waitPlaying() sees it started with no load thread left. hold() presses a key for a given time as
 * the screen's key poller measures it.
 */
package zalvaza.MPlayer;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/** Media files for the playback tests, and the player screen's keys. */
final class Media {
	/** 8 kHz 8-bit mono PCM. */
	static byte[] wav(int ms) {
		// 8000 one-byte samples a second is 8 per ms: 800 ms gives 6400 data bytes and a RIFF size
		// of 36 + 6400 = 6436.
		int n = ms * 8;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('R'); o.write('I'); o.write('F'); o.write('F'); le(o, 36 + n, 4);
		o.write('W'); o.write('A'); o.write('V'); o.write('E');
		o.write('f'); o.write('m'); o.write('t'); o.write(' '); le(o, 16, 4);
		// The fmt fields in order: format 1, one channel, 8000 Hz, 8000 bytes a second, 1 byte a
		// block, 8 bits a sample.
		le(o, 1, 2); le(o, 1, 2); le(o, 8000, 4); le(o, 8000, 4); le(o, 1, 2); le(o, 8, 2);
		o.write('d'); o.write('a'); o.write('t'); o.write('a'); le(o, n, 4);
		// A sine swinging 60 around 128, the midpoint of unsigned 8-bit samples, so every value
		// stays within 68..188.
		for (int i = 0; i < n; i++) o.write(128 + (int) (60 * Math.sin(i * 0.3)));
		return o.toByteArray();
	}

	/** One note held for ms at 120 bpm, 480 ticks a beat. */
	static byte[] mid(int ms) {
		// At 120 bpm a beat lasts 500 ms, so ticks = ms * 480 / 500; 800 ms gives 768.
		int ticks = ms * 480 / 500;
		// The length is always written as four 7-bit groups with the continuation bit on the first
		// three, which covers up to 2^28 - 1 ticks; 768 becomes 0x80, 0x80, 0x86, 0x00.
		byte[] len = {(byte) (0x80 | (ticks >> 21 & 0x7F)), (byte) (0x80 | (ticks >> 14 & 0x7F)),
				(byte) (0x80 | (ticks >> 7 & 0x7F)), (byte) (ticks & 0x7F)};
		// Note-on for key 60 at delta 0, note-off after the computed delta, then the end-of-track
		// event at delta 0.
		byte[] trk = {0, (byte) 0x90, 60, 100, len[0], len[1], len[2], len[3], (byte) 0x80, 60, 0,
				0, (byte) 0xFF, 0x2F, 0};
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Header length 6, format 0, one track, 480 ticks a beat; no tempo event is written, so
		// MIDI's default of 120 bpm applies.
		o.write('M'); o.write('T'); o.write('h'); o.write('d'); be(o, 6, 4); be(o, 0, 2); be(o, 1, 2); be(o, 480, 2);
		o.write('M'); o.write('T'); o.write('r'); o.write('k'); be(o, trk.length, 4);
		o.write(trk, 0, trk.length);
		return o.toByteArray();
	}

	/** MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz (26.1 ms each), with an ID3v2 title. */
	static byte[] mp3(int frames, String title) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('I'); o.write('D'); o.write('3'); o.write(3); o.write(0); o.write(0);
		// The tag size counts the 10-byte frame header, the encoding byte and the title; plain
		// big-endian matches ID3's 7-bit size bytes only while the total stays under 128.
		be(o, 10 + 1 + title.length(), 4);
		o.write('T'); o.write('I'); o.write('T'); o.write('2'); be(o, 1 + title.length(), 4); be(o, 0, 2);
		o.write(0); o.write(title.getBytes(), 0, title.length());
		for (int i = 0; i < frames; i++) {
			// Each frame is a 4-byte header and 413 zero bytes, 417 bytes in all; 40 frames play
			// 40 * 26.1224 ms = 1044898 µs, the duration the tests expect.
			be(o, 0xFFFB9000, 4);
			o.write(new byte[413], 0, 413);
		}
		return o.toByteArray();
	}

	/** An MP4/3GP movie of ms with one w x h video track of the given frames. */
	static byte[] video(int ms, int w, int h, int frames) {
		// mvhd has a timescale of 1000, so its duration is ms itself.
		byte[] mvhd = box("mvhd", 0, 0, 0, 1000, ms);
		// tkhd gives track 1 and duration ms, with width and height as 16.16 fixed point in the
		// last two words.
		byte[] tkhd = box("tkhd", 0, 0, 0, 1, 0, ms, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, w << 16, h << 16);
		byte[] hdlr = box("hdlr", 0, 0, 0x76696465, 0, 0, 0);
		// stsz has a sample size of 0 and a sample count of frames.
		byte[] stsz = box("stsz", 0, 0, frames);
		byte[] mdia = box("mdia", join(hdlr, box("minf", box("stbl", stsz))));
		return join(box("ftyp", 0x33677034, 0), box("moov", join(mvhd, box("trak", join(tkhd, mdia)))));
	}

	/**
	 * Each int becomes four big-endian bytes of the box body.
	 */
	static byte[] box(String type, int... words) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < words.length; i++) be(o, words[i], 4);
		return box(type, o.toByteArray());
	}

	static byte[] box(String type, byte[] body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The size counts the 8-byte header; only the first four chars of type are written, so
		// type needs at least four.
		be(o, 8 + body.length, 4);
		o.write(type.getBytes(), 0, 4);
		o.write(body, 0, body.length);
		return o.toByteArray();
	}

	static byte[] join(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static void le(ByteArrayOutputStream o, int v, int n) {
		// ByteArrayOutputStream.write keeps the low 8 bits, so each step emits one byte: le(o,
		// 8000, 4) writes 0x40, 0x1F, 0, 0.
		for (int i = 0; i < n; i++) o.write(v >> (8 * i));
	}

	private static void be(ByteArrayOutputStream o, int v, int n) {
		for (int i = n - 1; i >= 0; i--) o.write(v >> (8 * i));
	}

	/** From the main screen: Media, Files, then the root, folder and file given. */
	static PlayerCanvas playFromBrowser(String root, String folder, String file) throws Exception {
		Emu.mediaList();
		// The engine's player before the choice, so the loop below can tell when the load thread
		// has swapped in a new one; that loop gives up silently after 5 s and leaves the failure
		// to waitPlaying().
		Object before = Emu.main().engine.player;
		Emu.choose("Files");
		Emu.choose(root + "/");
		Emu.choose(folder + "/");
		Emu.choose(file);
		PlayerCanvas p = (PlayerCanvas) Emu.waitFor(PlayerCanvas.class);
		for (int i = 0; i < 100 && p.player == before; i++) Thread.sleep(50);
		waitPlaying(p, file);
		return p;
	}

	/**
	 * Waits up to 5 s until the player plays a track whose address ends in name and no track load
	 * is under way (the current index moves before the load thread swaps the player, and the load
	 * sets the title, lyrics and A/B marks after the player starts).
	 */
	static void waitPlaying(PlayerCanvas p, String name) throws Exception {
		for (int i = 0; i < 100; i++) {
			// State 400 is Player.STARTED.
			if (p.player != null && p.player.getState() == 400 && track(p).endsWith(name) && !commandRuns()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("not playing " + name + ": " + (p.player == null ? null : track(p)));
	}

	/**
	 * Whether a PlayerCommandThread (a track load, a playlist save) runs, or an unnamed thread of
	 * the program has been started but runs no code of its own yet.
	 */
	static boolean commandRuns() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] s = e.getValue();
			// A thread named Thread-... with at most one stack frame counts as started but not yet
			// running its own code.
			if (s.length <= 1 && e.getKey().getName().startsWith("Thread-")) return true;
			for (int i = 0; i < s.length; i++)
				if (s[i].getClassName().equals(PlayerCommandThread.class.getName())) return true;
		}
		return false;
	}

	static String track(PlayerCanvas p) throws Exception {
		Vector v = (Vector) Emu.field(p, "playlist");
		return (String) v.elementAt(p.currentIndex);
	}

	/**
	 * A key held for ms as the player counts it: a key that starts a key poller is released once
	 * the poller has made its first pass and counted ms in its 200 ms steps, and the poller has
	 * ended when this returns.
	 */
	static void hold(final PlayerCanvas p, int key, final int ms) throws Exception {
		// The poller's thread as it was before the press, so that a new poller thread can be told
		// apart.
		final Object poller = Emu.field(p, "keyRepeater"), before = Emu.field(poller, "current");
		p.keyPressed(key);
		// lastKey stays 0 for a key that starts no poller, and such a key is released at once.
		// Otherwise the wait needs the new poller sleeping between steps and holdTicks at ms
		// rounded down to 200: 1100 gives 1000, while 10 or 100 give 0, the first pass only.
		if (p.lastKey != 0) Emu.waitUntil(new Emu.Cond() { public boolean ok() throws Exception {
			Thread t = (Thread) Emu.field(poller, "current");
			return t != before && t.getState() == Thread.State.TIMED_WAITING && p.holdTicks >= ms / 200 * 200;
		} });
		p.keyReleased(key);
		Thread t = (Thread) Emu.field(poller, "current");
		if (t != null) t.join(5000); // the key poller of this key ends
	}

	static int game(PlayerCanvas p, int action) {
		// The key code the canvas maps to this game action.
		return p.getKeyCode(action);
	}

	static final int FIRE = Canvas.FIRE, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, UP = Canvas.UP;
}
