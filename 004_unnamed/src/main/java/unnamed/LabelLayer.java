/*
 * Draws feature labels in two phases, both guarded by Layer.LOCK. dispatch builds a LabelPlacer2
 * over the current feature iterator, the shared placement cache, the text source, the move table,
 * the spacing and the projection. draw drains that placer item by item and writes each label
 * either upright or rotated along its segment. Every LabelLayer built on the same ResourceCache
 * shares one LabelPlacer, created by the first of them. The layer starts hidden, and draw does
 * nothing unless a dispatch since the last draw produced a placer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text labels for this layer's features. dispatch prepares the placement and draw
 * consumes it once.
 */
public final class LabelLayer extends Layer
{
	private short spacing = 10;
	private TextLabel labelPlacer;
	private MoveTable labelMode;
	private final LabelPlacer labelCache;
	private final int color;
	private final boolean rotated;
	private LabelPlacer2 labelFilter;
	private final FontStyle fontStyle;

	public LabelLayer(
		DataStore data, String elemName, String name,
		ResourceCache cache, String labelAttr,
		int color, FontStyle font, boolean rotated)
	{
		super(data, elemName, name, cache);

		this.rotated = rotated;
		this.fontStyle = (font != null)? font: new FontStyle();
		visible = false;
		this.color = color;

		if(cache.observer == null)
		{
			cache.observer = new LabelPlacer();
		}

		labelCache = cache.observer;
		labelPlacer = new TextLabel(dataset, layerName, labelAttr, fontStyle);
		labelMode = MoveTable.DEFAULT_TABLE;
	}

	public final void dispatch(
		boolean transformChanged, GeoMap map,
		Listener observer)
	{
		// Cleared first so that an inactive layer, a changed transform or a missing iterator
		// leaves nothing for draw to draw.
		labelFilter = null;

		super.dispatch(transformChanged, map, observer);

		if(!active)
		{
			return;
		}

		synchronized(Layer.LOCK)
		{
			try
			{
				if(transformChanged || (iterator == null))
				{
					return;
				}

				labelFilter = new LabelPlacer2(
					iterator, labelCache, labelPlacer,
					labelMode, spacing, projection, rotated);
			}
			catch(DataException e)
			{
				Logger.logError("failed to setup label filter", e);
				// The checked DataException is rethrown as an Error, so a failed setup ends the
				// dispatch instead of being logged and skipped.
				throw new Error(e.getMessage());
			}
		}
	}

	public final void draw(Painter g, Cursor2 tile)
	{
		synchronized(Layer.LOCK)
		{
			if(labelFilter == null)
			{
				return;
			}

			try
			{
				String error = null;

				g.setColor(color);

				if(fontStyle != null)
				{
					g.setFont(fontStyle);
				}

				g.setColor(color);

				while(labelFilter.isReady())
				{
					PrioritizedItem pl =
						(PrioritizedItem)labelFilter.
						createDataSource();
					String lbl = pl.label;

					if(rotated)
					{
						try
						{
							// The label runs from (x2, y2) to (width, height), and sine and cosine
							// are scaled by 256: dx 30 and dy 40 give len 50, sn 204 and cs 153,
							// drawn about the segment's midpoint.
							int dx = pl.width - pl.x2;
							int dy = pl.height - pl.y2;

							int len = FixedMath.roundToInt(
								FixedMath.quickSqrt((long)dx * dx + (long)dy * dy));

							// Zero-length segments are skipped, because len is the divisor below.
							if(len == 0)
							{
								continue;
							}

							int sn = (dy << 8) / len;
							int cs = (dx << 8) / len;

							int xc = (pl.x2 + pl.width) / 2;
							int yc = (pl.y2 + pl.height) / 2;

							g.drawRotatedString(lbl, xc, yc, cs, sn);
						}
						catch(Exception e)
						{
							// Only the last failure is kept, and it is logged once after the loop.
							error = "Failed to draw rotated string " +
								lbl;
						}

						// Rotated labels never fall through to the upright drawing below.
						continue;
					}

					if(!pl.visible)
					{
						// Upright labels use (x2, y2 + y / 2) as their bottom-left anchor, and
						// only items whose visible flag is false are drawn.
						g.drawString(lbl, pl.x2,
							pl.y2 + pl.y / 2, Graphics.BOTTOM | Graphics.LEFT);
					}
				}

				if(error != null)
				{
					Logger.logErrorMessage(error);
				}
			}
			catch(DataException e)
			{
				Logger.logError("Failed to draw labels", e);
			}
		}

		labelFilter = null;
	}

	public final void setSpacing(short spacing)
	{
		this.spacing = spacing;
	}

	public final void setLabelPlacer(TextLabel field)
	{
		// The replacement keeps the previous placer's textId and takes this layer's font.
		field.textId = labelPlacer.textId;
		labelPlacer = field;
		labelPlacer.setFont(fontStyle);
	}

	public final void setLabelMode(MoveTable labelMode)
	{
		this.labelMode = labelMode;
	}
}
