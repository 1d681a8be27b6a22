/*
 * Base for layout elements: holds an element's size, margin, index, selection and focus flags,
 * plus state and mode bytes taken from a StyleStack's horizontal and vertical alignment. After
 * dispose, getWidth and getHeight report 0 and isFocused reports false, so a disposed element
 * takes no space. Subclasses override paint, locate, onEvent and onUpdate, which do nothing here,
 * and draw through drawText, which adds offsetX and offsetY. The static wrapText splits a string
 * at the last space or hyphen that fits a width.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Базовый класс элементов.
 */
public class Element {
    private int index=0;
    private int width=0;
    private int height=0;
    private int margin=0;
    private boolean selected = false;
    private boolean focused = false;
    private byte state;
    private byte mode;
    
    /** Horizontal and vertical offsets to be added to paint positions. */
    protected int offsetX;
    protected int offsetY;

    /** Whether this element is alive. */
    private boolean alive = true;
    
    Element(StyleStack atr)
    {
        state = atr.getHorizontalAlign();
        mode = atr.getVerticalAlign();
        
        offsetX = 0;
        offsetY = 0;
    }
    
    protected Element(StyleStack atr, int w, int h, int m)
    {
        width = w;
        height = h;
        margin = m;
        focused = false;
        state = atr.getHorizontalAlign();
        mode = atr.getVerticalAlign();
    }
    
    private Element(){}
    
    /**
     * Shared sentinel built by the private constructor, so its state, mode and sizes all stay 0.
     */
    public static final Element EMPTY = new Element();
    
    public final void dispose(){alive = false; }
    public final boolean isDisposed(){return !alive;}
    
    public void paint(Graphics g, int screenX, int screenY){}
    
    protected final void drawText(Graphics g, int startX, int startY, int xOffset, String text, Font font, int color) {
    	if (text == null) return;
    	
    	g.setFont(font);
		g.setColor(color);
		g.drawString(text, startX + offsetX + xOffset, startY + offsetY, 
                     Graphics.BASELINE | Graphics.LEFT);
    }
    
    public void onUpdate()
    {}
    
    public Element locate(int position, StyleStack atr, boolean greedy){ return null; }
    
    /**
     * Returns {fit, rest} or null, and needs non-empty text because the split index is forced to
     * at least 1. A space breaks before itself and a hyphen after itself, e.g. "well-known" splits
     * into "well-" and "known". The scan stops once twice the indent plus atr.substringWidth(text,
     * i) reaches maxWidth.
     */
    public static String[] wrapText(String text, int maxWidth, int indent, StyleStack atr,
            boolean greedy) 
    {
		int textLength = text.length();
		int bestIndex = 0;

		for (int i = 1; i < textLength; i++) {
			int breakIndex;
			if (text.charAt(i) == ' ') {
				breakIndex = i;
			} else if (text.charAt(i) == '-') {
				breakIndex = i + 1;
			} else {
				continue;
			}

			if (indent + indent + atr.substringWidth(text, i) >= maxWidth)
				break;

			bestIndex = breakIndex;
		}

		// Without greedy, text with no fitting break returns null; with greedy, the text is cut at
		// the last fitting character instead.
		if (!greedy && bestIndex == 0)
			return null;

		if (bestIndex == 0)
			for (int i = 1; i < textLength; i++) {
				if (indent + indent + atr.substringWidth(text, i) >= maxWidth)
					break;

				bestIndex = i;
			}

		if (bestIndex == 0)
			bestIndex = 1;

		// Split the string into the fitting part and the rest.

		String fit = text.substring(0, bestIndex);
		// A single space right after the break is dropped, so "foo bar" gives "foo" and "bar".
		String rest = text.substring(bestIndex < textLength
				&& text.charAt(bestIndex) == ' ' ? bestIndex
				+ 1 : bestIndex);

		return new String[] { fit, rest };
	}
    
    public final int getMargin(){return margin;}
    public final void setMargin(int m){margin = m;}
    public final void setIndex(int v){ index = v;}
    public final int getIndex(){return index;}
    
    public final int getWidth(){return isDisposed() ? 0 : width;}
    public final void setWidth(int w){width = w;}
    
    public final int getHeight(){return isDisposed() ? 0 : height;}
    public final void setHeight(int h){height = h;}
    
    public void onEvent(int type, int _x, int _y){}
    
    public void setSelected(boolean selected) {
		this.selected = selected;
	}

    public final boolean isSelected()
    {
        return selected;
    }
    public final boolean isFocused()
    {
        return focused && !isDisposed();
    }
   
    protected final void setFocused(boolean focused)
    {
        this.focused = focused;
    }
    /**
     * Переводит элемент в состояние 1.
     */
    public final void activate(){ state = 1; }
    
    public final byte getState()
    {
        return state;
    }
    public final byte getMode()
    {
        return mode;    
    }
    

}
