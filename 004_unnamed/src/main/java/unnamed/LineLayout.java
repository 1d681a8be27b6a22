/*
 * Flows Elements into lines no wider than maxWidth and positions them horizontally. All items sit
 * in one flat array, and lineEnds holds the cumulative item count at the end of each line; the
 * last line is the open one being filled. append places each element after the one before it and
 * opens a new line when the state changes or the element does not fit, carrying over any part that
 * locate splits off. closeLine measures and aligns the finished line through layoutLine. While
 * breakStart is set, append only stores items, and justifyLines later arranges those lines as
 * columns separated by Element.EMPTY.
 */
package unnamed;

public final class LineLayout 
{
	private Element[] items;

	private int[] lineEnds;

	int[] lineHeights;
	
	int cachedSize;

	private int itemCount;

	public int lineCount;

	int maxWidth;

	/**
	 * This is -1 for normal flow; otherwise it is the first line of a block that justifyLines lays
	 * out as columns.
	 */
	int breakStart;

	private StyleStack measurer;

	Listener listener;

	public LineLayout(int width, StyleStack measurer)
	{
		itemCount = 0;
		lineCount = 1;
		breakStart = -1;

		this.maxWidth = width;
		items = new Element[20];
		lineEnds = new int[10];
		lineHeights = new int[10];
		this.measurer = measurer;
		cachedSize = 0;
		listener = null;
	}

	public final int getLineLength(int i)
	{
		if(i == 0)
		{
			return lineEnds[0];
		}

		return lineEnds[i] - lineEnds[i - 1];
	}

	public final Element getItem(int line, int i)
	{
		if(line == 0)
		{
			return items[i];
		}

		return items[lineEnds[line - 1] + i];
	}

	public final void append(Element newItem)
	{
		while(true)
		{
			Element splitItem = null;
			int llen;
			int cx;

			if(breakStart < 0)
			{
				// cx is the room left on the open line: with maxWidth 100 and a last item at 60 of
				// width 25, cx is 15.
				if((llen = getLineLength(lineCount - 1)) == 0)
				{
					cx = maxWidth;
				}
				else
				{
					Element item =
						getItem(lineCount - 1, llen - 1);

					int lestx = item.getIndex() + item.getWidth();
					cx = maxWidth - lestx;
				}

				if(getLineLength(lineCount - 1) > 0)
				{
					// A change of state, which selects the alignment, always starts a new line.
					if(items[itemCount - 1].getState() != newItem.getState())
					{
						closeLine();
						cx = maxWidth;
					}
				}

				//fill current line if new element does not fit
				if(newItem.getWidth() > cx)
				{
					// locate gets the free room and whether the line is empty; a non-null result
					// is the part that goes to the next line.
					splitItem = newItem.locate(cx, measurer, cx == maxWidth);

					// If nothing could be split off on a partly filled line, the whole element
					// moves to a fresh line and is split again only if it is wider than a full
					// line.
					if(splitItem == null && cx < maxWidth)
					{
						closeLine();

						if(newItem.getWidth() > maxWidth)
						{
							splitItem =	newItem.locate(maxWidth, measurer, true);
						}
					}
				}

				if(getLineLength(lineCount - 1) == 0)
				{
					newItem.setIndex(0);
				}
				else 
				{
					Element item = items[itemCount - 1];
					int lestx = item.getIndex() + item.getWidth();

					newItem.setIndex(lestx);
				}
			}

			if(itemCount == items.length)
			{
				// The array grows by half plus one, so 20 slots become 31.
				Element[] tmp = new Element[(items.length * 3 / 2) + 1];
				System.arraycopy(items, 0, tmp, 0, items.length);
				items = tmp;
			}

			items[itemCount++] = newItem;
			lineEnds[lineCount - 1]++;

			// The remainder goes through the loop again, starting on the line just opened.
			if(splitItem != null)
			{
				closeLine();

				newItem = splitItem;
			}
			else
			{
				return;
			}
		}
	}

