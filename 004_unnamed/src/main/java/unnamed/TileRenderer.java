/*
 * Draws a tile image into a Painter centred on a given point, resampled by the ratio of two scales
 * with nearest-neighbour sampling, and fills the parts of an image-sized area it leaves uncovered
 * with a clear colour. Pixels pass through two static scratch buffers, allocated on first use from
 * the first source image's size and reused afterwards; the Painter's colour is restored at the
 * end.
 */
package unnamed;

final class TileRenderer
{
	private static int[] scratchSlot1 = null;
	private static int[] scratchSlot2 = null;
	static void drawScaled (
		CanvasImage src,
		Painter dst,
		int dstX, int dstY,
		int reducedScale, int reducedScaleOrig, int clearColor)
	{
		int oldColor;
		int[] auxPixels;
		int width;
		int height;
		oldColor = dst.graphics.getColor();
		if (TileRenderer.scratchSlot1 == null)
			TileRenderer.scratchSlot1 = new int[src.image.getWidth() * src.image.getHeight()];
		auxPixels = TileRenderer.scratchSlot1;
		src.image.getRGB(
			auxPixels,
			0,
			src.image.getWidth(),
			0,
			0,
			src.image.getWidth(),
			src.image.getHeight());
		dst.setColor(clearColor);
		width = src.image.getWidth();
		// The halving loop below stops once neither scale exceeds 10000 or either reaches 2: 40000
		// and 20000 become 20000 and 10000, then 10000 and 5000, keeping their ratio.
		height = src.image.getHeight();
		// halve both scales together until they are small enough
		for (;
			(reducedScale > 10000 || reducedScaleOrig > 10000) &&
			reducedScaleOrig > 2 && reducedScale > 2;
			reducedScale /= 2, reducedScaleOrig /= 2)
		{}
		if (TileRenderer.scratchSlot2 == null)
			TileRenderer.scratchSlot2 = new int[auxPixels.length];
		// With reducedScaleOrig 0, nothing is drawn or cleared.
		if (reducedScaleOrig != 0)
		{
			// Equal scales copy the image unscaled to the destination origin, ignoring dstX and
			// dstY.
			if (reducedScale == reducedScaleOrig)
				dst.drawRGB(
					auxPixels,
					0,
					width,
					0,
					0,
					width,
					height);
			else
				if (reducedScale > reducedScaleOrig)
				{
					// shrink the image into the middle of the buffer
					int scaledWidth;
					int scaledHeight;
					// Example: width 200, reducedScale 4, reducedScaleOrig 2 give scaledWidth 100
					// and offsetX 50, and destination column x samples source column 2x.
					scaledWidth =
						reducedScaleOrig * width /
						reducedScale;
					scaledHeight =
						reducedScaleOrig * height /
						reducedScale;
					if (scaledWidth > 0 &&
						scaledHeight > 0)
					{
						int offsetX;
						int offsetY;
						offsetX = (width - scaledWidth) / 2;
						offsetY = (height - scaledHeight) / 2;
						for (int y = 0; y < scaledHeight; y++)
						{
							int dstRow;
							int srcRow;
							dstRow = (y + offsetY) * width + offsetX;
							srcRow = reducedScale * y / reducedScaleOrig * width;
							for (int x = 0; x < scaledWidth; x++)
								TileRenderer.scratchSlot2[dstRow + x] =
									auxPixels[srcRow + reducedScale * x / reducedScaleOrig];
						}
						// Placed so the block's centre lands on (dstX, dstY).
						dst.drawRGB(
							TileRenderer.scratchSlot2,
							offsetY * width + offsetX,
							width,
							offsetX + dstX - width / 2,
							offsetY + dstY - height / 2,
							scaledWidth,
							scaledHeight);
						// Four strips cover the area left of, above, right of and below the drawn
						// block, within the source image's width and height.
						int left;
						int right;
						int top;
						int bottom;
						right = (left = offsetX + dstX - width / 2) + scaledWidth;
						bottom = (top = offsetY + dstY - height / 2) + scaledHeight;
						// clear the area around the drawn image
						dst.fillRect(0, 0, left, height);
						dst.fillRect(left, 0, right - left, top);
						dst.fillRect(right, 0, width - right, height);
						dst.fillRect(left, bottom, right - left, height - bottom);
					}
				}
				else
				{
					// enlarge the middle part of the image to the full buffer
					int offsetX;
					int offsetY;
					// Example: width 200, reducedScale 1, reducedScaleOrig 2 give offsetX 50, so
					// source columns 50 to 149 are stretched over all 200 columns.
					offsetX = (width - reducedScale * width / reducedScaleOrig) / 2;
					offsetY = (height - reducedScale * height / reducedScaleOrig) / 2;
					for (int y = 0; y < height; y++)
					{
						int dstRow;
						int srcRow;
						dstRow = y * width;
						srcRow = (offsetY + reducedScale * y / reducedScaleOrig) * width;
						for (int x = 0; x < width; x++)
							TileRenderer.scratchSlot2[dstRow + x] =
								auxPixels[srcRow + reducedScale * x / reducedScaleOrig + offsetX];
					}
					dst.drawRGB(
						TileRenderer.scratchSlot2,
						0,
						width,
						dstX - width / 2,
						dstY - height / 2,
						width,
						height);
					int left;
					int visibleWidth;
					left = 0;
					visibleWidth = width;
					// When dstX is below half the width, the image's right edge falls inside the
					// area, so the strip right of it is filled and visibleWidth shrinks to the
					// covered span; the opposite case fills the left strip.
					if (dstX < visibleWidth / 2)
					{
						dst.fillRect(
							dstX + visibleWidth / 2,
							0,
							visibleWidth / 2 - dstX,
							height);
						visibleWidth = dstX + visibleWidth / 2;
					}
					else
						if (dstX > visibleWidth / 2)
						{
							dst.fillRect(
								0,
								0,
								dstX - visibleWidth / 2,
								height);
							left = dstX - visibleWidth / 2;
							visibleWidth -= left;
						}
					// Vertical gaps are filled only across the horizontal span not already
					// cleared.
					if (dstY < height / 2)
						dst.fillRect(
							left,
							dstY + height / 2,
							visibleWidth,
							height / 2 - dstY);
					else
						if (dstY > height / 2)
							dst.fillRect(
								left,
								0,
								visibleWidth,
								dstY - height / 2);
				}
		}
		dst.setColor(oldColor);
	}

