package unnamed;

/**
 * Draws each shape as a filled polygon. The colour comes from colourMap once setStyleKey has been
 * called, and otherwise from colour.
 */
public final class PathLayer extends Layer {
	
	//=== Fields ===================================================================================
	
	// Drawing
	public int colour;
	private NmeaParser colourMap = null;
	
	
	//=== Loading ==================================================================================
	
	public PathLayer(DataStore parentDataStore, String layer, String file, ResourceCache cache, int color) {
		super(parentDataStore, layer, file, cache);
		colour = color;
	}
	
	public PathLayer(String filed, ResourceCache cache) {
		super(filed, cache);
	}
	
	//=== Colours ==================================================================================
	
	/** Binds the given value to this layer's data, creating the colour map on first use. */
	public final void setStyleKey(String value) {
		if(colourMap == null) {
			// The fixed colour becomes the map's default value.
			colourMap = new NmeaParser(new Integer(colour));
		}
		colourMap.bindKey(dataset.getClassByName(layerName), value);
	}
	
	/** Maps a key to a colour; the colour map must have been created by setStyleKey. */
	public final void putColour(int key, int value) {
		colourMap.setSlot(key, new Integer(value));
	}
	
	
	//=== Paint ====================================================================================
	
	public final void draw(Painter g, Cursor2 cursor) throws DataException {
		AbstractRenderer renderer = cursor.getCurrent();
		PointArray buffer = new PointArray();
		IntArrayList context = new IntArrayList();
		
		// Fill each point using polygon fill
		synchronized(Layer.LOCK) {
			while(cursor.moveTo(renderer)) {
				g.setColor(colourMap != null ? ((Integer) colourMap.resolve(renderer)).intValue()
						: colour);
				renderer.drawWithContext(buffer, context);
				
				// Transform coordinates
				if(buffer.size() == 0) continue;
				// drawWithContext fills buffer with the shape's points and puts their count in
				// context.values[0].
				int count = context.values[0];
				PointArray screen;
				(screen = new PointArray()).setDimension(2);
				screen.setSize(count);
				int[] p = new int[2];
				toScreenPoint(buffer.getX(0), buffer.getY(0), p);
				screen.setX(0, p[0]);
				screen.setY(0, p[1]);
				for(int i = 1; i < count; ++i) {
					toScreenPoint(buffer.getX(i), buffer.getY(i), p);
					screen.setX(i, p[0]);
					screen.setY(i, p[1]);
				}
				// Converts the screen polygon into triangles and fills them.
				PolygonTriangulator.fromPoints(screen).fill(g.graphics);
			}
		}
	}
}
