package unnamed;

// a class that wraps and dispatches requests to the 'iterator' of
// the layer's dataset. additionally it computes the area and level
// used to browse/select the data in the dataset
public abstract class Layer extends Widget {
	/**
	 * LOCK is static, so dataset loading and iterator preparation are serialized across every
	 * Layer instance, not just this one.
	 */
	protected static final Object LOCK = new Object();

	protected TileDataset dataset = null;
	private ResourceCache datasetFactory = null;
	private boolean enabled2 = true, visible2 = false, selected = false;
	protected Cursor2 iterator;
	private String rootName = null, subName = null, path = null;
	protected String layerName;
	private DelegatingNode filterChain;
	private int maxLevel = -1, levelKey = 0;
	private double scale = 1.0;
	private boolean openFailed = false;
	private final ListenerSprite cache = new ListenerSprite();
	private short[] attributeIndexes = null;

	protected BoundingBoxTransform projection;
	private GeoMap viewport;

	// --------------------=[ Constructor ]=--------------------
	protected Layer(DataStore store, String name, String layer, ResourceCache cache) {
		uncached = false;
		layerName = layer;
		super.label = layer;
		synchronized (LOCK) {
			this.dataset = cache.getOrLoad(store, name, name);
		}
		datasetFactory = cache;
	}

	/**
	 * Constructor for layers that do not open the dataset in the
	 * constructor; the dataset is opened later on demand.
	 */
	protected Layer(String objectId, ResourceCache cache) {
		this.path = objectId;
		uncached = false;
		datasetFactory = cache;
	}

	public final void setMaxLevel(int value) {
		maxLevel = value;
	}

	public final void setScale(double value) {
		scale = value;
	}

	/**
	 * This does nothing once open. After an IllegalArgumentException, openFailed makes every later
	 * call throw DataException instead of retrying; other exceptions leave the flag unset.
	 */
	protected final void openDataset() throws DataException {
		if (dataset != null)
			return;

		if (openFailed) {
			throw new DataException("Dataset not open " + super.label);
		}
		else {
			try {
				DataStore store = datasetFactory.getType(path, "");
				synchronized (LOCK) {
					dataset = datasetFactory.getOrLoad(store, rootName, subName);
				}
			}
			catch (java.lang.IllegalArgumentException iae) {
				openFailed = true;
				throw iae;
			}
		}
	}

	// Methods for transforming point/box from screen to world
	private void toWorldPoint(int x, int y, int[] bounds) {
		bounds[0] = x;
		bounds[1] = y;
		projection.projectPointInverse(bounds, bounds);
	}

	protected final void toScreenPoint(int x1, int y1, int[] bounds) {
		bounds[0] = x1;
		bounds[1] = y1;
		projection.projectPoint(bounds, bounds);
	}

	// --------------------=[ Public Method ]=--------------------
	public final boolean accepts(GeoMap viewport, Listener l) {
		// get a iterator for the view without applying the filter chain
		prepare(false, viewport, l, false, false);

		// if the result is dirty, we should reject the query
		if (!super.dirty)
			return true;

		return false;
	}

	// query the dataset, applying the filter chain
	public void dispatch(boolean borrow, GeoMap viewport, Listener l) {
		prepare(borrow, viewport, l, true, super.uncached);
	}

