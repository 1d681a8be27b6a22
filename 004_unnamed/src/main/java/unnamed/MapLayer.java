package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class MapLayer extends DataObject implements Listener
{
	/**
	 * Shared instance with no owner. Calls that reach the owner or the map screen cannot be used
	 * on it.
	 */
	public static final MapLayer ROOT = new MapLayer(null, true, null);
	
	protected final Environment owner;
	
	final private MapLoader mapView;

	final private ObjectList items = new ObjectList();
	final private ObjectList labels = new ObjectList();
	/**
	 * Parallel to items. A 1 records that the sublayer was requested visible. The widget is only
	 * enabled while this layer is also active or shown.
	 */
	final private IntArrayList visibility = new IntArrayList();

	private final ObjectList picked = new ObjectList();
	private final ObjectList pickedLayers = new ObjectList();
	private final String layerName;
	
	private final boolean removable;
	private Listener listener;
	
	private boolean shown = false;
	private boolean active = false;

	private int selectedIndex = -1;
	/**
	 * Holds map.revision from the last pick. Resetting it to 0 forces the next refreshPicks to
	 * re-pick whenever the revision is non-zero.
	 */
	private int lastExtentKey = 0;
	private double[] selectedPoint = new double[2]; // world coordinates
	private String currentName = null;
	private Page layerPage;
	private boolean crosshairOn = false;
	private boolean followOn = false;

	private boolean loadPending = false;
    private double minX = 0;
    private double minY = 0;
    private double maxX = 0;
    private double maxY = 0;
	private double scaleX;
	private double scaleY;
	private String title;
	private String description;
	private String favName = "";
	private String favText = "";
	private double favX;
	private double favY;
	private boolean invalidated = false; // set by "invalidate", cleared when the page is reloaded
	private int adCounter = 0;
	
	public MapLayer(Environment owner, boolean removable, String layerName) {
		this.owner = owner;
		this.removable = removable;

		this.mapView = owner != null ? owner.mapScreen : null;
		this.layerName = layerName;
	}
	
	public final void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void onShow() {		
	}
	
	public final void addLayer(Widget item) {
		addLayerWithLabel(item, null);
	}
	
	/**
	 * Get the layer name.
	 */
	public final String getLayerName()
	{
		return layerName;
	}
	
	public final void addLayerWithLabel(Widget item, String label) {
		items.add(item);
		labels.add(label);
		visibility.add(item.enabled ? 1 : 0);
		// The requested state is stored above; the widget is enabled only if it was enabled and
		// this layer is active or shown.
		item.setEnabled(item.enabled && (active || shown));
	}
	
	/**
	 * Determine the sublayer. Either the default layer or an explicit name
	 * can be used.
	 * 
	 * @param params request parameters
	 * @param defaultLayer layer to be used if no explicit sublayer name is given
	 * @return the layer
	 * @throws CodedException if the sublayer cannot be resolved
	 */
	private Layer resolveSublayer(DataObject params, Layer defaultLayer) 
			throws CodedException
	{
		String name;
		// With no "sublayer" entry, the default is used if one is given; otherwise this fails with
		// code 1.
		if((name = params.getString("sublayer", (String)null)) == null && defaultLayer != null) {
			// fall back to the default layer
			return defaultLayer;
		}
		else if(name == null) {
			throw new CodedException("no sublayer given", 1);
		}

		// locate the layer
		Layer layer = null;
		for(int i = 0; i < items.size && layer == null; ++i) {
			Widget item = (Widget)items.items[i];
			if(item instanceof Layer && name.equals(item.label)) {
				layer = (Layer) item;
			}
		}
		if(layer == null) {
			String message = "no such sublayer: " + name;
			throw new CodedException(message, 1);
		}
		return layer;
	}

	/**
	 * Include or exclude a marker category in the layer's filter.
	 * 
	 * @param layer layer to filter
	 * @param included true to include the category
	 * @param categoryName category name, or its number for numeric categories
	 */
	private void setCategoryFilter(Layer layer, boolean included, String categoryName) throws DataException {
		TypeDescriptor markerType = layer.getDataset().getClassByName("Marker");
		short field = markerType.getComponentIndex("category");
		TypeDescriptor categoryType = markerType.getComponentType(field);
		if(layer.getFilterChain() == null) {
			layer.setFilterChain(new CategoryFilter(field));
		}
		short category = -1;
		// Only for kind 2 is the category name parsed as a number; for any other kind it must
		// equal one of the type's labels. An unknown label leaves category at -1.
		if(categoryType.getSignatureCode() != 2) {
			// look up the category by its label
			int count = categoryType.stringPool.size;
			for(short i = 0; i < count; i++) {
				if(categoryType.getStringValue(i).equals(categoryName)) {
					category = i;
					break;
				}
			}
		}
		else {
			category = Short.parseShort(categoryName);
		}
		// Only category indices 0 to 31 are applied. Anything else, including an unknown label, is
		// only logged.
		if(category >= 0 && category < 32) {
			((CategoryFilter)layer.getFilterChain()).setIncluded(category, included);
		}
		else {
			Logger.logErrorMessage("Failed to set value to include filter: " + categoryName);
		}
	}

	/**
	 * Handle a layer command or property lookup by name.
	 */
	public DataObject lookup(String name, DataObject arg, DataObject p)
			throws CodedException 
	{
		try {
			// Names are compared by reference, so callers must pass interned strings such as
			// literals. An equal string built at run time matches none of these branches and falls
			// through to super.lookup.
			if(name == "set") {
				// set parameters for dataset filtering
				Layer layer = resolveSublayer(arg, null);

				// set sublayer visibility
				DataObject v = arg.lookup("visible", null, null);
				if(v != null) {
					boolean isVisible = v.toBoolean();
					// resolveSublayer without a default only returns members of items, so index is
					// valid here.
					int index = this.items.indexOf(layer);
					visibility.values[index] = isVisible ? 1 : 0;
					layer.setEnabled(isVisible);
					layer.visible = isVisible;
					owner.mapScreen.getMapView().requestRepaint(true);
				}
				// set selectability
				v = arg.lookup("selectable", null, null);
				if(v != null) {
					layer.selectable = v.toBoolean();
				}
				
				// set category filter
				String categoryName = arg.getString("category", (String)null);
				if(categoryName != null) {
					// default to enabling the filter if non is given
					v = arg.getEntry("included", DataObject.getInstance());
					boolean included = v != null ? v.toBoolean() : true;
					setCategoryFilter(layer, included, categoryName);

					// make sure any changed get a chance to take effect
					lastExtentKey = 0;
				}
				
				return this;
			}
			else if(name == "load") {
				// resolve the sublayer to load
				Layer layer = resolveSublayer(arg, (Layer)this.items.items[0]);

				ReportLogger.report("dynamic search", "layer", getLayerPage().title);
				
				// load data dynamically
				DataObject lookupArg = arg.lookup("arg", DataObject.getInstance(), new PropSet());
				int disableSorting = arg.getInt("disableDistanceSorting", 0);
				Listener handler = ScrollController.findHandler(arg);
				loadDynamic(layer, lookupArg, handler, getLayerPage().title, disableSorting == 1);
				// While set, countNear re-picks before counting.
				loadPending = true;
				return this;
			}
			else if(name == "showCurrentObject") {
				// show currently selected object
				this.owner.geCoordSeq = System.currentTimeMillis();
				
				double[] selected = getSelectedPoint();
				if(selected == null) 
					return this;
				
				// The name and both coordinates are copied out first. refreshPicks clears
				// currentName, and each selectNext overwrites the selectedPoint array that
				// getSelectedPoint returns, so keeping only that array would always "match".
				String selectedName = currentName;
				double x0 = selected[0];
				double y0 = selected[1]; 
				GeoMap control = this.owner.mapScreen.getMapView().controller.map;

				// put map at selected point
				control.setCenterX(selected[0]);
				control.setCenterY(selected[1]);
				control.setZoom(control.minZoom);

				// recompute selected index
				refreshPicks(true, true, false);
				// Steps through the picks at most once around the ring, stopping at the first one
				// with the same name and coordinates. If none matches, the selection stays
				// wherever the last step left it.
				for(int i = 0; i < this.picked.size; ++i) {
					// show the object
					selectNext();

					// check if the previously selected object is shown again
					double[] current = getSelectedPoint();
					if(current != null 
							&& current[0] == x0 && current[1] == y0  
							&& selectedName.equals(currentName)) 
					{
						break;
					}
				}
				
				Gui.getInstance().show("map mode");
				return this;
			}
			else if(name == "viewExtent") {
				// set the view extent for the map
				if(this.items.size == 0) {
					return this;
				}
				
				// zoom to the first layer used
				Layer layer = (Layer)this.items.items[0];
				TileDataset dataset = layer.getDataset();
				
				// get minimum view corners in pixels
				int[] viewMin = dataset.getSteps();
				
				// get maximum view corners in pixels
				int[] viewMax = dataset.getMinLevels();

				// get the map used
				GeoMap map = this.owner.mapScreen.getMapView().controller.map;
				
				// convert pixels to world coordinates
				double[] min = new double[2];
				double[] max = new double[2];
				layer.toDataCoords(viewMin, min);
				layer.toDataCoords(viewMax, max);
				
				// set a suitable zoom level and center point
				zoomTo(map, min[0], min[1], max[0], max[1]);
				return this;
			}
			else if(name == "currentName") {
				String text = this.currentName == null ? "" : this.currentName;
				return new StringValue(text);
			}
			else if(name == "currentX") {
				double[] point = getSelectedPoint();
				if(point != null) {
					return new RoundedNumber(point[0]);
				}
				else {
					return new StringValue("");
				}
			}
			else if(name == "currentY") {
				double[] point = getSelectedPoint();
				if(point != null) {
					return new RoundedNumber(point[1]);
				}
				else {
					return new StringValue("");
				}
			}
			else if(name == "remove") {
				// remove the MapLayer from the map
				if(removable) {
					if(listener != null) {
						Object nullArg = null;
						listener.event("remove layer event", this, nullArg, null);
					}
					this.removeFromMap();
				}
				else {
					Gui.getInstance().showMessage(0, 40, null, 0);
				}
				return this;
			}
			else if(name == "viewSelection") {
				// show currently selected layer selection in map view
				boolean includeSupplemental = 
						arg != null && arg != DataObject.getInstance() && arg.toBoolean();
				// Supplemental objects are included only when arg is given, is not the shared
				// default instance, and is true.
				refreshPicks(true, true, includeSupplemental);
				
				// set proper map view
				if(this.picked.size > 0) {
					// zoom to the bounds of the picked objects
					GeoMap map = this.owner.mapScreen.getMapView().controller.map;
					zoomTo(map, minX, this.minY, this.maxX, maxY);
					// Recorded after zoomTo, so a later refreshPicks with a valid selection treats
					// this zoomed view as already picked.
					lastExtentKey = map.revision;
				}
				return this;
			}
			else if(name == "alwaysVisible") {
				String value = active ? "true" : "false";
				return new StringValue(value);
			}
			else if(name == "favName") {
				return new StringValue(this.favName);
			}
			else if(name == "favX") {
				return new RoundedNumber(this.favX);
			}
			else if(name == "favY") {
				return new RoundedNumber(this.favY);
			}
			else if(name == "favText") {
				return new StringValue(this.favText);
			}
			else if(name == "invalidate") {
				// Only a value of 1 sets the flag. Any other value leaves it unchanged, because
				// updatePage is what clears it.
				boolean invalidate = (arg.toInt() == 1);
				markInvalidated(invalidate);
				return this;
			}
			else if(name == "invalidated") {
				return new IntValue(this.invalidated ? 1 : 0);
			}
			else if(name == "reloadInvalidated") {
				return this;
			}
		}
		catch(Exception ex) {
			// Every failure here, including a CodedException from resolveSublayer or a
			// NumberFormatException from a category number, is rethrown as code 1 with the message
			// prefixed "layer.<name> failed: ".
			throw new CodedException("layer." + name + " failed: " + ex.getMessage(), 1);
		}
			
		// Reached only when none of the names above matched.
		try {			
			if(name == "doc") {
				return getLayerPage().getView();
			}
			else if(name == "crosshair") {
				return new IntValue(crosshairOn ? 1 : 0);
			}
			else if(name == "follow") {
				return new IntValue(followOn ? 1 : 0);
			}
			return super.lookup(name, arg, p);
		}
		catch(Exception ex) {
			throw new CodedException("layer." + name + " failed: " + ex.getMessage(), 1);
		}
	}
	
	/**
	 * Mark the layer invalidation flag
	 */
	public final void markInvalidated(boolean invalidated) {
		if(invalidated) {
			// flag the layer page for reloading
			this.invalidated = true;
		}
	}
	
	final void removeFromMap() {
		// ROOT is built with removable set to true and a null owner, so this identity check is
		// what keeps it from reaching the owner lookups below.
		if(!removable || this == ROOT) {
			return;
		}
		// remove the Layer object from the Map
		for(int i = 0; i < items.size; ++i) {
			// For every item, the map is marked dirty and the widget is dropped from the map's
			// layer list. Only Layer items also release their dataset. The items list itself is
			// left intact; clearAll empties it.
			Widget item = (Widget)items.items[i];

			{
				GeoMap control = this.owner.mapScreen.getMapView().controller.map;
				
				// invalidate the map and all tiles loaded
				control.setDirty(true);
				
				// remove from layers list
				control.layers.removeElement(item);
			}
			{
				if(item instanceof Layer) {
					// release tiles and tile loader
					try {
						Layer layer = (Layer)item;
						// The dataset is released before it leaves the cache. A DataException is
						// logged and the remaining items are still processed.
						layer.getDataset().release(true);

						// remove from memory cache
						ResourceCache registry = this.owner.registry;
						TileDataset dataset = layer.getDataset();
						// Cache items and keys are parallel lists, so both are removed at the same
						// index.
						for(int j = 0; j < registry.items.size; ++j) {
							if(registry.items.items[j] == dataset) {
								registry.items.removeAt(j);
								registry.keys.removeAt(j);
							}
						}
					}
					catch(DataException ex) {
						Logger.logError("removeFromMap", ex);
					}
				}
			}
		}
	}
	
	/**
	 * Utility method to zoom to a geographical area 
	 * 
	 * @param map current map used
	 * @param x0 west
	 * @param y0 south
	 * @param x1 east
	 * @param y1 north
	 */
	private void zoomTo(GeoMap map,
			double x0, double y0, double x1, double y1) 
	{
		this.owner.geCoordSeq = System.currentTimeMillis();
		// compute center point of extent
		double x = (x0 + x1) / 2;
		double y = (y0 + y1) / 2;
		map.setCenterX(x);
		map.setCenterY(y);

		// show about 1.5 times the selected area
		double w = ((x1 - x0) * 15) / 10;
		// Both extents grow by 15/10; an area 4 units wide asks for a view 6 units wide.
		double h = ((y1 - y0) * 15) / 10;
		map.setViewHeight(h);
		// The view width never shrinks here. Zooming to a small area keeps the wider current view.
		double minWidth = Math.max(map.viewWidth, w);
		
		// mark the map dirty only if the width changes
		if(!(map.viewWidth == minWidth))
			map.setDirty(true);

		map.viewWidth = minWidth;
		if(map.tileWidth == 0) // no tile size known: use a square view
		{
			map.viewHeight = map.viewWidth;
		}
		else {
			// update the perspective first if it is enabled
			if(map.perspective) 
				map.updatePerspective();
		
			// The perspective is updated first because perspectiveScale enters this ratio. With
			// 256 by 256 tiles and scale 1, the height equals the width. This overwrites the
			// height set above.
			map.viewHeight = (map.viewWidth * (map.tileHeight)) 
					/ (double)map.tileWidth / map.perspectiveScale;
		}

		map.updateTiles();
		
		// update current zoom level according to size
		int viewZoom = map.computeLevel();
		// The computed level is clamped to the map's minZoom..maxZoom range.
		viewZoom = Math.max(viewZoom, map.minZoom);
		viewZoom = Math.min(viewZoom, map.maxZoom);
		map.setZoom(viewZoom);

		// show the map 
		Gui.getInstance().show("map mode");
	}
	
	/**
	 * Find the label used for a layer. This can be used to obtain a URL for the layer
	 * 
	 * @param layer layer to search for
	 * @return label or null if the layer was not found
	 */
	private String labelFor(Layer layer) {
		for(int i = 0; i < this.items.size; ++i) {
			if(this.items.items[i] == layer) {
				return (String)this.labels.items[i];
			}
		}
		
		// not found
		return null;
	}
	
	/**
	 * Utility method to append an element to a Vector. This method 
	 * does not append elements where the value is null.
	 */
	private static void addPair(Vector names, Vector values,	String name, String value) 
	{
		// Skipping null values keeps names and values the same length, so an unknown layer label
		// or a missing session id is simply not sent.
		if(value == null) {
			return;
		}
		names.addElement(name); 
		values.addElement(value);
	}
	
	private void loadDynamic(Layer layer, DataObject arg, Listener handler, String layerName, boolean disableSorting) 
			throws DataException
	{
		// clear away picked objects
		picked.clear();
		// Picks are cleared before the dense-flag check, so a call that throws still drops the
		// current selection.
		selectedIndex = -1;
		
		TileDataset dataset = layer.getDataset();
		
		PropSet request = (PropSet) arg;

		Vector names = new Vector();
		Vector values = new Vector();

		MapComponent view = this.owner.mapScreen.getMapView();

		// write out the visible map area
		double[] min = new double[2];
		double[] max = new double[2];
		view.controller.map.getCorners(min, max);
		addPair(names, values, "_xmin", Double.toString(min[0]));
		addPair(names, values, "_ymin", Double.toString(min[1]));
		addPair(names, values, "_xmax", Double.toString(max[0]));
		addPair(names, values, "_ymax", Double.toString(max[1]));

		// write selected parameters
		addPair(names, values, "_src_url", labelFor(layer));
		addPair(names, values, "_client_version", this.owner.settings.getString("midletVersion", ""));
		addPair(names, values, "_uuid", this.owner.settings.getString("uuid", "0"));
		addPair(names, values, "_layer_name", layerName);
		addPair(names, values, "_disable_distance_sorting", disableSorting ? "1" : "0");
		addPair(names, values, "_sid", this.owner.session.sessionId);
		
		// write external request parameters to Vector
		for(int i = 0; i < request.size; ++i) {
			// send all but 'handler'
			if(!request.keys[i].equals("handler")) {
				// The "handler" entry is held back; it is passed to the loader as the listener
				// instead of being sent as a parameter.
				addPair(names, values, request.keys[i], request.values[i].toText());
			}
		}

		// copy keys and values
		String[] keys = new String[names.size()];
		String[] vals = new String[values.size()];
		names.copyInto(keys);
		values.copyInto(vals);
		
		// Parameters are already built at this point; only datasets with the dense flag can be
		// loaded dynamically. The DataException is wrapped by lookup.
		if(!dataset.hasDenseFlag()) {
			throw new DataException("Loading dynamic data only possible "  
					+ "for remote datasets made for dynamic data, " + dataset.name);
		}
		
		// remove the first child cluster of the root
		Cluster sub;
		// The root's first child is detached so the requested tiles take its place. This layer is
		// passed as the listener, so loaded data arrives in event() as GEODATA_EVENT.
		if((sub = dataset.root.children[0]) != null) {
			dataset.root.removeChild(sub);
		}
		
		// start loading tiles
		dataset.loader.requestTiles(dataset, keys, vals, handler, this);
	}
	
	@Override
	public void setEntry(String key, DataObject value) {
		// Keys are compared by reference, as in lookup. A null value for "visible" is ignored.
		if((key == "visible")) {
			// make all objects vibile or invisible
			if(value != null) {
				boolean v = value.toBoolean();
				setAllVisible(v);
				
				// refresh GUI
				owner.mapScreen.getMapView().requestRepaint(true);
			}
		}
		else if((key == "alwaysVisible")) {
			// supplemental layer that is always shown
			boolean flag = value.toBoolean();
			setActive(flag);
		}
		else if((key == "favName")) {
			this.favName = value.toText();
		}
		else if((key == "favText")) {
			this.favText = value.toText();
		}
		else if((key == "favX")) {
			this.favX = value.toDouble();
		}
		else if((key == "favY")) {
			this.favY = value.toDouble();
		}
		else if((key == "crosshair")) {
			this.crosshairOn = value.toBoolean();
			this.owner.mapScreen.getMapView().controller.map.setDirty(true);
		}
		else if((key == "follow")) {
			this.followOn = value.toBoolean(); 
		}
		else {
			super.setEntry(key, value);
		}
	}

	/**
	 * Make all objects visible or invisible. Objects stay hidden
	 * unless the layer is shown or always visible.
	 */
	public final void setAllVisible(boolean isVisible) {
		for(int i = 0; i < items.size; ++i) {
			Widget item = (Widget)items.items[i];
			visibility.values[i] = isVisible ? 1 : 0;
			// Stores the requested state for every item, but enables an item only while this layer
			// is active or shown.
			item.setEnabled(isVisible && (this.active || this.shown));
		}
	}
	
	private void applyVisibility() {
		for(int i = 0; i < items.size; ++i) {
			Widget item = (Widget)items.items[i];
			boolean visibility2regarding = this.visibility.values[i] == 1; 
			item.setEnabled(visibility2regarding && (this.active || this.shown));
		}
	}

	public final void setShown(boolean shown) {
		this.shown = shown;
		// Showing or hiding a layer drops its selection, so the next navigation re-picks.
		this.selectedIndex = -1;
		this.picked.clear();
		applyVisibility();
	}
	
	public final void setActive(boolean active) {
		// update visibility flags
		this.active = active;
		applyVisibility();
	}

	/**
	 * Pick the selectable objects of an item into the picked list.
	 * @return number of objects added
	 */
	private int pickInto(Widget item, GeoMap map, boolean includeSupplemental) {
		try {
			int size = picked.size;
			// In this mode, paintOverlay appends straight into picked, so objects that are not
			// selectable also stay there. Only selectable ones mark their layer.
			if(includeSupplemental) {
				// get complete list of selectable items
				item.paintOverlay(picked);
				
				// mark the layers containing the picks
				for(int j = size; j < picked.size; ++j) {
					Object widget = picked.items[j];
					if(pickObject(item, map, widget)) {
						pickedLayers.add(item);
					}
				}
			}
			else {
				// normal operation for plain map; use item overlays
				int x = map.tileWidth/2;
				// The item is painted into a single tile-sized area centred at half a tile,
				// collecting the objects it contains.
				int y = map.tileHeight/2;
				int controlWidth = map.tileWidth;
				int controlHeight = map.tileHeight;
				
				ObjectList inspected = new ObjectList();
				item.paint(
						x, y, controlWidth, 
						controlHeight, map, inspected);
				if(inspected.size == 0) {
					return 0;
				}
				// convert the object to a selectable type
				for(int j = 0; j < inspected.size; j++) {
					// add every selectable object to the picked list
					Object widget = inspected.items[j];
					if(pickObject(item, map, widget)) {
						picked.add(widget);
						pickedLayers.add(item);
					}
				}
			}
			// This is the number of entries appended to picked by this call.
			return picked.size - size;
		}
		catch(Exception ex) {
			// fatal error is thrown forward to the caller
			String layerName = getLayerPage().title;
			// The original exception is not kept; only its message is, together with the page
			// title.
			throw new RuntimeException("Failed to pick objects in " + layerName + " (" + ex.getMessage() + ")");
		}
	}
	
	/**
	 * Pick selected objects from the map. This method fills in the picked objects collection and 
	 * finds objects for the current center point of the map (if scrolling is disabled)
	 * @param moveForward if true, set the focus to the first found object. otherwise, set the last one
	 * @param updateSelection if true, update the selected index and show a status message
	 */
	private void refreshPicks(boolean moveForward, boolean updateSelection, boolean includeSupplemental) {
		// re-pick items only if the extent is not covered by selected objects
		// or if points haven't been picked yet
		boolean scrollOn = followOn && picked.size > 0;
		if(scrollOn) {
			// this is a scrolling map view; don't find objects
			return;
		}
		
		// (1) collect selected map features -----------------------
		//
		final GeoMap map = this.owner.mapScreen.getMapView().controller.map;

		// The name is cleared even when the early return below skips re-picking. Until
		// selectObject runs again, getSelectedPoint returns null.
		this.currentName = null;

		// compare the previous map extent to the selected map extent
		if(selectedIndex >= 0 && lastExtentKey == map.revision) {
			// the map did not change since the last selection
			return;
		}
			
		// update extent key
		lastExtentKey = map.revision;
		picked.clear();
		// Integer.MIN_VALUE marks empty bounds. The first extendBounds call replaces all four
		// values instead of comparing against them.
		minX = minY = maxX = maxY = Integer.MIN_VALUE;

		// use an inspection overlay to get the objects
		for(int i = 0; i < items.size; ++i) {
			// Only items that are selectable, enabled and report isReady() as false are picked.
			Widget item = (Widget)items.items[i];

			// this the selectable field on layer
			if(item.selectable && !item.isReady() && item.enabled) {
				// add all objects found to the overlay
				// note: this view might contain objects from multiple layers
				int found = pickInto(item, map, includeSupplemental);
				// scaleX and scaleY are shared by all picks. After the loop they hold the ratios
				// of the last item that yielded objects, and findNearest and selectObject use them
				// for every pick.
				if(found > 0) {
					try {
						// compute the (unprojected) point coordinates to match the given point
						if(item instanceof Layer) {
							Layer layer = (Layer)item;
							TileDataset dataset = layer.getDataset();
							scaleX = dataset.getRatio(0);
							scaleY = dataset.getRatio(1);
						}
						else if(item instanceof HitTestLayer) {
							// use the current map transform
							scaleX = map.scale;
							scaleY = map.scale;
						}
						// Dividing the world centre by the scale gives the item's pixel units. For
						// example, centerX 1000 with scale 2 gives px 500. The whole picked list,
						// including earlier items' picks, is reordered each time.
						if(!includeSupplemental) {
							// choose the closest of the results
							int px = (int)(map.centerX / scaleX);
							int py = (int)(map.centerY / scaleY);

							// sort the selected objects by closeness to center point
							orderObjectsBy(px, py);
						}
					}
					catch(DataException ex) {
						Logger.logError("failed to set transform", ex);
					}
					
					// move the cursor only on succesful requests
					if(updateSelection) {
						// moveForward selects the first pick; otherwise the last pick is selected,
						// which getNotFound relies on.
						selectedIndex = moveForward ? 0 : this.picked.size-1;
					}
				}
				// Called after every picked item, whether or not it yielded objects.
				item.onClose();
			}
		}
		
		// show a message to user regarding scrolling status
		if(updateSelection) {
			if(this.picked.size > 0) {
				int count = this.picked.size;
				String prefix = Messages.getMessage(10).trim();
				String postfix = Messages.getMessage(11).trim();
				String status = prefix + " " + count + " " + postfix;
				String suffix = Messages.getMessage(9);
				mapStatus().showInfo(status, suffix);
			}
			else {
                GeoMap control = this.owner.mapScreen.getMapView().controller.map;
                // Finds the smallest limit among the items. The extra warning appears only when
                // the map's current level is above it.
                int minZoom = Integer.MAX_VALUE;
                for (int i = 0; i < items.size; ++i) {
                    Widget item = (Widget) items.items[i];
                    if (item.limit < minZoom) {
                        minZoom = item.limit;
                    }
                }
                String warn = control.computeLevel() > minZoom
                        ? Messages.getMessage(30)
                        : null;
                mapStatus().showInfo(Messages.getMessage(12), warn);
			}
		}
		
		// update statistics
		if(this.picked.size > 0) {
			// Counts refreshes that produced picks, not the objects picked.
			this.owner.session.searchCount++;
		}		
	}

	/**
	 * Convert the object to a selectable type and extend the selection bounds. 
	 * 
	 * @return true if the object was selectable
	 */
	private boolean pickObject(Widget item, GeoMap map, Object obj) {
		if(obj instanceof AbstractRenderer) 
		{
			AbstractRenderer poi = (AbstractRenderer)obj;
			// get the marker position
			int[] p = new int[2];
			poi.processPixels(p);
			// find bounding box 
			this.extendBounds(item, map, p, p);
			return true;
		}
		else if(obj instanceof TextOverlay) 
		{
			TextOverlay text = (TextOverlay)obj;
			// get the text bounds
			int[] p0 = new int[2];
			int[] p1 = new int[2];
			text.transform(p0, p1, map);
			extendBounds(item, map, p0, p1);
			return true;
		}
		else {
			// not selectable
			return false;
		}
	}

	/**
	 * Extend the bounding box of the selected area.
	 * 
	 * @param item layer the pixel coordinates belong to
	 * @param view map used for the scale
	 * @param min minimum corner in pixels
	 * @param max maximum corner in pixels
	 */
	private void extendBounds(Widget item, GeoMap view,
			int[] min, int[] max) 
	{
		// compute bounding box of displayed objects
		double[] x0 = new double[2];
		double[] x1 = new double[2];

		if(item instanceof Layer) {
			Layer layer = (Layer)item;
			layer.toDataCoords(min, x0);
			layer.toDataCoords(max, x1);
		}
		else if(item instanceof HitTestLayer) {
			x0[0] = min[0] * view.scale;
			x0[1] = min[1] * view.scale;
			x1[0] = max[0] * view.scale;
			x1[1] = max[1] * view.scale;
		}
		
		// Widgets that are neither Layer nor HitTestLayer contribute the corner (0, 0).
		if(minX == Integer.MIN_VALUE) {
			minX = x0[0];
			minY = x0[1];
			maxX = x1[0];
			maxY = x1[1];
		}
		else {
			if(x0[0] < minX) minX = x0[0];
			if(x0[1] < minY) minY = x0[1];
			if(x1[0] > maxX) maxX = x1[0];
			if(x1[1] > maxY) maxY = x1[1];
			
		}
	}

	/** 
	 * Count the picked objects that are 'close enough' to a screen point.
	 * 
	 * @param px pixel x-coordinate
	 * @param py pixel y-coordinate
	 */
	public final int countNear(int px, int py) {
		if(loadPending) {
			refreshPicks(true, false, false);
		}
		return findNearest(px, py)[0];
	}
	
	/**
	 * Select any object near the point pressed. 
	 * @param selectionCenterX center point selected by user
	 * @param selectionCenterY center point selected by user
	 * @return true if the selected index changed
	 */
	public final boolean selectNear(int selectionCenterX, int selectionCenterY) {
		// findNearest() picks only the single *closest* object
		int[] h = findNearest(selectionCenterX, selectionCenterY); 
		// No pick within the radius leaves the selection unchanged.
		if(h[0] == 0) {
			return false;
		}
		else {
			// move focus to the new index
			int newSelectedIndex = h[1];
			// The object is selected again even when the index is unchanged; the result only
			// reports whether the index moved.
			boolean indexChanged = newSelectedIndex != selectedIndex;
			selectIndex(newSelectedIndex);
			return indexChanged;
		}
	}
	
	/**
	 * Returns {number of picks within the radius, index of the closest or -1}. The limit 1800 is a
	 * squared distance, about 42 screen pixels. Screen positions are recomputed on each call, so
	 * they follow the current view.
	 */
	private int[] findNearest(int px, int py) {
		// squared distance limit in screen pixels
		int w = 1800;
		int cand = -1; // candidate object index on successful match
		int found = 0;
		int candDelta = Integer.MAX_VALUE;
		
		// compute distance between the points
		for(int i = 0; i < this.picked.size; ++i) {
			Object obj = this.picked.items[i];

			// compute screen position of objects on the fly
			GeoMap view = this.mapView.getMapView().controller.map;
			int[] p = new int[2];
			int delta = -1;

			if(obj instanceof AbstractRenderer) {
				AbstractRenderer poi = (AbstractRenderer)obj;
				// get the marker position
				poi.processPixels(p);
				// convert to pixel coordinates
				double[] x = new double[2];
				// Pick pixels times the stored scale gives world coordinates, which the view
				// converts to screen pixels.
				x[0] = p[0] * scaleX;
				x[1] = p[1] * scaleY;
				view.toPixel(x[0], x[1], p);
					
				// compute distance
				delta = 
					(p[0] - px) * (p[0] - px) + (p[1] - py) * (p[1] - py); 
			}
			else if(obj instanceof TextOverlay) {
				TextOverlay text = (TextOverlay)obj;
				// compute middle point of text
				int[] p0 = new int[2];
				int[] p1 = new int[2];
				text.transform(p0, p1, view);
				double[] x = new double[2];
				// The midpoint is an integer division before scaling: corners 3 and 4 give 3, not
				// 3.5.
				x[0] = (p0[0] + p1[0]) / 2 * scaleX;
				x[1] = (p0[1] + p1[1]) / 2 * scaleY;
				view.toPixel(x[0], x[1], p);
					
				// compute distance
				delta = 
					(p[0] - px) * (p[0] - px) + (p[1] - py) * (p[1] - py); 
			}

			if(delta <= w) {
				// found candidate
				++found;
				// With "<=", the later of two equally close picks wins.
				if(delta <= candDelta) {
					// select the one with smallest offset
					candDelta = delta;
					cand = i;
				}
			}
		}
		
		return new int[] {found, cand};
	}
	
	/**
	 * Show next point.
	 */
	public boolean selectNext() {
		refreshPicks(true, true, false);
		if(this.selectedIndex < 0 || this.picked.size == 0) {
			return false;
		}
		// Wraps around; with 3 picks, index 2 moves to 0.
		return selectIndex((this.selectedIndex + 1) % this.picked.size);
	}

	/**
	 * Show previous point.
	 * @return true if an object was selected
	 */
	public boolean getNotFound() {
		refreshPicks(false, true, false);
		if(this.selectedIndex < 0 || this.picked.size == 0) {
			return false;
		}
		// Adding size keeps the operand non-negative, because Java's % keeps the sign; with 3
		// picks, index 0 moves to 2.
		return selectIndex((this.selectedIndex + this.picked.size - 1) % this.picked.size);
	}

	private boolean selectIndex(int newSelectedIndex) {
		this.selectedIndex = newSelectedIndex;
		// The caller must pass an index within picked.
		return selectObject(this.picked.items[this.selectedIndex]);
	}
	
	/**
	 * Reselect the selected index, if there is one.
	 */
	public boolean reselect() {
		refreshPicks(true, true, false);
		if(this.selectedIndex < 0 || this.picked.size == 0) {
			return false;
		}
		return selectObject(this.picked.items[this.selectedIndex]);
	}
	
	/**
	 * Select an entry.
	 * @param obj
	 * @return true if obj was selectable
	 */
	private boolean selectObject(Object obj) {
		if(obj instanceof AbstractRenderer) 
		{
			// set the currently selected POI
			AbstractRenderer item = (AbstractRenderer)obj;
			int[] p = new int[2];

			// The stored point is in world coordinates: pick pixels times the scale of the last
			// picked item.
			currentName = item.seek("name").getString(); 
			
			item.processPixels(p);
			selectedPoint[0] = p[0] * scaleX;
			selectedPoint[1] = p[1] * scaleY;
		}
		else if(obj instanceof TextOverlay) 
		{
			TextOverlay text = (TextOverlay)obj;
			currentName = text.text;
			// set the currently selected POI
			int[] p0 = new int[2];
			int[] p1 = new int[2];
			text.transform(p0, p1, mapView.getMapView().controller.map);
			selectedPoint[0] = (p0[0] + p1[0]) / 2 * scaleX;
			selectedPoint[1] = (p0[1] + p1[1]) / 2 * scaleY;
		}
		else {
			return false;
		}

		// look up the icon image (only for certain points)
		Image icon = null;
		for(int i = 0; i < items.size; ++i) {
			// The icon comes from the first enabled, selectable SymbolLayer, and only when a
			// Marker is selected.
			Widget item = (Widget)items.items[i];

			// only show an icon for symbol layers
			if(item instanceof SymbolLayer && item.selectable && item.enabled)
			{
				if(obj instanceof AbstractRenderer
						&& ((AbstractRenderer) obj).getNode().name.equals(((Layer) item).layerName)) {
					CanvasImage image = ((SymbolLayer)item).getSymbolImage((AbstractRenderer) obj);
					// use the layer's symbol image, if any
					icon = image != null ? image.image : null;
					break;
				}
			}
		}
		
		// update tab name using preferred format
		String text = this.currentName;
		// With more than one pick, the 1-based position is prefixed, for example "2. name".
		if(this.picked.size > 1) {
			text = (this.selectedIndex+1) + ". " + this.currentName; 
		}
		
		// show the selected info in the UI
		double x = this.selectedPoint[0];
		double y = this.selectedPoint[1];
		mapStatus().showInfoWithImage(text, null, icon, x, y, followOn);

		requestAdIfDue();
		return true;
	}

	/**
     * Request an ad from the AdManager every few selections.
     */
    protected void requestAdIfDue() {
        // A request is made on the first selection and then every interval selections; with an
        // interval of 5, on the 1st, 6th and 11th. The interval must be positive, since 0 throws
        // ArithmeticException.
        if (adCounter % AdManager.getInstance().getRefreshInterval() == 0) {
            AdManager.getInstance().requestAd(this, layerName);
        }
        ++adCounter;
    }
	
	/**
	 * @return true if an asynchronous loading operation is pending
	 */
	public boolean isLoadPending() {
		return this.loadPending;
	}
	
	/**
	 * Get the text of the currently selected point.
	 * @return name and text of the selected object, or null
	 */
	public String[] getSelectedInfo() {
		// Assumes a non-negative selectedIndex still refers to an entry of picked.
		if(this.selectedIndex < 0) {
			// no point selected
			return null;
		}
		else {
			// get the current point
			Object obj = this.picked.items[this.selectedIndex];

			if(obj instanceof AbstractRenderer) {
				AbstractRenderer marker = (AbstractRenderer)obj;
				String[] text = new String[2];
				text[0] = marker.seek("name").getString();
				text[1] = marker.seek("text").getString();
				return text;
			}
			else if(obj instanceof TextOverlay) {
				TextOverlay marker = (TextOverlay)obj;
				String[] text = new String[2];
				text[0] = marker.text;
				text[1] = "";
				return text;
			}
			else { 
				Logger.logErrorMessage("unexpected object type");
				return null;
			}
		}
	}
	
	/**
	 * Get the currently selected point, if any.
	 * @return null if no point is currently selected
	 */
	private double[] getSelectedPoint() {
		// Returns the live array, not a copy. Values needed across a selection change must be
		// copied out.
		if(currentName == null) {
			return null;
		}
		else {
			return selectedPoint;
		}
	}
	
	/**
	 * Order the picked objects by their distance to the given point
	 * 
	 * @param px pixel x-coordinate of point
	 * @param py pixel y-coordinate of point
	 * 
	 */
	private void orderObjectsBy(int px, int py) {			
		// The result is in ascending order under DistanceRank.compare, with no guarantee of stable
		// order for equal ranks. p0 and p1 are scratch arrays shared by all ranks.
		if(this.picked.size <= 1) {
			// nothing to order
			return;
		}
		//
		// order the points by distance (heap sort)
		DistanceRank[] pts = new DistanceRank[this.picked.size];
		int[] p0 = new int[2];
		int[] p1 = new int[2];

		for(int i = 0; i < pts.length; ++i) 
		{
			MapLayer lift = this;
			GeoMap view = lift.owner.mapScreen.getMapView().controller.map;
			Object object = this.picked.items[i];
			pts[i] = new DistanceRank(view, object, px, py, p0, p1);
		}
		// Build a heap
		{
			// Use the max-heap
			DistanceRank[] array = pts;
			int size = array.length;
	
		    // Sifting starts at the last parent, size/2-1; with 5 entries it starts at index 1.
		    for(int start = (size >> 1)-1; start >= 0; start--)
		    {
		        // Sift down the node
		        int currentParentIdx = start;
		        do 
		        {
		            // Choose the largest of parent, left and right child
		            int leftChildIdx = (currentParentIdx << 1) + 1, rightChildIdx = leftChildIdx + 1;
		            int maxChildIdx = currentParentIdx;
		            
		            if (leftChildIdx < size && array[leftChildIdx].compare(array[maxChildIdx]) > 0 )
		                maxChildIdx = leftChildIdx;
		            
		            if (rightChildIdx < size && array[rightChildIdx].compare(array[maxChildIdx]) > 0 )
		                maxChildIdx = rightChildIdx;
		            
		            // Break if we are at the parent node
		            if( maxChildIdx == currentParentIdx )
		                break;
		            
		            // Swap parent and child
		            Object tmp = array[maxChildIdx];
		            array[maxChildIdx] = array[currentParentIdx];
		            array[currentParentIdx] = (DistanceRank) tmp;
		            // 
		            currentParentIdx = maxChildIdx;
		            
		        } while (true);
		    }
		}
	    
	    // Remove the max-heap values one by one
		{
			// Use the max-heap
			DistanceRank[] array = pts;
			int size = array.length;
			   
		    // Each pass moves the current maximum to the end and re-heaps only the first idx
		    // entries.
		    for(int idx = size-1; idx > 0; idx--)
		    {
		        // Swap the max to the very end of the heap
		        Object tmp = array[idx];
		        array[idx] = array[0];
		        array[0] = (DistanceRank) tmp;
		        
                // Sift down the node
		        int currentParentIdx = 0;
		        do 
		        {
		            // Choose the largest of parent, left and right child
		            int leftChildIdx = (currentParentIdx << 1) + 1, rightChildIdx = leftChildIdx + 1;
		            int maxChildIdx = currentParentIdx;
		            
		            if (leftChildIdx < idx && array[leftChildIdx].compare(array[maxChildIdx]) > 0 )
		                maxChildIdx = leftChildIdx;
		            
		            if (rightChildIdx < idx && array[rightChildIdx].compare(array[maxChildIdx]) > 0 )
		                maxChildIdx = rightChildIdx;
		            
		            // Break if we are at the parent node
		            if( maxChildIdx == currentParentIdx )
		                break;
		            
		            // Swap parent and child
		            tmp = array[maxChildIdx];
		            array[maxChildIdx] = array[currentParentIdx];
		            array[currentParentIdx] = (DistanceRank) tmp;
		            // 
		            currentParentIdx = maxChildIdx;
		            
		        } while (true);
		    }
		}
	    
	    // save the ordering in points array
		for(int i = 0; i < pts.length; ++i) {
			// Only the targets are written back, in sorted order.
			this.picked.items[i] = pts[i].target;
		}
	}

	/**
	 * Handle loader and ad events.
	 */
	public void event(Object type, Object source, Object currentObject, 
			Object param) 
	{
		if(type == TileLoader.GEODATA_EVENT) {
			// new geodata available, repaint the map
			if(source != null
					&& source instanceof Listener)
			{
				// let this event propagate further to the listener 
				Listener handler = (Listener)source;
				// The event is forwarded to the source listener with a null source, and the map is
				// repainted in every case.
				handler.event(type, null, currentObject, null);
			}
			this.owner.mapScreen.getMapView().requestRepaint(false);
		}
        else if ("ad loaded event" == type ) {
        	PropSet ad = (PropSet) param;
        	String title = ad.getString("source", "unknown");
        	String clickUrl = ad.getString("clickUrl", "");
        	AdManager.getInstance();
			AdManager.showAd(this.owner, title, clickUrl);
        	// The ad is treated as internal only when the event source equals "internal ad".
        	Hashtable propertyMap = DialogScreen.createAdDialog(ad, "internal ad".equals(source));
        	Gui.getInstance().pushDialog(new DialogScreen(Gui.getInstance().getTitleBar(), propertyMap, AdManager.getInstance(), ad));
        }
	}
	
	/**
	 * Set an error indicator.
	 */
	public void error(Object type, Object source, Object currentObject, 
			String text) 
	{
		// display a message to the user
		String nullParam = null;
        Gui.getInstance().showMessage(2, 6, nullParam, 1);
	}
	
	/**
	 * Get a flag indicating if the MapLayer is removable
	 * @return true if the layer can be removed
	 */
	public final boolean isRemovable() {
		return this.removable;
	}
    /**
     * Sets the layer page.
     * @param layerPage the page to set. If <code>null</code>, throws 
     * {@link IllegalArgumentException}.
     */
    public final synchronized void setLayerPage(Page layerPage) {
        if (layerPage == null) {
            throw new IllegalArgumentException("null layer page not allowed");
        }
        this.layerPage = layerPage;
    }

    /**
     * Gets layer page, creating a placeholder page if none is set.
     * 
     * @return the layer page; never <code>null</code>
     */
    public final synchronized Page getLayerPage() {
        // A placeholder page is created lazily, so this method never returns null. setLayerPage
        // replaces the placeholder later.
        if (layerPage == null) {    
            layerPage = TextLinkBuilder.buildTextRows(listener, 
                    "Loading " + layerName, 
                    new String[0], 
                    Gui.getInstance().getSettings(), 
                    Gui.getInstance().getWidth(), 
					0x00FFFFFF);
        }
        return layerPage;
    }
    
	public final synchronized void updatePage() {
		if (layerPage == null) {
			return;
		}
		if (Messages.isNullOrEmpty(layerPage.pageUrl)) {
			return;
		}
		// reload if invalated and we have reload link and reload not already requested
		if (invalidated 
				&& layerPage.reloadElement != null 
					&& layerPage.reloadRequested == false) 
		{
            // A reload happens only when the page has a URL, is invalidated, has a reload element,
            // and has not already requested a reload. Until then the flag stays set.
            PropSet navAction = new PropSet();
            layerPage.reload(navAction);
			invalidated = false;
		}
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final void setTitle2(String title) {
		this.title = title;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	protected final String getTypeName() {
		String title = getLayerPage().title;
		return "LayerInfo " + title;
	}
	
	protected static MapMode mapStatus() {
		return (MapMode)Gui.getInstance().getHandler("map mode");
	}

	/**
	 * This releases all layer.
	 */
	public final void clearAll() {
		// Must run before the lists are cleared, because removeFromMap walks items.
		removeFromMap();
		items.clear();
		labels.clear();
		visibility.ensureCapacity(0);
	}

}
