package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// class for a graph window, controls the coordinates
// and the pixel-to-coordinate translations
public class Viewport
{
	/**
	 * The bounds are static, so every Viewport shares one coordinate window, and each constructor,
	 * pan or zoom changes it for all instances.
	 */
	public static double xMin, xMax; // x-coordinate bounds
	public static double yMin, yMax; // y-coordinate bounds

	/**
	 * These are the divisors in pixelToX and pixelToY, so both must be nonzero before converting.
	 */
	private int width, height; // dimensions of this window in pixels
	
	private Image image; // cache of this screen image

	// the fraction of the current screen's width and height used when shifting
	public static double panFraction = 0.1;
	// the ratio to expand or contract the range
	public static double zoomRatio = 1.2;

	// creates a new viewport based on the given graph's settings and screen's dimensions
	// graph the graph object this definition is for
	// screenWidth the width of the screen in pixels
	// screenHeight the height of the screen in pixels
	public Viewport(GraphSettings graph, int screenWidth, int screenHeight)
	{
		// Writes the shared static bounds, replacing any that an earlier Viewport had set.
		this.xMin = graph.xMin;
		this.xMax = graph.xMax;
		this.yMin = graph.yMin;
		this.yMax = graph.yMax;
		this.width = screenWidth;
		this.height = screenHeight;
	}

	// Returns the width of this Viewport's x-coordinate range
	public static double xRange()
	{
		return xMax - xMin;
	}
	// Returns the height of this Viewport's y-coordinate range
	public static double yRange()
	{
		return yMax - yMin;
	}

	// Returns the graph pixel row that is the x-axis (i.e. corresponds to a y-coordinate of 0)
	// This pixel row will only be on screen if yMin < 0 < yMax
	public final int xAxisRow()
	{
		// Example: yMin -10, yMax 10 and height 200 give 10/20*200 = 100, the middle row.
		return (int)( yMax / (yMax - yMin) * height );
	}

	// Returns the graph pixel column that is the y-axis (i.e. corresponds to an x-coordinate of 0)
	// This pixel column will only be on screen if xMin < 0 < xMax
	public final int yAxisColumn()
	{
		// Example: xMin -10, xMax 10 and width 200 give 10/20*200 = 100.
		return ( int )( -xMin/(xMax - xMin) * width );
	}
	
	// Returns the equivalent row on-screen of the given y-coordinate
	// y the y-coordinate to translate
	// Returns the pixel row corresponding to the given y-coordinate, or -1000 if the given y is infinite
	public final int yToPixel( double y )
	{
		// NaN and both infinities fail isFinite and map to -1000, above the screen. -1000 and
		// 1000+height both fall outside 0..height-1, so isInside rejects them.
		if ( y > yMax+1000 || !MathUtils.isFinite(y) ) return -1000; // if the y is very far away, return a large negative integer
		// A y far below the window maps under the bottom edge instead.
		if ( y < yMin-1000 ) return 1000 + height;
		// Example: y 5 in -10..10 with height 200 gives (10-5)/20*200 = 50.
		return (int)( (yMax - y) / (yMax - yMin) * height); // otherwise do the scaling
		// The pixel row 0 is the top of the screen, so normal Cartesian coordinates
		// need to be flipped too
	}

	// Returns the equivalent column on-screen of the given x-coordinate
	// x the x-coordinate to translate
	// Returns the pixel column corresponding to the given x-coordinate, or -1000 if the given x is infinite
	public final int xToPixel( double x )
	{
		// This is checked before isFinite, so positive infinity maps to 1000+width, while NaN and
		// negative infinity map to -1000.
		if ( x > xMax+1000 ) return 1000 + width; // if the x is very large, return a large integer
		if ( x < xMin-1000 || !MathUtils.isFinite(x) ) return -1000; // if the supplied x is infinite, return a negative one
		// Example: x -5 in -10..10 with width 200 gives 5/20*200 = 50.
		return (int)( (x - xMin) / (xMax - xMin) * width); // otherwise do the scaling
	}