	private void prepare(boolean borrow,
	                     GeoMap geoMap,
	                     Listener l,
	                     boolean useFilter,
	                     boolean skipCache) {
		synchronized (LOCK) {
			// the layer is only used within its level range
			int vstart = geoMap.computeLevel();
			// limit and selectedIndex are inherited; the layer serves only levels in
			// [selectedIndex, limit). Outside that range it goes inactive with no iterator, so
			// render draws nothing.
			if ((vstart >= limit) || (vstart < selectedIndex)) {
				active = false;
				super.dirty = false;
				iterator = null;
				return;
			}

			// skip rebuilding the iterator if the current one is still
			// valid for this view, selection state and filter usage
			if ((iterator != null)
			    && !dirty
			    && ((borrow == selected) || !visible2)
			    && (geoMap.revision == levelKey)
			    && !((filterChain != null) && (useFilter != (filterChain == iterator)))) {
				return; // it/filterChain remain unchanged
			}

			selected = borrow;
			levelKey = geoMap.revision;
			active = true; // accept the layer

			if (dataset == null) {
				try {
					openDataset();
				}
				catch (DataException e) {
					iterator = null;
					super.dirty = false;
					Logger.logError("Failed to initialize layer " + super.label, e);
					return;
				}
			}

			// keep instance of viewport to transform screen to world for getting properties
			viewport = geoMap;
			// The projection object is reused, and the dataset ratios are passed inverted;
			// toDataCoords multiplies by them.
			projection = geoMap.getViewport(projection, 1 / dataset.getRatio(0), 1 / dataset.getRatio(1));

			int[] bounds2 = {
			        0, 0, 0, 0
			};
			projection.applyOffset(bounds2);
			projection.computeBounds(bounds2);

			// to compute temporary bounds, UL + BR
			// no need to compute UR + LL, this is not a distortion
			// projection so they are not smaller or bigger than UL + BR
			int[] topLeft = new int[] {
			        bounds2[0], bounds2[1]
			};
			int[] bottomRight = new int[] {
			        bounds2[2], bounds2[3]
			};

			double scaleA = geoMap.viewHeight;
			double scaleX = scale;
			if (visible2 && selected)
				scaleX += 0.5;
			// Worked example: viewHeight 480 and scale 1.0 give 480, or 720 when visible and
			// selected. With tileHeight 90 and tolerance 1, jScale is 8. The int cast truncates.
			double thresholdLat = scaleA * scaleX;

			int jScale = (int) (thresholdLat / geoMap.tileHeight / dataset.tolerance);
			int j = TileDataset.log2(jScale);

			// A negative maxLevel means no cap.
			if ((maxLevel >= 0) && (j > maxLevel))
				j = maxLevel;

			try {
				// reject inverted areas and, above the deepest level,
				// areas that are too large for the level
				if (!((topLeft[0] <= bottomRight[0]) && (topLeft[1] <= bottomRight[1]))
				    || ((j < dataset.maxLevel)
				        && ((((bottomRight[0] - topLeft[0]) >> j) > 200000)
				            || (((bottomRight[1] - topLeft[1]) >> j) > 200000)))) {
					throw new DataException("Invalid area!");
				}

				// getIterator gives a cursor which returns the items
				// which belong to the layer specified by 'layerName'
				// within the given area, 'j' being the level
				if (selected) {
					dataset.frozen = true;
				}

				if (skipCache)
					iterator = dataset.getIterator(layerName, topLeft, bottomRight, j);
				else {
					// The listener is set before the cached request so the cache reports to this
					// caller.
					cache.listener = l;
					iterator = dataset.getIteratorInternal(layerName, topLeft, bottomRight, j, cache);
				}

				// This is computed on the raw dataset cursor, before any filter wraps it;
				// accepts() reads it.
				super.dirty = !iterator.isAtOrBefore(j);

				if (useFilter) {
					iterator = applyFilterChain(iterator);
				}
			}
			catch (DataException e) {
				iterator = null;
				super.dirty = false;
				Logger.logError("PrepareIterator", e);
			}
			// frozen is raised only while a selected iterator is built and is cleared after both
			// the success and the DataException path.
			dataset.frozen = false;
		}
	}

	/**
	 * This descends through delegates while they report isEmpty and attaches the cursor where the
	 * walk stops, replacing what was there. The shared chain therefore holds one cursor at a time,
	 * and the head is returned.
	 */
	private Cursor2 applyFilterChain(Cursor2 it) throws DataException {
		if (filterChain == null)
			return it;

		// find last filter
		DelegatingNode last = filterChain;
		while (last.delegate != null) {
			if (last.delegate.isEmpty())
				last = (DelegatingNode) last.delegate;
			else
				break;
		}
		// attach iterator to last filter
		last.delegate = it;
		filterChain.closeDelegate();

		return filterChain;
	}

	// Convert user specified coordinate into dataset coordinates
	public final void toDataCoords(int[] fr, double[] to) {
		double scx = dataset.getRatio(0);
		double scy = dataset.getRatio(1);

		to[0] = fr[0] * scx;
		to[1] = fr[1] * scy;
	}

	public final boolean isReady() {
		return enabled2;
	}

