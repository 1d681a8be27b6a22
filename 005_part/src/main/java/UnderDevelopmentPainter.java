/*
 * Paints a placeholder notice in theme color 7 at the given top-left point, keeping that point and
 * the current font's line height in static fields to place the second line.
 */
import javax.microedition.lcdui.Graphics;

public final class UnderDevelopmentPainter
{
    private UnderDevelopmentPainter()
    {
    }

    private static int left;
    private static int top;
    private static int lineHeight;

    public static void drawUnderDevelopment(Graphics g, int x, int y, int w, int h)
    {
        left = x;
        top = y;
        lineHeight = g.getFont().getHeight();

        // draw the placeholder text
        g.setColor(OptionsForm.getThemeColor(7));
        g.drawString("Under development...", left, top, Graphics.TOP | Graphics.LEFT);
        // The second line sits two font heights below the first, which leaves one blank line
        // between them.
        g.drawString("press * to return", left, top+lineHeight+lineHeight, Graphics.TOP | Graphics.LEFT);
    }
}
