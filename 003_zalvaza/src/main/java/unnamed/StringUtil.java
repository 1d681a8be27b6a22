/*
 * Reads streams into byte arrays and turns bytes into text, either with the charset in encoding
 * or, once loadCharMap has run, through a GB-to-Unicode pair table searched by binary search. Also
 * holds small path and comma-list helpers used across the player.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Text helpers of the player: reading resources and files, the charset named by the language
 * file, and a GB-to-Unicode table for devices that lack that charset.
 */
public final class StringUtil {
	public static String encoding = "UTF-8";

	// Pairs of (GB code, Unicode char) from /gb2u.dat, sorted by GB code; null while not loaded.
	private static char[] charMap = null;

	/**
	 * /gb2u.dat holds big-endian 16-bit pairs: the two-byte GB code, then its Unicode char,
	 * ascending by GB code.
	 */
	public static void loadCharMap(InputStream in) throws Exception {
		byte[] b = readBytes(in);
		// An odd trailing byte is dropped; pair i sits at charMap[2i] and charMap[2i+1].
		char[] m = new char[b.length / 2];
		for (int i = 0; i < m.length; i++)
			m[i] = (char) (((b[2 * i] & 0xFF) << 8) | (b[2 * i + 1] & 0xFF));
		charMap = m;
	}

	public static byte[] readBytes(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1 or 0, then closes the stream, so callers cannot reuse it.
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** The language file is read before the encoding is known, so it is always UTF-8. */
	public static String readAll(InputStream in) throws Exception {
		return new String(readBytes(in), "UTF-8");
	}

	/** Decodes with the language file's charset, or through the GB table once it is loaded. */
	public static String fromBytes(byte[] b) {
		if (charMap != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				int c = b[i] & 0xFF;
				// Bytes below 0x80 pass through as ASCII, and so does a last lead byte with
				// nothing after it.
				if (c < 0x80 || i + 1 >= b.length) { sb.append((char) c); continue; }
				// The lead byte and the next one form the code, so 0xC1, 0x42 gives 0xC142; ++i
				// consumes the second byte.
				sb.append(mapGb((c << 8) | (b[++i] & 0xFF)));
			}
			return sb.toString();
		}
		try {
			// An unsupported charset name falls back to the platform default.
			return new String(b, encoding);
		} catch (Exception e) {
			return new String(b);
		}
	}

	private static char mapGb(int code) {
		int lo = 0, hi = charMap.length / 2 - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int c = charMap[2 * mid];
			if (c == code) return charMap[2 * mid + 1];
			if (c < code) lo = mid + 1; else hi = mid - 1;
		}
		// Codes missing from the table become '?'.
		return '?';
	}

	/** The text after the last sep; a trailing sep is ignored, so "file:///e/music/" gives "music/". */
	public static String lastSegment(String s, String sep) {
		// Starting at length-2 skips a trailing separator; a string with no separator, a single
		// character or "" comes back whole.
		int i = s.lastIndexOf(sep.charAt(0), s.length() - 2);
		return s.substring(i + 1);
	}

	/** The text after the last sep, e.g. the extension without its dot; the whole text without one. */
	public static String afterLast(String s, String sep) {
		return s.substring(s.lastIndexOf(sep.charAt(0)) + 1);
	}

	/** Case-insensitive equality; null matches nothing. */
	public static boolean matches(String a, String b) {
		return a != null && b != null && a.toLowerCase().equals(b.toLowerCase());
	}

	/** n numbers from a comma list: missing or bad ones are 0, extra ones are dropped. */
	public static int[] parseInts(String csv, int n) {
		int[] r = new int[n];
		int p = 0;
		// Example: "1, 2,x" with n 4 gives 1, 2, 0, 0; trim allows spaces after commas.
		for (int i = 0; i < n && p <= csv.length(); i++) {
			int q = csv.indexOf(',', p);
			if (q < 0) q = csv.length();
			try { r[i] = Integer.parseInt(csv.substring(p, q).trim()); } catch (Exception e) { }
			p = q + 1;
		}
		return r;
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}
}
