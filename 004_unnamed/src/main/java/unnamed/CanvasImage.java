/*
 * Wraps an optional MIDP Image, created from a stream or at a given size, and hands out a Painter
 * over its Graphics for drawing into it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class CanvasImage
{
	public CanvasImage()
	{
		image = null;
	}
	/**
	 * The first argument becomes the width and the second the height.
	 */
	public static CanvasImage create (int pixels, int options)
	{
		return new CanvasImage(pixels, options);
	}
	public CanvasImage (InputStream is) throws IOException
	{
		this.image = Image.createImage(is);
	}
	private CanvasImage (int width, int height)
	{
		this.image = Image.createImage(width, height);
	}
	public javax.microedition.lcdui.Image image;
	public final Painter getGraphics()
	{
		return new Painter(this.image.getGraphics());
	}
	public final boolean isNull()
	{
		if (this.image == null)
			return true;
		return false;
	}
}
