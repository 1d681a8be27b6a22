/*
 * Measures a font once and keeps scratch buffers for drawing glyphs: the width of 'M', the line
 * height, and a square scratch image whose side is the diagonal of that cell. It also estimates a
 * baseline offset by drawing 'M'. blendPixel builds up alpha in a pixel array.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextMetrics {
	public int baseline;
	public int charWidth;
	public boolean visible;
	public Font font;
	public int lineHeight;
	public Image image;
	public int imageSize;
	public Graphics scratchGraphics;
	public Graphics canvasGraphics;
	public int offset;
	public int[] pixelBuffer;
	public int[] scratchPixels;
	public int refCount;

	public TextMetrics(final Font font) {
		offset = 0;
		refCount = 0;
		visible = true;
		this.font = font;
		this.charWidth = font.charWidth('M');
		this.lineHeight = font.getHeight();
        // set how much room is necessary at most
        this.imageSize = (int)Math.sqrt(this.charWidth * this.charWidth + this.lineHeight * this.lineHeight);
		this.pixelBuffer = new int[this.charWidth * this.lineHeight];
		this.scratchPixels = new int[this.imageSize * this.imageSize];
		this.image = Image.createImage(this.imageSize, this.imageSize);
		this.scratchGraphics = this.image.getGraphics();
		this.scratchGraphics.setFont(this.font);
		this.baseline = this.computeBaseline();
	}

	private int computeBaseline() {
		this.scratchGraphics.setColor(0xFFFFFF);
        final int width = this.image.getWidth();
        final int height = this.image.getHeight();
		this.scratchGraphics.fillRect(0, 0, width, height);
		this.scratchGraphics.setColor(0);
		this.scratchGraphics.drawChar('M', 0, this.lineHeight, Graphics.BASELINE | Graphics.LEFT);
		this.image.getRGB(this.pixelBuffer, 0, this.charWidth, 0, 0, this.charWidth, this.lineHeight);
		// Scans rows from the top for the first pixel that is not opaque white (-1). If 'M' starts
		// at row 4 with lineHeight 15, the result is (15-4+1)/2 = 6. The last row is not scanned,
		// and an all-white result falls back to a quarter of the height, rounded up.
		for (int i = 0; i < this.lineHeight - 1; ++i) {
			for (int j = this.charWidth - 1; j >= 0; --j) {
				if (this.pixelBuffer[j + this.charWidth * i] != -1) {
					return (this.lineHeight - i + 1) / 2;
				}
			}
		}
		return (this.font.getHeight() + 3) / 4;
	}

	public static void blendPixel(final int[] pixels, final int index, final int weight, final int color) {
		int alpha;
		// Adds weight/256 to the existing alpha, caps it at 255 and replaces the RGB with color;
		// for example, alpha 200 plus weight 0x8000 gives 255. The top byte of color is ORed into
		// the alpha.
		if ((alpha = (pixels[index] >>> 24) + (weight >> 8)) > 255) {
			alpha = 255;
		}
		pixels[index] = (alpha << 24 | color);
	}

    // constructor is never called
	private TextMetrics() {
	}
}