	// Converts the specified screen pixel column into the x-coordinate with the inverse procedure
	//	as xToPixel()
	public final double pixelToX( int pixelColumn )
	{
		// Example: column 50 with width 200 in -10..10 gives 50*20/200-10 = -5, undoing xToPixel.
		return pixelColumn * (xMax - xMin)/width + xMin;
	}
	
	// Returns this Viewport's specified screen pixel row expressed as a y-coordinate
	//	an inverse of yToPixel()
	public final double pixelToY( int pixelRow )
	{
		// Row 0 maps to yMax and row height to yMin. Row 50 of 200 in -10..10 gives 150*20/200-10
		// = 5.
		return ( height - pixelRow ) * (yMax - yMin)/height + yMin;
	}

	
	// Returns the natural number of decimal places for labels
	public static int xLabelOffset( int minOffSet )
	{
		// The result is never below 0, and a larger intLog10 of the range gives fewer places.
		return Math.max( 0, -MathUtils.intLog10(xMax - xMin) + minOffSet );
	}
	
	// Returns the natural number of decimal places for labels
	public static int yLabelOffset( int minOffSet )
	{
		return Math.max( 0, -MathUtils.intLog10(yMax - yMin) + minOffSet );
	}

	public final String xMinLabel( int minOffset )
	{
		// Rounds to xLabelOffset(2) places before trimming.
		return MathUtils.toTrimmedString( MathUtils.roundToDecimals(xMin, xLabelOffset(2)) );
	}
	
	public final String xMaxLabel( int minOffSet )
	{
		return MathUtils.toTrimmedString( MathUtils.roundToDecimals(xMax, xLabelOffset(2)) );
	}
	
	public final String yMinLabel( int minOffSet )
	{
		return MathUtils.toTrimmedString( MathUtils.roundToDecimals(yMin, yLabelOffset(2)) );
	}
	
	public final String yMaxLabel( int minOffSet )
	{
		return MathUtils.toTrimmedString( MathUtils.roundToDecimals(yMax, yLabelOffset(2)) );
	}

	
	// Returns true if the given pixel is on-screen for this Viewport, otherwise returns false
	// pixelCol the screen column of the pixel to check
	// pixelRow the screen row of the pixel to check
	public final boolean isInside( int pixelCol, int pixelRow )
	{
		// The ranges are half-open: columns 0..width-1 and rows 0..height-1 count as inside.
		if ( pixelCol < 0 || pixelCol >= width ) return false;
		else if ( pixelRow < 0 || pixelRow >= height ) return false;
		return true;
	}

	// Returns true if the given coordinate is within this Viewport's coordinate range
	public final boolean isVisible( double x, double y )
	{
		// Coordinates more than 1000 units outside the window, or not finite, get sentinel pixels,
		// which this rejects.
		return isInside( xToPixel(x), yToPixel(y) );
	}

	// Resets this Viewport's screen dimensions
	public final void setSize( int screenWidth, int screenHeight )
	{
		width = screenWidth;
		height = screenHeight;
		// Every change to size or bounds ends with scheduleRepaint so that a repaint is requested.
		scheduleRepaint();
	}

	// pans the view to the right, shifting it by a fraction determined by panAmount
	public final void panRight()
	{
		/* add the change to each of the bounds */
		double panAmount = panFraction * xRange();
		// Both bounds shift equally, so the range is kept. panFraction 0.1 on a range of 20 moves
		// the view by 2.
		xMin += panAmount;
		xMax += panAmount;
		scheduleRepaint();
	}

	// pans the view to the left, shifting it by a fraction determined by panAmount
	public final void panLeft()
	{
		/* add the change to each of the bounds */
		double panAmount = panFraction * xRange();
		xMin -= panAmount;
		xMax -= panAmount;
		scheduleRepaint();
	}

	// pans the view up, shifting it by a fraction determined by panAmount
	public final void panUp()
	{
		/* add the change to each of the bounds */
		double panAmount = panFraction * yRange();
		yMin += panAmount;
		yMax += panAmount;
		scheduleRepaint();
	}

