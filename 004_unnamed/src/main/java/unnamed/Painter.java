/*
 * Wraps a Graphics to draw polylines, images, strings, rotated text and RGB pixel blocks.
 * drawPolyline reads the public lineWidth: width 1 draws plain lines, while wider pens fill each
 * segment as two triangles through a TriangleBuffer and add joint and end-cap triangles. Anchors
 * given to drawImage and drawString use their own bit flags, which conv maps to Graphics anchor
 * constants. setFont keeps the FontStyle in the public font field and also applies its font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter 
{
    
    public final Graphics graphics;
    
    /**
     * Helper for drawing lines on the canvas with pens of width > 1.
     */
    private final TriangleBuffer lineHelper;
    
       
    /** Currently selected font. */
    public FontStyle font = null;
    
    /** Currently selected line width. */
    public int lineWidth = 1;
    
    
    public Painter(Graphics _graphics)
    {
        graphics = _graphics;
        lineHelper = new TriangleBuffer(this);
    }
    
    public final void setColor(int color)
    {
        graphics.setColor(color);
    }
    
    public final void setFont(FontStyle _font)
    {
        font = _font;
        graphics.setFont(font.font);
    }
    
    public final void drawPolyline(PointArray points)
    {
		if (lineWidth == 1) {
			// Optimized version for line width = 1.
			for (int i=1; i<points.size(); i++) {
				int x1 = points.getX(i - 1);
				int y1 = points.getY(i - 1);
				int x2 = points.getX(i);
				int y2 = points.getY(i);
				graphics.drawLine(x1, y1, x2, y2);
			}
			
		} else {
            
            // The current color is parked in the buffer's count field and applied to buf.target
            // before filling. The target's previous color is restored after the loop.
            lineHelper.count = graphics.getColor();
			TriangleBuffer buf = lineHelper;
			int[] pts = points.getPoints();
			int n = points.size();
			int width = lineWidth;

			// Each segment is filled as a quad of two triangles; joints and
			// line ends get extra triangles.
			int offX = 0;
			int offY = 0;
			int savedColor = buf.target.graphics.getColor();
			buf.target.setColor(buf.count);
			int clipWidth = buf.target.graphics.getClipWidth();
			int clipHeight = buf.target.graphics.getClipHeight();
			boolean lastVisible = false;
			for (int i = 1; i < n; i++) {
				int x1 = pts[(i << 1) - 2];
				int y1 = pts[(i << 1) - 1];
				int x2 = pts[i << 1];
				int y2 = pts[(i << 1) + 1];
				int diffY = y1 - y2;
				int diffX = x1 - x2;
				// (offX, offY) is (-diffY, diffX) scaled by width over the quickSqrt of the
				// squared length, a quarter-turn of the segment direction. A vertical segment
				// skips the division and offsets along x by width.
				if (diffX != 0) {
					long fx = FixedMath.fromInt(diffX);
					long fy = FixedMath.fromInt(diffY);
					long len = FixedMath.quickSqrt((long) diffX * diffX + (long) diffY * diffY);
					offX = -FixedMath.roundToInt(FixedMath.divide(fy, len) * width);
					offY = FixedMath.roundToInt(FixedMath.divide(fx, len) * width);
				} else {
					offX = width;
					offY = 0;
				}
				// The previous segment's end corners are saved in xs/ys before being overwritten,
				// so the joint triangles can bridge from that end to this segment's start.
				buf.xs[0] = buf.xPoints[2];
				buf.xs[1] = buf.xPoints[3];
				buf.ys[0] = buf.yPoints[2];
				buf.ys[1] = buf.yPoints[3];
				buf.xPoints[0] = x1 - offX / 2;
				buf.xPoints[1] = buf.xPoints[0] + offX;
				buf.xPoints[2] = x2 - offX / 2;
				buf.xPoints[3] = buf.xPoints[2] + offX;
				buf.yPoints[0] = y1 - offY / 2;
				buf.yPoints[1] = buf.yPoints[0] + offY;
				buf.yPoints[2] = y2 - offY / 2;
				buf.yPoints[3] = buf.yPoints[2] + offY;
				// Segments whose bounding box lies wholly outside 0..clipWidth by 0..clipHeight
				// are not filled, but their corners are still stored for the next joint.
				if (Math.max(x1, x2) >= 0 && Math.min(x1, x2) <= clipWidth && Math.max(y1, y2) >= 0
						&& Math.min(y1, y2) <= clipHeight) {
					lastVisible = true;
					buf.fillTriangle(buf.xPoints[0], buf.yPoints[0], buf.xPoints[1], buf.yPoints[1], buf.xPoints[2], buf.yPoints[2]);
					buf.fillTriangle(buf.xPoints[1], buf.yPoints[1], buf.xPoints[2], buf.yPoints[2], buf.xPoints[3], buf.yPoints[3]);
					if (i > 1) {
						buf.fillTriangle(buf.xPoints[0], buf.yPoints[0], buf.xPoints[1], buf.yPoints[1], buf.xs[0], buf.ys[0]);
						buf.fillTriangle(buf.xPoints[1], buf.yPoints[1], buf.xPoints[0], buf.yPoints[0], buf.xs[1], buf.ys[1]);
					} else {
						// For the first segment only, a cap triangle closes the start, with its
						// apex at the start point shifted by (offY/2, -offX/2).
						int capX = x1 + offY / 2;
						int capY = y1 - offX / 2;
						buf.fillTriangle(buf.xPoints[0], buf.yPoints[0], buf.xPoints[1], buf.yPoints[1], capX, capY);
					}
				} else {
					lastVisible = false;
				}
			}
			// The end cap is drawn only when the final segment was visible, using the last point
			// shifted by (-offY/2, offX/2).
			if (lastVisible) {
				int last = n - 1;
				int capX = pts[last << 1] - offY / 2;
				int capY = pts[(last << 1) + 1] + offX / 2;
				buf.fillTriangle(buf.xPoints[2], buf.yPoints[2], buf.xPoints[3], buf.yPoints[3], capX, capY);
			}
			buf.target.setColor(savedColor);
		}
    }
    
    public final void fillRect(int x, int y, int w, int h)
    {
		graphics.fillRect(x, y, w, h);
    }    
    
    public final void drawImage(CanvasImage img,int x,int y,int anchor)
    {
        if( img.isNull() )return;
        
        graphics.drawImage(img.image, x, y, conv(anchor));
    }
    
    public final void drawString(String str, int x, int y, int anchor)
    {
        graphics.drawString(str, x, y,conv(anchor));
    }
    
    /**
     * Draws the text centred on (x, y) along the direction (cos, sin), both scaled by 256: each
     * character is placed on that baseline, upright.
     */
    public final void drawRotatedString(String str, int x, int y, int cos, int sin)
    {
        javax.microedition.lcdui.Font f = graphics.getFont();
        // pos walks the string from -half so the text centres on (x, y), and each character's
        // centre mid is rotated, with >> 8 removing the 256 scale. With cos 256 and sin 0, a
        // character lands at x + pos, which is ordinary left-to-right text.
        int half = f.stringWidth(str) / 2;
        int h = f.getHeight();
        int pos = -half;
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            int w = f.charWidth(c);
            int mid = pos + w / 2;
            graphics.drawChar(c, x + (mid * cos >> 8) - w / 2, y + (mid * sin >> 8) - h / 2,
                    Graphics.TOP | Graphics.LEFT);
            pos += w;
        }
    }

    public final void drawRGB(int[] rgb, int offset, int scanlength,
                    int x, int y, int width, int height) 
    {
		// Drawn as an image, which keeps the translation and the clip on every host (MicroEmulator's
		// drawRGB takes neither, so a shifted or scaled map frame landed off place or failed).
		int[] pixels = new int[width * height];
		// Rows are copied scanlength apart, starting at offset, into a tight width-by-height
		// array. createRGBImage is told not to process alpha, so the pixels draw opaque.
		for (int row = 0; row < height; row++)
			System.arraycopy(rgb, offset + row * scanlength, pixels, row * width, width);
		graphics.drawImage(Image.createRGBImage(pixels, width, height, false), x, y, Graphics.TOP | Graphics.LEFT);
	}
    
    /**
     * Maps flags 4, 1 and 8 to LEFT, HCENTER and RIGHT, and 16, 2, 32 and 64 to TOP, VCENTER,
     * BOTTOM and BASELINE, ORing every flag that is set. For example, 20 gives Graphics.LEFT |
     * Graphics.TOP, and 0 gives 0.
     */
    private static int conv(int anchor) {
        
    	int a = 0;
    	
    	/* Horizontal alignment: */
        
    	if (hasFlag(anchor, 4)) a = Graphics.LEFT;
    	
        if (hasFlag(anchor, 1)) a |= Graphics.HCENTER;
        if (hasFlag(anchor, 8)) a |= Graphics.RIGHT;

        /* Vertical alignment: */
        
        if (hasFlag(anchor, 16)) a |= Graphics.TOP;
        if (hasFlag(anchor, 2)) a |= Graphics.VCENTER;
        if (hasFlag(anchor, 32)) a |= Graphics.BOTTOM;
        if (hasFlag(anchor, 64)) a |= Graphics.BASELINE;
    	return a;
	}

    private static boolean hasFlag(int anchor, int flag) {
		if ((anchor & flag) == flag) return true; else return false; 
	}
    
}
