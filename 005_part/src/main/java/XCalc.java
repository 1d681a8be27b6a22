/*
 * Creates the shared display and the screens on the first start only, loading the stored settings
 * before the plot is built. Every start, including a resume after a pause, ends in clearCache,
 * which shows the plot and recomputes its points.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the options (with the stored settings), the help and the plot once and
 * shows the plot.
 */
public final class XCalc extends MIDlet
{
    static Display display;
    static PlotCanvas plot;

    protected void startApp()
    {
        if (plot == null)
        {
            display = Display.getDisplay(this);
            final OptionsForm optionsForm = new OptionsForm();
            optionsForm.loadSettings();
            plot = new PlotCanvas(this, optionsForm, new HelpForm());
        }
        plot.clearCache();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
    }
}
