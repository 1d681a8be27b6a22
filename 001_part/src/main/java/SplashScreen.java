/*
 * A full-screen canvas shows the logo centred on black until the '#' key or any pointer press.
 * Either of these drops the logo, requests garbage collection and shows a new file browser.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas
{
	private FileManagerMIDlet midlet = null;	
	private Display display = null;
	private Image logo = null;
	
	public SplashScreen(Display display, FileManagerMIDlet midlet)
	{
		this.display = display;
		this.midlet = midlet;
		try
		{
			// The logo is loaded from the application's resources; if loading fails, the stack
			// trace is printed and logo stays null.
			logo = Image.createImage("/Logo.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		setFullScreenMode(true);
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Centring example: on a 240-pixel-wide screen, a 100-pixel-wide logo starts at x = 120 -
		// 50 = 70, and the same is done vertically.
		g.drawImage(logo, (getWidth()/2) - (logo.getWidth()/2), (getHeight()/2) - logo.getHeight()/2, Graphics.TOP | Graphics.LEFT );
	}
	
	protected final void keyPressed(int key)
	{
		// The '#' key leaves the splash screen
		if (key == Canvas.KEY_POUND)
		{
			logo = null;
			System.gc();
			display.setCurrent(new FileExplorerScreen(display, midlet));
		}
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// Any touch, wherever it lands, leaves the splash screen.
		logo = null;
		System.gc();
		display.setCurrent(new FileExplorerScreen(display, midlet));
	}
}