	final void measureLine(int line, int[] result)
	{
		int count = getLineLength(line);
		int maxHeight = 0;
		int maxMargin = 0;
		int maxWidth = 0;
		int i = 0;

		while(i < count)
		{
			Element e;
			maxHeight = Math.max((e = getItem(line, i++)).getHeight(),
				maxHeight);
			maxMargin = Math.max(e.getMargin(), maxMargin);
			maxWidth += e.getWidth();
		}

		// The results are the height (10 when no item has height), the largest margin and the
		// summed width.
		result[0] = (maxHeight != 0)? maxHeight: 10;
		result[1] = maxMargin;
		result[2] = maxWidth;
	}

	public final void closeLine()
	{
		int[] measure = new int[3];

		measureLine(lineCount - 1, measure);

		lineHeights[lineCount - 1] = Math.max(lineHeights[lineCount - 1],
			measure[0]);

		final int end;

		// Lines inside a column block are not aligned here, because justifyLines does that.
		if(breakStart == -1 && (end = getLineLength(lineCount - 1)) > 0)
		{
			layoutLine(lineCount - 1, end - 1, measure[2], 0, maxWidth,
				measure[0], measure[1]);
		}

		if(lineCount == lineEnds.length)
		{
			int[] tmp = new int[(lineEnds.length * 3 / 2) + 1];
			System.arraycopy(lineEnds, 0, tmp, 0, lineEnds.length);
			lineEnds = tmp;

			tmp = new int[lineEnds.length];
			System.arraycopy(lineHeights, 0, tmp, 0, lineHeights.length);
			lineHeights = tmp;
		}

		// The new open line starts empty, ending where the previous line ends.
		lineEnds[lineCount] = lineEnds[lineCount - 1];
		lineHeights[lineCount] = 0;
		lineCount++;

		notifySizeChanged();
	}

	final int layoutLine(
		int line, int cur, int width, int minSpace, int maxSpace,
			int height, int margin)
	{
		int curState = getItem(line, cur).getState();

		// This is the free space in the slot; for left alignment the last item's right edge lands
		// at minSpace plus width, so the line starts at minSpace. With a slot from 0 to 100 and
		// width 60, xpos is 60 for left, 80 for center and 100 for right.
		int xpos = Math.max(maxSpace - minSpace - width, 0);

		if(curState == 0)
		{
			//left alignment
			xpos = maxSpace - xpos;
		}
		else if(curState == 1)
		{
			//center alignment
			xpos = maxSpace - xpos / 2;
		}
		else
		{
			//right alignment
			xpos = maxSpace;
		}

		// items are placed from the last one backwards
		for(int i = cur; i >= 0; i--)
		{
			Element e;

			// An EMPTY marker stops the walk and the index before it is returned; the result is -1
			// once item 0 has been placed.
			if((e = getItem(line, i)) == Element.EMPTY)
			{
				return i - 1;
			}

			int ex = Math.max(xpos - e.getWidth(), minSpace);

			if(ex < 0)
			{
				ex = 0;
			}

			e.setIndex(ex);
			// The width passed on is clipped to what fits between the new x and the previous one.
			e.onEvent(Math.min(xpos - ex, e.getWidth()), height, margin);

			xpos = ex;
		}		

		return -1;
	}

