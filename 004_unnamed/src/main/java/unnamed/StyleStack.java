/*
 * Keeps text styles on a stack of key/value pairs in which the latest entry for a key wins.
 * Callers push styles, read the effective font, color and alignment, and then pop back to a depth
 * they saved from getStackDepth. The font is built lazily from the face, traits and size entries
 * and cached until a font-related push or pop clears it. Named link styles are copies of stack
 * segments that restoreLink pushes again on top of the current stack.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StyleStack {

    public final static int FONT_COLOR = 10;

    public final static int FONT_BACKGROUND = 11;

    public final static int FONT_SIZE = 12;

    public final static int FONT_TRAITS = 13;

    public final static int FONT_TYPE = 14;

    public final static int H_ALIGN = 15;

    public final static int V_ALIGN = 16;

    private static Graphics measureGraphics;

    /**
     * These lookup tables map the indexes 0 to 2 to the matching Graphics anchor constants.
     */
    public final static int[] HORIZONTAL_ALIGNS = new int[]{Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};

    public final static int[] VERTICAL_ALIGNS = new int[]{Graphics.TOP, Graphics.VCENTER, Graphics.BOTTOM};

    /**
     * Capacity is fixed at 32 entries, and pushStyle drops any push beyond it with a console
     * message.
     */
    private int[] styleKeys = new int[32];

    private Object[] styleValues = new Object[32];

    private int stackSize = 0;

    /**
     * Marks the depth where the seven defaults end; the constructor uses it to copy the entries
     * pushed above it as the "link" style.
     */
    private int linkBase = 0;

    private ObjectList linkNames = new ObjectList();

    private ObjectList linkValues = new ObjectList();

    private ObjectList linkKeys = new ObjectList();

    private Font cachedFont = null;

    /**
     * Pushing the seven defaults first guarantees that every lookup finds a value, so the Integer
     * and String casts below never see null. The link color and traits are then pushed, copied
     * under "link" and popped, leaving depth 7.
     */
    public StyleStack() {
        if (measureGraphics == null) {
            measureGraphics = Image.createImage(1, 1).getGraphics();
        }
        pushStyle(StyleStack.FONT_COLOR, new Integer(0)); // 0
        pushStyle(StyleStack.FONT_BACKGROUND, new Integer(0xFFFFFF)); // 1
        pushStyle(StyleStack.FONT_SIZE, new Integer(0xC)); // 2
        pushStyle(StyleStack.FONT_TRAITS, new Integer(0)); // 3
        pushStyle(StyleStack.FONT_TYPE, new String("proportional")); // 4
        pushStyle(StyleStack.H_ALIGN, new Integer(0)); // 5
        pushStyle(StyleStack.V_ALIGN, new Integer(0)); // 6
        linkBase = stackSize;
        pushStyle(StyleStack.FONT_COLOR, new Integer(0x5050E0));
        pushStyle(StyleStack.FONT_TRAITS, new Integer(0));
        markLink("link", linkBase);
        popStyles(linkBase);
    }

    // push style on stack
    public final void pushStyle(int styleKey, Object styleValue) {
        if (stackSize >= styleKeys.length) {
            System.err.println("Style stack max depth reach, style ignored");
            return;
        }
        // isFontStyle treats every key from 10 to 29 as font-related, so even alignment pushes
        // clear the cached font.
        if (StyleStack.isFontStyle(styleKey)) {
            cachedFont = null;
        }
        styleKeys[stackSize] = styleKey;
        styleValues[stackSize++] = styleValue;
    }

    private static boolean isFontStyle(int styleKey) {
        if (styleKey >= StyleStack.FONT_COLOR && styleKey < 30) {
            return true;
        }
        return false;
    }

    // get style from stack
    private Object findStyle(int styleKey) {
        // The search runs from the top down, so the latest push for a key overrides earlier ones;
        // it returns null for a key that was never pushed.
        for (int i = stackSize - 1; i >= 0; i--) {
            if (styleKeys[i] == styleKey) {
                return styleValues[i];
            }
        }
        return null;
    }

    public final int getStackDepth() {
        return stackSize;
    }

    /**
     * Entries at targetStackSize and above are nulled and cut off, clearing the font cache if any
     * of them was a font key. Typical use passes a depth saved earlier from getStackDepth.
     */
    public final void popStyles(int targetStackSize) {
        for (int i = targetStackSize; i < stackSize; i++) {
            if (StyleStack.isFontStyle(styleKeys[i])) {
                cachedFont = null;
            }
            styleValues[i] = null;
        }
        stackSize = targetStackSize;
    }

    public final int stringWidth(String value) {
        ensureFont();
        return cachedFont.stringWidth(value);
    }

    public final int substringWidth(String value, int charCount) {
        ensureFont();
        return cachedFont.substringWidth(value, 0, charCount);
    }

    public final int getFontHeight() {
        ensureFont();
        return cachedFont.getHeight();
    }

    public final int getBaseline() {

        ensureFont();
        return cachedFont.getBaselinePosition();
    }

    private void ensureFont() {
        if (cachedFont != null) {
            return;
        }
        // face
        String fontFamily = ((String) findStyle(StyleStack.FONT_TYPE));
        // Any family other than "monospace" or "system" falls back to proportional.
        int face = Font.FACE_PROPORTIONAL;
        if (fontFamily.equals("monospace")) {
            face = Font.FACE_MONOSPACE;
        }
        if (fontFamily.equals("system")) {
            face = Font.FACE_SYSTEM;
        }
        // style
        int fontTraits = ((Integer) findStyle(StyleStack.FONT_TRAITS)).intValue();
        // size
        int fontSize = Font.SIZE_MEDIUM;
        int fontSizeStyle = ((Integer) findStyle(StyleStack.FONT_SIZE)).intValue();
        // 14 and up maps to large, 11 to 13 to medium, and 10 or less to small; the default of 12
        // therefore gives a medium font.
        if (fontSizeStyle >= 14) {
            fontSize = Font.SIZE_LARGE;
        }
        else if (fontSizeStyle > 10) {
            fontSize = Font.SIZE_MEDIUM;
        }
        else {
            fontSize = Font.SIZE_SMALL;
        }
        // The traits value goes unchanged into Font.getFont as its style bits.
        cachedFont = Font.getFont(face, fontTraits, fontSize);
    }

    public final Font getFont() {
        ensureFont();
        return cachedFont;
    }

    public final int getTextColor() {
        // The cast assumes that every value pushed under this key is an Integer.
        return ((Integer) findStyle(StyleStack.FONT_COLOR)).intValue();
    }

    public final byte getHorizontalAlign() {
        // Alignment values are narrowed to byte; the defaults are 0.
        return (byte) ((Integer) findStyle(StyleStack.H_ALIGN)).intValue();
    }

    public final byte getVerticalAlign() {
        return (byte) ((Integer) findStyle(StyleStack.V_ALIGN)).intValue();
    }

    /**
     * Copies the entries from startIndex to the top, in order, and appends them under providerId.
     * A repeated id adds another copy rather than replacing the first.
     */
    public final void markLink(String providerId, int startIndex) {
        Object[] linkValue = new Object[stackSize - startIndex];
        int[] linkKeyList = new int[stackSize - startIndex];
        for (int i = startIndex; i < stackSize; i++) {
            linkValue[i - startIndex] = styleValues[i];
            linkKeyList[i - startIndex] = styleKeys[i];
        }
        linkValues.add(linkValue);
        linkKeys.add(linkKeyList);
        linkNames.add(providerId);
    }

    /**
     * Replays every copy saved under providerId in the order it was saved. The pushes go through
     * pushStyle, so they obey the 32-entry cap and clear the font cache; the caller undoes them
     * with popStyles.
     */
    public final void restoreLink(String providerId) {
        for (int index = 0; index < linkNames.size; index++) {
            if (providerId.equals(linkNames.items[index])) {
                Object[] linkValue = (Object[]) linkValues.items[index];
                int[] linkKeyList = (int[]) linkKeys.items[index];
                for (int i = 0; i < linkValue.length; i++) {
                    pushStyle(linkKeyList[i], linkValue[i]);
                }
            }
        }
    }
}