	/**
	 * Draws the image unscaled at (col, row) and clears the gaps as the enlarging branch does,
	 * treating the image as spanning col and row plus or minus half its size. Example: width 240
	 * and col 100 fill columns 220 to 239 and leave 220 visible columns.
	 */
	static void drawBackdrop (
		CanvasImage src,
		Painter dst,
		int col, int row,
		int clearColor)
	{
		dst.drawImage(
			src, col, row, 3);
		int oldColor;
		oldColor = dst.graphics.getColor();
		dst.setColor(clearColor);
		int left;
		int visibleWidth;
		left = 0;
		visibleWidth = src.image.getWidth();
		boolean leftGap;
		boolean rightGap;
		leftGap = col < src.image.getWidth() / 2;
		rightGap = col > src.image.getWidth() / 2;
		if (leftGap)
		{
			dst.fillRect(
				col + src.image.getWidth() / 2,
				0,
				src.image.getWidth() / 2 - col,
				src.image.getHeight());
			visibleWidth =
				col + src.image.getWidth() / 2;
		}
		else
			if (rightGap)
			{
				dst.fillRect(
					0,
					0,
					col - src.image.getWidth() / 2,
					src.image.getHeight());
				left =
					col - src.image.getWidth() / 2;
				visibleWidth -= left;
			}
		boolean topGap;
		boolean bottomGap;
		topGap = row < src.image.getHeight() / 2;
		bottomGap = row > src.image.getHeight() / 2;
		if (topGap)
			dst.fillRect(
				left,
				row + src.image.getHeight() / 2,
				visibleWidth,
				src.image.getHeight() / 2 - row);
		else
			if (bottomGap)
				dst.fillRect(
					left,
					0,
					visibleWidth,
					row - src.image.getHeight() / 2);
		dst.setColor(oldColor);
	}
}
