/*
 * Runs the calculator's main screen. The Function command opens a text box; Ok tokenizes and
 * parses the text, and the variables found decide between showing a result, drawing a curve or
 * drawing a wire surface. Parsing leaves the tree in ExpressionParser's static state, which
 * calculate evaluates once per point. The values array keeps those points until clearCache drops
 * them, which a new entry, Cancel and every app start do. Ranges, point count and colours come
 * from OptionsForm's static fields, read at each calculation and paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The main screen. "Function" takes an expression as text. Without a variable it is evaluated and
 * its result kept as ANS; with x it is drawn as a curve over Min/Max X and Y; with y as a surface
 * within the X, Y and Z extents, pointCount points per function and axis. Theme colour columns:
 * 0 axes, 2 numbers, 3 curve, 4 labels, 5 title bar, 6 background, 7 text, 8 surface, 9 title text.
 */
public final class PlotCanvas extends Canvas implements CommandListener
{
    private static final Command functionCommand = new Command("Function", Command.SCREEN, 1);
    private static final Command optionsCommand = new Command("Options", Command.SCREEN, 2);
    private static final Command helpCommand = new Command("Help", Command.HELP, 3);
    private static final Command exitCommand = new Command("Exit", Command.EXIT, 4);
    private static final Command okCommand = new Command("Ok", Command.OK, 1);
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    private final MIDlet midlet;
    private final OptionsForm optionsForm;
    private final HelpForm helpForm;
    /**
     * One box for every entry, so after an error the alert returns here with the text kept for
     * correcting.
     */
    private final TextBox input = new TextBox("Function", "", 100, TextField.ANY);

    /** The title bar, and the result or hint below it. */
    private String title = "XCalc", result = "Function: enter an expression";

    /** 0: no variable, 1: x (curve), 2: y (surface). */
    private int variables;

    /** Function values, one per point of the curve or the surface grid; null until drawn. */
    private double[] values;

