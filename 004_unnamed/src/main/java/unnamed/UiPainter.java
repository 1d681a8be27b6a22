/*
 * Static painting helpers for lcdui Graphics. Colours are packed 0xRRGGBB ints, unpacked per
 * channel, and the header and frame are filled as vertical two-colour gradients drawn one
 * horizontal line per row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UiPainter {
	public static final int WHITE = rgb( 255, 255, 255 );
	public static final int GRAY_DARK = rgb( 150, 150, 150 );
	public static final int GRAY_MID = rgb( 200, 200, 200 );
	private static int GRADIENT_TOP = rgb( 170, 170, 170 );
	private static int GRADIENT_BOTTOM = rgb( 20, 20, 20 );
	public static final int BACKGROUND = rgb( 230, 230, 235 );
	public static final int BORDER_LIGHT = rgb( 170, 170, 180 );
	private static int BORDER_DARK = rgb( 215, 215, 220 );
	private static int SHADOW = rgb( 110, 110, 130 );

	/**
	 * Uses addition rather than OR, so each component must stay within 0 to 255 or it carries into
	 * the next channel.
	 */
	private static int rgb( int r, int g, int b ) {
		return ( r << 16 ) + ( g << 8 ) + b;
	}

	private static int green( int rgb ) {
		return (rgb >>> 8) & 0xFF;
	}

	public static void drawHeader( Graphics g, int w, int h ) {
		drawGradient(
			g,
			GRADIENT_TOP >>> 16, green( GRADIENT_TOP ), GRADIENT_TOP & 0xff,
			GRADIENT_BOTTOM >>> 16, green( GRADIENT_BOTTOM ), GRADIENT_BOTTOM & 0xff,
			0, 0,
			w, h
		);
	}

	/**
	 * The top row (light colour) and bottom row (dark colour) are inset one pixel at each end, and
	 * a light-to-dark gradient fills the rows between them; focus switches to the higher-contrast
	 * colour pair.
	 */
	public static void drawFrame( Graphics g, int x, int y, int w, int h, boolean focus ) {
		int light = ( focus ? BORDER_LIGHT : BACKGROUND );
		int dark = ( focus ? SHADOW : BORDER_DARK );
		int r1 = light >>> 16, g1 = green( light ), b1 = light & 0xff;
		int r2 = dark >>> 16, g2 = green( dark ), b2 = dark & 0xff;
		int x2 = x + 1, w2 = w - 2, y2 = y + 1, h2 = h - 2, y3 = y + h - 1;

		drawGradient( g, r1, g1, b1, r1, g1, b1, x2, y, w2, 1 );
		drawGradient( g, r1, g1, b1, r2, g2, b2, x, y2, w, h2 );
		drawGradient( g, r2, g2, b2, r2, g2, b2, x2, y3, w2, 1 );
	}

	/**
	 * The four lines leave each corner pixel undrawn; x2 and y2 are the last pixel column and row.
	 */
	public static void drawBorder( Graphics g, int x, int y, int w, int h ) {
		int y2 = y + h - 1;
		int x2 = x + w - 1;

		g.drawLine( x + 1, y, x2 - 1, y );
		g.drawLine( x + 1, y2, x2 - 1, y2 );
		g.drawLine( x, y + 1, x, y2 - 1 );
		g.drawLine( x2, y + 1, x2, y2 - 1 );
	}

	private static void drawGradient( Graphics g,
	                                  int r1, int g1, int b1,
	                                  int r2, int g2, int b2,
	                                  int x, int y,
	                                  int w, int h ) {
		int yC;
		int pct1; // 0 - 100
		int pct2;

		for ( int pos = 0; pos < h; pos++ ) {
			// share of the second colour grows with the row
			pct2 = (pos * 100) / h;
			pct1 = 100 - pct2;

			// blend the two colours for this row
			g.setColor(
				rgb( ( r1 * pct1 / 100 ) + ( r2 * pct2 / 100 ),
				     ( g1 * pct1 / 100 ) + ( g2 * pct2 / 100 ),
				     ( b1 * pct1 / 100 ) + ( b2 * pct2 / 100 ) )
			);

			yC = 0 / h;
			g.drawLine(x - yC, y + pos, x + w - 1 + yC, y + pos);
		}
	}
}