	// pans the view down, shifting it by a fraction determined by panAmount
	public final void panDown()
	{
		/* add the change to each of the bounds */
		double panAmount = panFraction * yRange();
		yMin -= panAmount;
		yMax -= panAmount;
		scheduleRepaint();
	}

	// drags the viewport by the specified pixel amounts
	public final void dragBy( int pixelX0, int pixelY0, int pixelX1, int pixelY1 )
	{
		// add the change to each of the bounds
		double deltaXCoord = pixelToX( pixelX0 ) - pixelToX( pixelX1 );
		// Moving content from pixel 0 to pixel 1 moves the bounds the opposite way. Dragging 20
		// columns right at width 200 over a range of 20 shifts both x bounds by -2.
		xMin += deltaXCoord;
		xMax += deltaXCoord;
		// Row numbers grow downward, so dragging down gives a positive delta and raises both y
		// bounds.
		double deltaYCoord = pixelToY( pixelY0 ) - pixelToY( pixelY1 );
		yMin += deltaYCoord;
		yMax += deltaYCoord;
		scheduleRepaint();
	}

	// zooms into the x-axis only
	public final void zoomInX()
	{
		// the center of the current range
		double center = xMin + xRange()/2;
		// the shrunken range
		double newRange = xRange() / zoomRatio;
		// set the new bounds by subtracting and adding half the range to the center
		xMin = center - newRange/2;
		// The center stays fixed. zoomRatio 1.2 turns a range of 20 into about 16.67.
		xMax = center + newRange/2;
		scheduleRepaint();
	}

	// zooms out of the x-axis only
	public final void zoomOutX()
	{
		// the center of the current range
		double center = xMin + xRange()/2;
		// the expanded range
		double newRange = xRange() * zoomRatio;
		// set the new bounds by subtracting and adding half the range
		xMin = center - newRange/2;
		// A range of 20 becomes 24 around the same center.
		xMax = center + newRange/2;
		scheduleRepaint();
	}

	// zooms out of the y-axis only
	public final void zoomOutY()
	{
		// the center of the current range
		double center = yMin + yRange()/2;
		// the expanded range
		double newRange = yRange() * zoomRatio;
		// set new bounds
		yMin = center - newRange/2;
		yMax = center + newRange/2;
		scheduleRepaint();
	}

	// zooms into the y-axis only
	public final void zoomInY()
	{
		// the center of the current range
		double center = yMin + yRange()/2;
		// the shrunken range
		double newRange = yRange() / zoomRatio;
		// new y bounds
		yMin = center - newRange/2;
		yMax = center + newRange/2;			
		scheduleRepaint();
	}

	// resets this viewport to the original range
	public final void resetView()
	{
		// Resets to a fixed -10..10 on both axes, whatever GraphSettings the constructor read.
		xMin = -10;
		xMax = 10;
		yMin = -10;
		yMax = 10;
		scheduleRepaint();
	}
	
	/**
	 * records that the graph needs to be repainted, called by all zoom and pan functions to immediately schedule a repaint
	 * may be overridden by extending classes for custom repainting rules
	 */
	protected void scheduleRepaint()
	{
		// This is called after each pan, zoom, drag, reset and setSize.
		graph.GraphCanvas.setState( 30 );
	}

	// sets the image to use in this Viewport's cache
	public final void setImage( Image image )
	{
		this.image = image;
	}

	// paints the graph based on this viewport's settings
	public final void paint( Graphics gc )
	{
		// Only the cached image is drawn, so nothing appears until setImage supplies one.
		if ( image != null ) gc.drawImage( image, 0, 0, Graphics.TOP | Graphics.LEFT );
	}

	// returns the width of this Viewport
	public final int getWidth()
	{
		return width;
	}

	// returns the height of this Viewport
	public final int getHeight()
	{
		return height;
	}

	// resets the height of this Viewport
	public final void setHeight( int height )
	{
		this.height = height;
	}

}