	// ---------------------=[ Layer Config ]=--------------------
	public final void disable() {
		enabled2 = false;
		cache.result = new Boolean(false);
	}

	public final void setFilterChain(DelegatingNode filter) {
		filterChain = filter;
	}

	public final DelegatingNode getFilterChain() {
		return filterChain;
	}

	/**
	 * This walk must match the one in applyFilterChain, or a different node is detached. Clearing
	 * iterator forces the next prepare to rebuild.
	 */
	public final void onClose() {
		// the last filter holds a reference to the iterator,
		// drop it together with our own reference
		synchronized (LOCK) {
			DelegatingNode last = null;
			if (filterChain != null) {
				last = filterChain;
				while (last.delegate != null) {
					if (last.delegate.isEmpty())
						last = (DelegatingNode) last.delegate;
					else
						break;
				}
			}

			if (last != null) last.delegate = null;
			iterator = null;
		}
	}

	// ------------------=[ Rendering methods ]=--------------------
	public final void render(Painter painter) {
		// Nothing to query
		if (iterator == null) {
			return;
		}

		try {
			draw(painter, iterator);
		}
		catch (DataException e) {
			Logger.logError("draw", e);
		}

		// drop the reference to the iterator as soon as possible.
		onClose();
	}

	// nested implementation of the render routine
	public abstract void draw(Painter p, Cursor2 geom) throws DataException;

	public final TileDataset getDataset() throws DataException {
		if (dataset == null) {
			openDataset();
		}
		return dataset;
	}

	public final void setLayerName(String name) {
		layerName = name;
	}

	// fetches all geometries of this layer from the dataset and adds them to the result
	public final void paintOverlay(ObjectList result) {
		if (dataset == null) {
			try {
				openDataset();
			}
			catch (DataException e) {
				Logger.logError("Failed to initialize layer " + super.label, e);
				return;
			}
		}

		int[] localTwT = dataset.getSteps();
		int[] localTwBR = dataset.getMinLevels();
		localTwBR[0] = localTwBR[0] + 1;
		localTwBR[1] = localTwBR[1] + 1;

		// The level comes from the class rank capped by maxLevel. No cache is passed, so no
		// listener is notified.
		int lod = dataset.getClassRank(layerName);
		if ((maxLevel >= 0) && (lod > maxLevel))
			lod = maxLevel;
		try {
			Cursor2 stuff = applyFilterChain(dataset.getIteratorInternal(layerName,
			                                                             localTwT,
			                                                             localTwBR,
			                                                             lod,
			                                                             null));

			for (AbstractRenderer p = stuff.getCurrent(); stuff.moveTo(p); p = stuff.getCurrent()) {
				result.add(p);
			}
		}
		catch (DataException e) {
			Logger.logError("No iterator", e);
		}

		// drop the reference to the iterator as soon as possible.
		onClose();
	}

	//////////////////////////////////////////////////////////////////////////////
	// ----------------------=[ Picking routines ]=-----------------------------//
	//////////////////////////////////////////////////////////////////////////////
	private Object pickSingle(int x, int y, GeoMap geoMap) {
		if (!selectable) return null;
		if (!active) return null;

		int[] bmin = new int[2];
		int[] bmax = new int[2];

		synchronized (LOCK) {
			// synchronized is reentrant, so dispatch takes LOCK again without blocking.
			dispatch(false, geoMap, null);
			if ((iterator == null) || (viewport == null))
				return null;
			// Transform the reference coordinate (ie. selected point) to world
			// reference
			toWorldPoint(x - 10, y - 10, bmin);
			toWorldPoint(x + 10, y + 10, bmax);

			int[] pn = new int[] {
			        (bmin[0] + bmax[0]) / 2, (bmin[1] + bmax[1]) / 2
			};

			int rl = (bmax[0] - bmin[0]) / 2;
			int rh = (bmax[1] - bmin[1]) / 2;
			int r = Math.max(rl, rh);

			// returns only the first geometry within the radius
			PathLimitCondition it = new PathLimitCondition(iterator, pn, r, true, true);
			AbstractRenderer g = it.delegate.getCurrent();
			try {
				if (it.moveTo(g)) {
					return g;
				}
			}
			catch (DataException e) {
				Logger.logError("pickSingle", e);
			}
			finally {
				// drop the reference to the iterator as soon as possible.
				onClose();
			}

			return null;
		}
	}

