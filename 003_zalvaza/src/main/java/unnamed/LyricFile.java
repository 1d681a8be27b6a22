/*
 * Parses LRC text into two parallel arrays, times in milliseconds and line texts, sorted by time,
 * and finds the line for a player's media time. load reads through the owner's shared FileModel,
 * so it replaces whatever connection that model held.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import zalvaza.MPlayer.MainCanvas;

/**
 * Lyrics of one track from an LRC file: lines "[mm:ss.xx]text", one or more time tags a line,
 * kept in time order. Tags that are not times ([ar:..], [ti:..]) are skipped.
 */
public final class LyricFile {
	private MainCanvas owner;
	private long[] times = new long[0];
	private String[] texts = new String[0];

	public LyricFile(MainCanvas owner) {
		this.owner = owner;
	}

	public void load(String fileUrl) throws Exception {
		FileModel f = owner.fileBrowser.model;
		f.setUrl(fileUrl);
		InputStream in = f.openStream();
		f.close();
		if (in == null) throw new Exception(fileUrl);
		parse(StringUtil.fromBytes(StringUtil.readBytes(in)));
	}

	public void parse(String s) {
		Vector t = new Vector(), x = new Vector();
		int p = 0;
		while (p < s.length()) {
			int e = s.indexOf('\n', p);
			if (e < 0) e = s.length();
			// trim also removes a "\r" left by CRLF line ends.
			String line = s.substring(p, e).trim();
			p = e + 1;
			Vector tags = new Vector();
			// Every leading bracket tag is consumed, but only those parseTime accepts become
			// times, so a line with no time tag is dropped.
			while (line.startsWith("[") && line.indexOf(']') > 0) {
				long ms = parseTime(line.substring(1, line.indexOf(']')));
				if (ms >= 0) tags.addElement(new Long(ms));
				line = line.substring(line.indexOf(']') + 1);
			}
			for (int i = 0; i < tags.size(); i++) {
				long ms = ((Long) tags.elementAt(i)).longValue();
				// Insertion keeps the arrays sorted, and equal times go after earlier ones in file
				// order. Example: "[00:05][00:01]Hi" adds 5000 and 1000 as two entries that both
				// read "Hi".
				int k = t.size();
				while (k > 0 && ((Long) t.elementAt(k - 1)).longValue() > ms) k--;
				t.insertElementAt(tags.elementAt(i), k);
				x.insertElementAt(line, k);
			}
		}
		times = new long[t.size()];
		texts = new String[t.size()];
		for (int i = 0; i < times.length; i++) {
			times[i] = ((Long) t.elementAt(i)).longValue();
			texts[i] = x.elementAt(i).toString();
		}
	}

	/** "mm:ss", "mm:ss.xx" or "mm:ss.xxx" in milliseconds; -1 for anything else. */
	private static long parseTime(String tag) {
		try {
			int c = tag.indexOf(':');
			long m = Long.parseLong(tag.substring(0, c));
			String sec = tag.substring(c + 1);
			int d = sec.indexOf('.');
			long ms = Long.parseLong(d < 0 ? sec : sec.substring(0, d)) * 1000;
			if (d >= 0) {
				// The fraction is padded and cut to three digits: ".5" is 500 ms, ".45" is 450 and
				// ".123" is 123.
				String f = (sec.substring(d + 1) + "00").substring(0, 3);
				ms += Long.parseLong(f);
			}
			// Example: "01:02.5" gives 60000 + 2000 + 500 = 62500. With no colon substring throws
			// and the result is -1.
			return m * 60000 + ms;
		} catch (Exception e) {
			return -1;
		}
	}

	/** The line sung at a media time in microseconds: the last one started, -1 before the first. */
	public int lineIndexAt(long mediaTimeMicros) {
		long ms = mediaTimeMicros / 1000;
		// Linear scan from the start. Example: times 1000 and 5000 at 3,000,000 microseconds (3000
		// ms) give index 0.
		int i = -1;
		while (i + 1 < times.length && times[i + 1] <= ms) i++;
		return i;
	}

	/** The text of line i, "" outside the lyrics. */
	public String lineText(int i) {
		return i >= 0 && i < texts.length ? texts[i] : "";
	}
}
