/*
 * Static drawing helpers shared by the player's screens: a three-size font table, translucent
 * rectangle fills, pixel-width text wrapping, resource image loading and nearest-pixel scaling.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing helpers: the font table (skin font index 0..2), translucent fills, text wrap, images. */
public final class Gfx {
	public static final Font[] fonts = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
	};

	/** Fills a rectangle with rgb at alpha 0..255 over what is drawn. */
	public static void fillAlpha(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
		if (w <= 0 || h <= 0) return;
		int[] px = new int[w * h];
		// Example: alpha 128 over rgb 0xFF0000 gives 0x80FF0000; the mask drops any alpha bits
		// already in rgb.
		int argb = (alpha << 24) | (rgb & 0xFFFFFF);
		for (int i = 0; i < px.length; i++) px[i] = argb;
		// drawn as an image: MicroEmulator's drawRGB replaces the pixels instead of blending them
		g.drawImage(Image.createRGBImage(px, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int measureText(String s, Font f) {
		return f.stringWidth(s);
	}

	/** Lines of at most width pixels: breaks at "\n", then after sep where it can, else inside a word. */
	public static Vector splitText(String text, Font f, int width, String sep) {
		Vector lines = new Vector();
		if (text == null) return lines;
		int p = 0;
		// The <= makes a text ending in "\n" yield a final empty line, and "" yield one empty
		// line.
		while (p <= text.length()) {
			int nl = text.indexOf('\n', p);
			if (nl < 0) nl = text.length();
			String para = text.substring(p, nl);
			// A single character is never split further, so it may stay wider than width.
			while (f.stringWidth(para) > width && para.length() > 1) {
				// cut ends as the longest prefix that fits but never below 1, so every pass
				// shortens para.
				int cut = para.length() - 1;
				while (cut > 1 && f.stringWidth(para.substring(0, cut)) > width) cut--;
				// Only the first character of sep is used; a match at index 0 is ignored because
				// it would give an empty line.
				int s = para.lastIndexOf(sep.charAt(0), cut);
				// The separator stays at the end of the line it breaks, and the next line starts
				// after it.
				if (s > 0) cut = s + 1;
				lines.addElement(para.substring(0, cut));
				para = para.substring(cut);
			}
			lines.addElement(para);
			p = nl + 1;
		}
		return lines;
	}

	/** The image at a resource path, or null when there is none. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** A mutable copy of src stretched to w x h (nearest pixel). */
	public static Image scaleImage(Image src, int w, int h) {
		int sw = src.getWidth(), sh = src.getHeight();
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		// Each target pixel takes source pixel (x*sw/w, y*sh/h); stretching 10 pixels to 20 maps
		// targets 0 and 1 to source 0.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
		Image r = Image.createImage(w, h);
		// processAlpha is false, so the copy is opaque whatever alpha src had.
		r.getGraphics().drawRGB(out, 0, w, 0, 0, w, h, false);
		return r;
	}
}