	// collects every item within the given rectangle around a screen point
	public final void paint(int x,
	                        int y,
	                        int r1,
	                        int r2,
	                        GeoMap geoMap,
	                        ObjectList out) {
		if (!selectable) return;
		if (!active) return;

		// Transform the reference rectangle to world reference, as the
		// items are compared in world coordinates

		int[] bmin = new int[2];
		int[] bmax = new int[2];
		int[] pn = new int[2];
		int[] tmp = new int[2];
		synchronized (LOCK) {
			dispatch(false, geoMap, null);
			if ((iterator == null) || (viewport == null))
				return;

			int w_2 = r1 / 2;
			int h_2 = r2 / 2;

			toWorldPoint(x - w_2, y - h_2, bmin);
			bmax[0] = bmin[0];
			bmax[1] = bmin[1];
			toWorldPoint(x - w_2, y + h_2, tmp);
			bmin[0] = Math.min(bmin[0], tmp[0]);
			bmin[1] = Math.min(bmin[1], tmp[1]);
			bmax[0] = Math.max(bmax[0], tmp[0]);
			bmax[1] = Math.max(bmax[1], tmp[1]);
			toWorldPoint(x + w_2, y - h_2, tmp);
			bmin[0] = Math.min(bmin[0], tmp[0]);
			bmin[1] = Math.min(bmin[1], tmp[1]);
			bmax[0] = Math.max(bmax[0], tmp[0]);
			bmax[1] = Math.max(bmax[1], tmp[1]);
			toWorldPoint(x + w_2, y + h_2, tmp);
			bmin[0] = Math.min(bmin[0], tmp[0]);
			bmin[1] = Math.min(bmin[1], tmp[1]);
			bmax[0] = Math.max(bmax[0], tmp[0]);
			bmax[1] = Math.max(bmax[1], tmp[1]);
			// The centre comes from (x, y) itself, not from the box midpoint.
			toWorldPoint(x, y, pn);

			int rl = (bmax[0] - bmin[0]) / 2;
			int rh = (bmax[1] - bmin[1]) / 2;
			int r = Math.max(rl, rh);

			// returns any number of geometries within the radius
			PathLimitCondition it = new PathLimitCondition(iterator, pn, r);
			AbstractRenderer g = it.delegate.getCurrent();

			try {
				// move Cursor to the root
				it.closeDelegate();

				while (it.moveTo(g)) {
					out.add(g);
					g = ((DelegatingNode) it).delegate.getCurrent();
				}
			}
			catch (DataException e) {
				Logger.logError("pickMultiple", e);
			}
		}

		// drop the reference to the iterator as soon as possible.
		onClose();
	}

	// set dataset name1 and name2
	public void setDatasetNames(String name1, String name2) {
		rootName = name1;
		subName = name2;
	}

	/**
	 * selectable is forced on only for this pick and then restored.
	 */
	protected final String resolveNamed(int index, int x, int y, GeoMap viewport) {
		boolean s = selectable; // store value from parent layer
		selectable = true; // query should be dispatched in pickSingle

		Cursor tmp = (AbstractRenderer) pickSingle(x, y, viewport);

		// reset layer config
		selectable = s;
		if (tmp == null) return null;

		// resolve the attribute indexes once
		if (attributeIndexes == null) {
			attributeIndexes = new short[optionValues.length];
			for (int i = 0; i < attributeIndexes.length; i++) {
				TypeDescriptor type = dataset.getClassByName(layerName);
				try {
					attributeIndexes[i] = type.getComponentIndex(optionValues[i]);
				}
				catch (IllegalArgumentException iae) {
					// Names that cannot be resolved map to 32767.
					attributeIndexes[i] = 32767;
					Logger.logError("getInfoAttribute", iae);
				}
			}
		}
		return tmp.getStringAt(attributeIndexes[index]);
	}

	public final void setVisible(boolean v) {
		visible2 = v;
	}

	public final boolean isVisible() {
		return visible2;
	}

	protected final boolean isSelected() {
		return selected;
	}

	protected final void clearCache() {
		cache.update();
	}
}