    public PlotCanvas(final MIDlet midlet, final OptionsForm optionsForm, final HelpForm helpForm)
    {
        this.midlet = midlet;
        this.optionsForm = optionsForm;
        this.helpForm = helpForm;
        addCommand(functionCommand);
        addCommand(optionsCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
        setCommandListener(this);
        // Ok and Cancel belong to the text box but are answered by this same listener.
        input.addCommand(okCommand);
        input.addCommand(cancelCommand);
        input.setCommandListener(this);
    }

    /**
     * Drops the cached points and shows the plot again with the current settings.
     */
    public void clearCache()
    {
        values = null;
        // Also brings the plot back in front of the text box or any other screen.
        XCalc.display.setCurrent(this);
        repaint();
    }

    public void commandAction(final Command command, final Displayable displayable)
    {
        if (command == functionCommand)
            XCalc.display.setCurrent(input);
        else if (command == okCommand)
            enter(input.getString());
        else if (command == cancelCommand)
            clearCache();
        else if (command == optionsCommand)
            optionsForm.refreshFields();
        else if (command == helpCommand)
            helpForm.show();
        else if (command == exitCommand)
            midlet.notifyDestroyed();
    }

    private void enter(final String text)
    {
        try
        {
            // Tokenizing runs first, so unknown characters are reported before the parser sees the
            // list.
            final Vector list = tokenize(text);
            ExpressionParser.parse(list.elements());
            // y wins over x: any y makes a surface even without an x.
            variables = list.contains(ExpressionParser.tokens[30]) ? 2 : list.contains(ExpressionParser.tokens[29]) ? 1 : 0;
            if (variables == 0)
            {
                // Only expressions without variables update ANS, so a plot leaves the last result
                // as it was.
                ExpressionNode.ans = ExpressionParser.evaluateRoot();
                title = text;
                result = "= " + ExpressionNode.ans;
            }
            else
                title = (variables == 1 ? "f(x)=" : "f(x,y)=") + text;
            // Dropping the old points makes the next paint calculate them for the new expression.
            clearCache();
        }
        catch (Exception error)
        {
            // The alert goes back to the text box when dismissed.
            XCalc.display.setCurrent(new Alert("Error", error.getMessage(), null, AlertType.ERROR), input);
        }
    }

    /**
     * Splits text into the parser's own token strings, the longest match first; spaces are skipped.
     */
    private static Vector tokenize(final String text) throws Exception
    {
        final Vector list = new Vector();
        for (int i = 0; i < text.length();)
        {
            if (text.charAt(i) == ' ')
            {
                i++;
                continue;
            }
            String match = null;
            // The longest token that starts at i wins, so a shorter token never cuts a longer one
            // that also matches there.
            for (int t = 0; t < ExpressionParser.tokens.length; t++)
                if (text.startsWith(ExpressionParser.tokens[t], i)
                        && (match == null || ExpressionParser.tokens[t].length() > match.length()))
                    match = ExpressionParser.tokens[t];
            if (match == null)
                throw new Exception("Unknown command: " + text.substring(i));
            list.addElement(match);
            i += match.length();
        }
        return list;
    }

    /** The i-th of n points from min to max. */
    private static double at(final int min, final int max, final int i, final int n)
    {
        // Evenly spaced with both ends included, e.g. min -5, max 5, n 11 gives -5 at i 0, 0 at i
        // 5 and 5 at i 10.
        return min + (max - min) * (double) i / (n - 1);
    }

    private void calculate()
    {
        // Read at calculation time, so changed options take effect once clearCache has dropped the
        // old points.
        final int n = OptionsForm.pointCount;
        final Real x = new Real(), y = new Real();
        // Row-major grid for a surface: i steps x and j steps y, so the value of (i, j) is at i *
        // n + j; drawSurface reads it this way.
        values = new double[variables == 1 ? n : n * n];
        for (int i = 0; i < n; i++)
        {
            x.assign(at(OptionsForm.minX, OptionsForm.maxX, i, n));
            if (variables == 1)
                values[i] = ExpressionParser.evaluate(x).toDouble();
            else
                for (int j = 0; j < n; j++)
                {
                    y.assign(at(OptionsForm.minY, OptionsForm.maxY, j, n));
                    values[i * n + j] = ExpressionParser.evaluateBinary(x, y).toDouble();
                }
        }
    }

    protected void paint(final Graphics g)
    {
        // fh, the font height, sizes the title bar and the margins round the plot.
        final int w = getWidth(), h = getHeight(), fh = g.getFont().getHeight();
        g.setColor(OptionsForm.getThemeColor(6));
        g.fillRect(0, 0, w, h);
        g.setColor(OptionsForm.getThemeColor(5));
        g.fillRect(0, 0, w, fh + 2);
        g.setColor(OptionsForm.getThemeColor(9));
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        if (variables == 0)
        {
            g.setColor(OptionsForm.getThemeColor(7));
            g.drawString(result, 2, fh + 4, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Computed at the first paint after clearCache and reused by later repaints.
        if (values == null)
            calculate();
        // the plot area leaves one font height free on each side for numbers and labels
        if (variables == 1)
            drawCurve(g, fh, 3 * fh, w - 2 * fh, h - 4 * fh);
        else
            drawSurface(g, fh, 3 * fh, w - 2 * fh, h - 4 * fh);
    }

    private static int scale(final double v, final int min, final int max, final int size)
    {
        // Linear map of min..max onto 0..size, e.g. 0 in -5..5 over 200 pixels gives 100; the
        // clamp keeps huge values inside int range for drawLine.
        final double p = (v - min) * size / (max - min);
        return (int) Math.max(-10000, Math.min(10000, p));
    }

    private static boolean finite(final double v)
    {
        // Undefined (NaN) or infinite points are not joined to their neighbours.
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }

    private static void text(final Graphics g, final int flag, final String s, final int x, final int y, final int anchor)
    {
        // Flag 0 draws numbers in colour column 2 and flag 1 labels in column 4; each can be
        // switched off in drawFlags.
        if (OptionsForm.drawFlags[flag])
        {
            g.setColor(OptionsForm.getThemeColor(flag == 0 ? 2 : 4));
            g.drawString(s, x, y, anchor);
        }
    }

    private void drawCurve(final Graphics g, final int l, final int t, final int w, final int h)
    {
        // the axes cross at 0, or run along the edge nearest to it
        final int ax = l + Math.max(0, Math.min(w, scale(0, OptionsForm.minX, OptionsForm.maxX, w)));
        // Screen y grows downward, so the scaled value is taken from the bottom edge.
        final int ay = t + h - Math.max(0, Math.min(h, scale(0, OptionsForm.minY, OptionsForm.maxY, h)));
        g.setColor(OptionsForm.getThemeColor(0));
        g.drawLine(l, ay, l + w, ay);
        g.drawLine(ax, t, ax, t + h);
        text(g, 0, "" + OptionsForm.minX, l, ay, Graphics.TOP | Graphics.LEFT);
        text(g, 0, "" + OptionsForm.maxX, l + w, ay, Graphics.TOP | Graphics.RIGHT);
        text(g, 0, "" + OptionsForm.maxY, ax - 2, t, Graphics.TOP | Graphics.RIGHT);
        text(g, 0, "" + OptionsForm.minY, ax - 2, t + h, Graphics.BOTTOM | Graphics.RIGHT);
        text(g, 1, "x", l + w, ay, Graphics.BOTTOM | Graphics.RIGHT);
        text(g, 1, "y", ax + 2, t, Graphics.TOP | Graphics.LEFT);

        final int n = values.length;
        g.setColor(OptionsForm.getThemeColor(3));
        // Keeps lines that leave the Y range inside the plot area; the extra pixel keeps the right
        // and bottom edges drawable.
        g.setClip(l, t, w + 1, h + 1);
        for (int i = 1; i < n; i++)
            if (finite(values[i - 1]) && finite(values[i]))
                g.drawLine(l + scale(at(OptionsForm.minX, OptionsForm.maxX, i - 1, n), OptionsForm.minX, OptionsForm.maxX, w),
                        t + h - scale(values[i - 1], OptionsForm.minY, OptionsForm.maxY, h),
                        l + scale(at(OptionsForm.minX, OptionsForm.maxX, i, n), OptionsForm.minX, OptionsForm.maxX, w),
                        t + h - scale(values[i], OptionsForm.minY, OptionsForm.maxY, h));
        // Restored so drawing after this is not limited to the plot area.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * A wire grid seen from above the (max X, max Y) corner: x runs to the lower left, y to the lower
     * right, z up, all from the (min X, min Y, min Z) corner. Points outside the Z extent are left out.
     */
    private void drawSurface(final Graphics g, final int l, final int t, final int w, final int h)
    {
        // n is recovered from the square grid; s, half the shorter side, is the length of each
        // axis.
        final int n = (int) Math.sqrt(values.length), s = Math.min(w, h) / 2;
        final int cx = l + w / 2, cy = t + h / 2;
        final int[] px = new int[values.length], py = new int[values.length];
        final boolean[] shown = new boolean[values.length];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                // u and v are the grid position in x and y, scaled to 0..s pixels.
                final int k = i * n + j, u = scale(i, 0, n - 1, s), v = scale(j, 0, n - 1, s);
                shown[k] = finite(values[k]) && values[k] >= OptionsForm.minZ && values[k] <= OptionsForm.maxZ;
                // x goes left and y right, both going down by half, e.g. i = n-1, j = 0 gives (cx
                // - s, cy + s/2), the end of the x axis.
                px[k] = cx + v - u;
                // The scaled height is subtracted so larger values rise.
                py[k] = cy + (u + v) / 2 - scale(values[k], OptionsForm.minZ, OptionsForm.maxZ, s);
            }

        g.setColor(OptionsForm.getThemeColor(0));
        g.drawLine(cx, cy, cx - s, cy + s / 2);
        g.drawLine(cx, cy, cx + s, cy + s / 2);
        g.drawLine(cx, cy, cx, cy - s);
        text(g, 0, "" + OptionsForm.maxX, cx - s, cy + s / 2, Graphics.TOP | Graphics.LEFT);
        text(g, 0, "" + OptionsForm.maxY, cx + s, cy + s / 2, Graphics.TOP | Graphics.RIGHT);
        text(g, 0, "" + OptionsForm.maxZ, cx - 2, cy - s, Graphics.TOP | Graphics.RIGHT);
        text(g, 1, "x", cx - s, cy + s / 2, Graphics.BOTTOM | Graphics.LEFT);
        text(g, 1, "y", cx + s, cy + s / 2, Graphics.BOTTOM | Graphics.RIGHT);
        text(g, 1, "z", cx + 2, cy - s, Graphics.TOP | Graphics.LEFT);

        g.setColor(OptionsForm.getThemeColor(8));
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                final int k = i * n + j;
                // Joins each point to its neighbour in j and in i; both ends must be shown, so
                // values outside the Z extent leave holes.
                if (j > 0 && shown[k] && shown[k - 1])
                    g.drawLine(px[k - 1], py[k - 1], px[k], py[k]);
                if (i > 0 && shown[k] && shown[k - n])
                    g.drawLine(px[k - n], py[k - n], px[k], py[k]);
            }
    }
}
