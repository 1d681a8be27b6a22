import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The program's jobs, each from the plot screen, as the user reaches them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XCalcTest
{
    private static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception
    {
        // Points user.home at a fresh temporary directory, so each run starts without files left
        // by an earlier one.
        final File home = Files.createTempDirectory("xcalc").toFile();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] { "--device", "standin.device.QueueSafeDevice", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "XCalc" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet opens on the plot screen, where the other tests expect to begin.
        assertSame(XCalc.plot, current());
    }

    /** The screen shown once the emulator's event queue has caught up. */
    private static Displayable current()
    {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the Runnable after the events queued before it, so the count-down
        // shows that earlier command actions have been handled; the 10-second bound turns a stuck
        // queue into a failure.
        Display.getDisplay(midlet).callSerially(new Runnable()
        {
            public void run()
            {
                done.countDown();
            }
        });
        try
        {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    private static void press(final String label)
    {
        current();
        final DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Fires the first command whose label matches and stops, so a label found twice is pressed
        // once.
        for (final Enumeration e = access.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();)
        {
            final Command command = ((CommandUI) e.nextElement()).getCommand();
            if (command.getLabel().equals(label))
            {
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        // The failure message names the screen reached and, when it is an Alert, the alert's text.
        fail("no command " + label + " on " + current() + (current() instanceof Alert ? ((Alert) current()).getString() : ""));
    }

    private static void enter(final String text)
    {
        press("Function");
        ((TextBox) current()).setString(text);
        press("Ok");
    }

    /** Number of pixels of the plot area (below the title bar) in theme colour column. */
    private static int pixels(final int column)
    {
        final Image image = Image.createImage(XCalc.plot.getWidth(), XCalc.plot.getHeight());
        XCalc.plot.paint(image.getGraphics());
        // Skips a band three font lines high at the top as the title bar; the & 0xFFFFFF below
        // drops alpha so only RGB is compared with the theme colour.
        final int top = 3 * image.getGraphics().getFont().getHeight();
        final int[] rgb = new int[image.getWidth() * (image.getHeight() - top)];
        image.getRGB(rgb, 0, image.getWidth(), 0, top, image.getWidth(), image.getHeight() - top);
        int count = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == OptionsForm.getThemeColor(column))
                count++;
        return count;
    }

    @Test
    public void aEvaluateKeepsAnsAndShowsParseErrors()
    {
        // Power is right-associative: 2^(3^2) = 2^9 = 512, where left-to-right would give 64.
        enter("2^3^2");
        assertSame(XCalc.plot, current());
        assertEquals(512, ExpressionNode.ans.toDouble(), 0);
        enter("ANS/2+rnd");
        // ANS/2 is 256 and rnd adds a value from 0 up to 1.
        assertTrue(ExpressionNode.ans.toDouble() >= 256 && ExpressionNode.ans.toDouble() < 257);
        enter("2+");
        assertEquals("Expect a number", ((Alert) current()).getString());
        press("OK");// back to the entry, to correct it
        ((TextBox) current()).setString("2$");
        press("Ok");
        assertEquals("Unknown command: $", ((Alert) current()).getString());
        press("OK");
        press("Cancel");
        assertSame(XCalc.plot, current());
        // The two failed entries left ANS alone, so it is still 256 plus the rnd fraction, inside
        // the tolerance of 1.
        assertEquals(256, ExpressionNode.ans.toDouble(), 1);
    }

    @Test
    public void bPlotCurve()
    {
        enter("x^2");
        assertSame(XCalc.plot, current());
        assertTrue(pixels(3) > 0);
    }

    @Test
    public void cPlotSurface()
    {
        enter("sin(x)*cos(y)");
        assertSame(XCalc.plot, current());
        assertTrue(pixels(8) > 0);
    }

    @Test
    public void dHelp()
    {
        press("Help");
        assertEquals("Help", current().getTitle());
        press("Ok");
        assertSame(XCalc.plot, current());
    }

    @Test
    public void eOptionsChangeThePlotAndAreKept()
    {
        press("Options");
        final OptionsForm form = (OptionsForm) current();
        ((TextField) form.get(3)).setString("3");// Min X
        ((TextField) form.get(4)).setString("005");// Max X, "00" as minus
        ((ChoiceGroup) form.get(10)).setSelectedIndex(3, true);// theme "blue white"
        press("Ok");
        assertSame(XCalc.plot, current());
        // Min X was given 3 and Max X -5, so the form stores the bounds in order: minX -5, maxX 3.
        assertEquals(-5, OptionsForm.minX);
        assertEquals(3, OptionsForm.maxX);
        assertTrue(pixels(6) > pixels(3));// the new theme's background

        OptionsForm.minX = 0;
        // A fresh form reading the saved settings restores -5 after minX was cleared to 0.
        new OptionsForm().loadSettings();// as at the next start
        assertEquals(-5, OptionsForm.minX);
        form.loadSettings();
        press("Options");
        ((TextField) form.get(3)).setString("2");
        press("Ok");
        OptionsForm.minX = 0;
        // Reading again on the form already used once must pick up the newly saved 2, not a value
        // held from its first read.
        form.loadSettings();// a second read of the same form
        assertEquals(2, OptionsForm.minX);
    }

    @Test
    public void fOptionsWithAnEmptyFieldChangeNothing()
    {
        press("Options");
        final OptionsForm form = (OptionsForm) current();
        ((TextField) form.get(3)).setString("9");// Min X
        ((TextField) form.get(6)).setString("");// Max Y, cleared
        press("Ok");
        // With Max Y empty the Ok is refused and the form stays; minX keeps the 2 left by the
        // previous test.
        assertSame(form, current());// kept for the user to correct
        assertEquals(2, OptionsForm.minX);
        press("Cancel");
        assertSame(XCalc.plot, current());
        assertEquals(2, OptionsForm.minX);
    }

    @Test
    public void zExit()
    {
        press("Exit");
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
