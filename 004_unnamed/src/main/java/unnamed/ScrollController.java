package unnamed;

/**
 * Keeps the vertical offsets of a view scrolled over a Page. view.zIndex is the viewport height.
 */
public final class ScrollController {
	CanvasElement view;
	Page document;
	
	int scrollOffset;
	int anchorOffset;
	private int viewOffset;
	
	//=== Construction =============================================================================
	public ScrollController(CanvasElement v, Page d) {
		view = v;
		setDocument(d);
	}
	
	public final void setDocument(Page d) {
		viewOffset = anchorOffset = scrollOffset = 0;
		document = d;
	}
	
	//=== Control ==================================================================================
	
	final void scrollToCursor(final boolean forwards) {
		if(document == null) return;
		
		final int viewHeight = view.zIndex;
		int[] selected;
		if(forwards) {
			selected = document.findNextTile(anchorOffset, viewOffset, viewHeight);
		} else {
			Page p = document;
			// Sums the row sizes above the cursor row to get its top. It then walks rows upward,
			// and tiles right to left, starting before the cursor, until a tile accepts selection.
			// A row starting above anchorOffset with no selectable tile ends the search with an
			// empty range at that row's top.
			boolean wrapped = false;
			searching: while(true) {
				int top = 0;
				for(int i = 0, n = p.cursorRow; i < n; ++i) {
					top += p.layout.lineHeights[i];
				}
				
				int tileTop = top;
				
				for(int i = p.cursorRow, n = -1; i > n; --i) {
					int max = p.layout.getLineLength(i);
					int j = (i == p.cursorRow ? p.cursorCol : max) - 1;
					for(int m = -1; j > m; --j) {
						if(p.selectTile(i, j)) {
							selected = new int[] {
									tileTop,
									tileTop + p.layout.lineHeights[i]
							};
							break searching;
						}
					}
					if(tileTop < anchorOffset) {
						selected = new int[] {
								tileTop,
								tileTop
						};
						break searching;
					}
					if(i > 0) tileTop -= p.layout.lineHeights[i - 1];
				}
				
				// Wrap around to the end and search again
				if(p.circular && !wrapped) {
					wrapped = true;
					// In a circular page the search restarts from the last row, one column past
					// its end.
					p.cursorRow = p.layout.lineCount - 1;
					p.cursorCol = p.layout.getLineLength(p.cursorRow);
					continue;
				}
				// In a non-circular page, or after one full circular pass finds nothing, the
				// selection is cleared and [0,0] scrolls to the top.
				p.cursorRow = 0;
				p.cursorCol = -1;
				if(p.currentTile != null) p.currentTile.setSelected(false);
				p.currentTile = null;
				selected = new int[] {
						0,
						0
				};
				break;
			}
		}
		if(anchorOffset <= selected[0] && (anchorOffset + viewHeight) >= selected[1]) {
			// Already visible
		} else {
			// Leaves a quarter-height margin. With viewHeight 200 and a forward selection ending
			// at 500, viewOffset is 500 + 50 - 200 = 350.
			final int threshold = (viewHeight / 4);
			viewOffset = Math.max((forwards ? selected[1] + threshold - viewHeight : selected[0]
					- threshold), 0);
		}
		// Limit to bottom of document
		scrollOffset = Math.max(Math.min(Math.max(viewOffset, 0), document.countTiles()
				- viewHeight), 0);
	}
	
	/**
	 * Moves the view by delta pixels at once (dragging), kept within the document.
	 */
	final void scroll(int delta) {
		if(document == null) return;
		viewOffset = Math.max(Math.min(scrollOffset + delta, document.countTiles() - view.zIndex), 0);
		anchorOffset = scrollOffset = viewOffset;
	}
	
	private ScrollController() {
	}
	
	
	/**
	 * Returns the "handler" child's payload only when it is a ClickableField, and null otherwise.
	 */
	public final static ClickableField findHandler(DataObject node) throws CodedException {
		final DataObject handler = node.lookup("handler", null, null);
		if(handler != null) {
			if(handler.getPayload() != null) {
				if(handler.getPayload() instanceof ClickableField)
					return (ClickableField) (handler.getPayload());
			}
		}
		return null;
	}
	
	/**
	 * A null attrs leaves url unchanged. The same builder is returned either way.
	 */
	public final static UrlBuilder applyAttributes(final PropSet attrs, UrlBuilder url) {
		if(attrs != null) {
			for(int i = 0, n = attrs.size; i < n; ++i) {
				url.addParam(attrs.keys[i], attrs.values[i].toText());
			}
		}
		return url;
	}
	
}
