package graph;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.RgbColor;
import unnamed.Settings;
import unnamed.Strings;

/**
 * The splash screen canvas.  Uses an image to draw the logo of the application on a white background.
 * This version shows the graph viewer logo.
 *
 *
 */
public final class SplashCanvas extends Canvas implements Screen, CommandListener {

    private Image logo;
    private Displayable returnScreen;

    public void onHide() {}

    public void onShow(final Displayable previous) {}

    /**
     * If the logo resource is missing or unreadable, the exception reaches the constructor and
     * logo stays null, so paint draws a text name instead.
     */
    private void initCanvas() throws IOException {
            setCommandListener(this);
            setFullScreenMode(true);
            setTitle(Strings.busy);
            logo = Image.createImage(getClass().getResourceAsStream("/logo.png"));
    }

    /**
     * Main splash constructor that may skip to this target screen.
     *
     * @param returnScreen The screen to continue to on a click event.
     */
    public SplashCanvas(final Displayable returnScreen) {
            // Any exception is only printed. The canvas keeps whatever initCanvas had set before
            // the failure.
            try {
                    this.returnScreen = returnScreen;
                    initCanvas();
            }
            catch (final Exception e) {
                    e.printStackTrace();
            }
    }

    /**
     * Secondary form for internal/loading use.
     *
     */
    public SplashCanvas() {
            // Without a return screen, input does nothing and paint shows a loading text instead
            // of the continue prompt.
            try {
                    initCanvas();
            }
            catch (final Exception e) {
                    e.printStackTrace();
            }
    }

    public void paint(final Graphics graphics) {
            // We turn full-screen mode on and draw on the entire display.
            final int width = getWidth();
            // Centre points are computed as width / 2 and height / 2.
            final int height = getHeight();
            graphics.setColor(RgbColor.WHITE.toRgb());
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(RgbColor.BLACK.toRgb());
            // These values select the system face, plain style and medium size.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            // The version sits at the top right and the fixed name at the top left, each 3 pixels
            // from the edges.
            graphics.drawString("v" + Settings.version, (width-3), 3, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString("Pat Lindqvist", 3, 3, Graphics.TOP | Graphics.LEFT);
            if (returnScreen != null) {
                    graphics.drawString(Strings.pressAnyKey, width / 2, height-3, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else {
                    graphics.drawString("Loading...", width / 2, height-3, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (logo != null) {
                    graphics.drawImage(logo, (width / 2), (height / 2), Graphics.VCENTER | Graphics.HCENTER);
            }
            else {
                    graphics.drawString("GraphViewer", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
    }

    /**
     * Does nothing when no return screen was given, so a loading splash ignores all input.
     */
    private void returnToPrevious() {
            if (returnScreen != null) ScreenNavigator.getInstance().show(returnScreen);
    }

    public void commandAction(final Command cmd, final Displayable displayable) {
            // We exit on any command.
            returnToPrevious();
    }

    protected void keyPressed(final int key) {
            // We exit on any key press.
            returnToPrevious();
    }

    protected void keyRepeated(final int key) {
            // We exit on any key event.
            returnToPrevious();
    }

    protected void pointerReleased(final int x, final int y) {
            // We exit on any click.
            returnToPrevious();
    }

    protected void pointerDragged(final int x, final int y) {
            // We exit on any drag.
            returnToPrevious();
    }

    protected void pointerPressed(final int x, final int y) {
            // We exit on any click.
            returnToPrevious();
    }
}
