/*
 * Shows a busy indicator: each paint clears the canvas to white, draws one to five black dots in
 * the centre, and then asks for another repaint so the dots keep advancing. Every other
 * ViewHandler method does nothing, and getSelection always returns null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
<p>Busy mode gives the user some response that <em>some</em> processing activity is going on.
The content of this screen is a growing row of dots in the middle of a white canvas.</p>
 */
public final class BusyScreen implements ViewHandler {
  private final Canvas canvas;
  /**
   * This is the animation origin, set once when the screen is built, so the first frames show one
   * dot.
   */
  private long startTime = System.currentTimeMillis();

  /**
   * Sole constructor.
   * @param canvas
   */
  public BusyScreen(Canvas canvas)
  {
    this.canvas = canvas;
  }

  public final void clearState() {}

  public final void notifyChanged() {}

  public final void paint(Graphics graphics)
  {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    graphics.setColor(0, 0, 0);
    final String s2;
    // Elapsed time is counted in 500 ms steps that cycle through five cases. For example, 1700 ms
    // gives 3 and so four dots, while 2600 ms gives 5 % 5 = 0 and so one dot.
    switch ((int) ((System.currentTimeMillis() - startTime) / 500L) % 5) {
      case 0: s2 = ".";
              break;
      case 1: s2 = "..";
              break;
      case 2: s2 = "...";
              break;
      case 3: s2 = "....";
              break;
      default:
          s2 = ".....";
    }
    graphics.drawString(s2, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    // Requesting the next paint at once is what keeps the animation running while this screen is
    // shown.
    canvas.repaint();
  }

  public final PageView getSelection()
  {
    return null;
  }

  public final void drawText(String s, int i, int j) {}

  public final void setTitle(String s) {}

  public final void drawLabel(String s, int i, int j) {}

  public final void release() {}

  public final void drawItem(PageView pageviewer, int i, int j, Listener listener) {}

  /**
   * {@inheritDoc}
   */
  public final String toString()
  {
    return "Busy mode";
  }
}
