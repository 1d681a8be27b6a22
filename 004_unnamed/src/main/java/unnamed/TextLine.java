/*
 * A single line of text laid out as an element. Its width is the text width plus 4, it is drawn
 * inset by 2, and locate can split it when it has to wrap.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TextLine extends Element {
    private String text;
    private final int color;
    private final Font font;

    public TextLine(String string, StyleStack styleStack) {
	super(styleStack, 4 + styleStack.stringWidth(string), styleStack.getFontHeight(), styleStack.getBaseline());
    this.text = string.replace('\t', ' ');
    this.color = styleStack.getTextColor();
    this.font = styleStack.getFont();
    }

    final public void paint(Graphics graphics, int n, int n2) {
    drawText(graphics, n, n2, 0, this.text, this.font, this.color);
    }

    final public Element locate(int n, StyleStack styleStack, boolean bl) {
	// When wrapText returns null, nothing is split and null is returned. Otherwise this line keeps
	// the first piece and its new width, and the rest becomes a new TextLine.
	String[] arrstring = Element.wrapText(this.text, n, 2, styleStack, bl);
	if (arrstring == null) {
	    return null;
	}
    this.text = arrstring[0];
    this.setWidth(4 + styleStack.stringWidth(this.text));
	return new TextLine(arrstring[1], styleStack);
    }

    final public void onEvent(int n, int n2, int n3) {
    this.offsetX = 2;
    this.offsetY = n3;
    }
}
