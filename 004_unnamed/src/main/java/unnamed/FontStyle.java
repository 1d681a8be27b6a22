/*
 * Pairs a font, or the default font, with metrics assigned later.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontStyle {
	public final Font font;
	public TextMetrics metrics;
	
	public FontStyle(final Font font) {
		this.font = font;
	}
	
	public FontStyle() {
		this.font = Font.getDefaultFont();
	}
}