	final void justifyLines(int style)
	{
		IntArrayList tabList = new IntArrayList();

		final int endLine =lineCount - 1;

		// Needs breakStart of 0 or more, and covers the lines from breakStart up to the one before
		// the open line.
		final int[] heights = new int[endLine -breakStart];

		for(int l =breakStart; l < endLine; l++)
		{
			int cw = 0;

			int tabCount = 0;
			int lineHeight = 10;
			int lineMargin = 0;

			int ie = getLineLength(l);

			for(int j = 0; j < ie; j++)
			{
				Element e;

				if((e = getItem(l, j)) == Element.EMPTY)
				{
					// A column's width is the widest content before the same EMPTY marker on any
					// line of the block.
					if(tabList.size < tabCount + 1)
					{
						tabList.add(cw);
					}
					else
					{
						int curMaxWidth = Math.max(tabList.values[tabCount], cw);
						tabList.values[tabCount] = curMaxWidth;
					}

					tabCount++;
					cw = 0;
				}
				else
				{
					lineHeight = Math.max(e.getHeight(), lineHeight);
					lineMargin = Math.max(e.getMargin(), lineMargin);

					cw += e.getWidth();
				}
			}

			lineHeights[l] = Math.max(lineHeights[l], lineHeight);
			heights[l -breakStart] = lineMargin;
		}

		int curWidth = 0;
		for(int j = 0; j < tabList.size; j++)
		{
			curWidth += tabList.values[j];
		}

		int tabWidth = 3;
		// Columns are separated by 3 pixels. If they don't fit, the gaps are dropped and the block
		// starts at 0; otherwise style 1 centers the block and other non-zero styles push it
		// right.
		int space = maxWidth - (tabList.size - 1) * tabWidth;

		int xpos = 0;
		int spacing = 0;
		if(curWidth > space)
		{
			spacing = 0;
		}
		else
		{
			if(style != 0)
			{
				int remains = space - curWidth;
				xpos = (style == 1)? remains / 2: remains;
			}

			spacing = tabWidth;
		}

		for(int l =breakStart; l < endLine; l++)
		{
			int state = 1;

			int tabIndex = 0;

			int curPos = xpos;
			int cw = 0;

			int ie = getLineLength(l);
			for(int j = 0; j < ie; j++)
			{
				Element e;

				if((e = getItem(l, j)) == Element.EMPTY)
				{
					int nextPos = curPos + tabList.values[tabIndex];

					// Only columns that contain items are laid out, each in the slot from curPos
					// to curPos plus the column's width.
					if(state == 0)
					{
						// The last column of a line is cut back to maxWidth when it would
						// overflow.
						if(j + 1 == ie && nextPos > maxWidth && curPos < maxWidth)
						{
							nextPos = maxWidth;
						}

						layoutLine(l, j - 1, cw, curPos, nextPos,
							lineHeights[l], heights[l -breakStart]);
					}

					cw = 0;
					curPos = nextPos + spacing;

					state = 1;
					tabIndex++;
				}
				else
				{
					state = 0;
					cw += e.getWidth();
				}
			}
		}

		// Ends the column block, so later appends flow normally again.
		breakStart = -1;
		notifySizeChanged();
	}

	final void notifySizeChanged()
	{
		cachedSize = -1;

		if(listener != null)
		{
			listener.event(DataLoader2.DEFAULT_EVENT, "size changed event",
				null, null);
		}
	}

	public final Field findById(String id)
	{
		for(int i = 0; i < itemCount; i++)
		{
			if(items[i] instanceof Field)
			{
				Field f = (Field)items[i];

				if(f.getName().equals(id))
				{
					return (Field)items[i];
				}
			}
		}

		// The checked exception escapes undeclared through sneakyThrow; this throw only satisfies
		// the compiler, since sneakyThrow never returns.
		throw LineLayout.<RuntimeException>sneakyThrow(
			new Exception("No element found with id " + id));
	}

	/** The line holding item, or -1. */
	final int findItemLine(Element item)
	{
		for(int i = 0; i < lineCount; i++)
		{
			for(int j = 0, n = getLineLength(i); j < n; j++)
			{
				if(getItem(i, j) == item) return i;
			}
		}
		return -1;
	}

	final PropSet collectValues()
	{
		PropSet valueList = new PropSet();

		for(int i = 0; i < itemCount; i++)
		{
			if(items[i] instanceof Field)
			{
				Field f = (Field)items[i];
				// Each Field's name maps to its style, in item order.
				valueList.append(f.getName(), f.getStyle());
			}
		}

		return valueList;
	}

	private LineLayout()
	{
	}
	
	public static double approxAtan2(double y, double x)
    {
        final double abs_y = Math.abs(y)+1e-10;      // kludge to prevent 0/0 condition
        final double crit = 3 * Math.PI / 4;
        // The angle is linear in r, which lies in [-1, 1]: x = y = 1 gives r near 0 and an angle
        // of pi/4, and y = 0 with x = 1 gives about 0. The result takes the sign of y and stays
        // within -pi to pi.
        final double offset = x >= 0 ? Math.PI / 4 : crit;
        final double r = x >= 0 ? (x - abs_y) / (x + abs_y) : (x + abs_y) / (abs_y - x);
        final double angle = offset - r * (Math.PI / 4);
        return y < 0 ? -angle : angle;
    }

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the checked throwable passes through callers
		// that never declare it.
		throw (T)thrown;
	}
}
