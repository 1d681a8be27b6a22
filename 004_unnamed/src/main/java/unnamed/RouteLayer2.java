package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Overlay layer that manages route retrieval.
 * 
 */
public final class RouteLayer2 extends MapLayer implements Listener, ViewHandler {
	private final MapComponent context;

	private final RouteLayer routeItem;

	/** Image of forward step */
	private Image forwardIcon;

	/** Image of 45 degree left step */
	private Image left45Icon;

	/** Image of 45 degree right step */
	private Image right45Icon;

	/** Image of 90 degree left step */
	private Image left90Icon;

	/** Image of 90 degree right step */
	private Image right90Icon;

	/** Used selection of steps */
	private RouteNavigator routeIterator;

	private final LocationLayer routeProvider;

	private final Environment appContext;

	private final LayerManager layerManager;

	private final LayerScreen overlay;

	/** Service used to request routes */
	private final Geometry routeService;

	/** true when the last {@link #reselect()} call failed for no data */
	private boolean needsRefresh = true;

	/**
	 * Flag to avoid fetching the icons twice.
	 */
	private volatile boolean routeRequested = false;

	/**
	 * @param routeProvider
	 *            source of the map position used by {@link #parsePoint(String, boolean)}
	 */
	public RouteLayer2(Environment context, LayerScreen overlay, LayerManager layerManager, MapComponent mapView, LocationLayer routeProvider) {
		super(context, false, "route layer");
		this.layerManager = layerManager;
		this.appContext = context;
		this.routeProvider = routeProvider;
		this.overlay = overlay;
		this.context = mapView;

		// Find the existing RouteLayer
		RouteLayer rLayer = null;
		// Only the first RouteLayer in the map is used. With none, routeItem stays null and no
		// layer is added.
		int layerCount = this.context.controller.map.layers.size();
		for (int i = 0; i < layerCount; i++) {
			if (this.context.controller.map.getLayer(i) instanceof RouteLayer) {
				rLayer = (RouteLayer) this.context.controller.map.getLayer(i);
				break;
			}
		}
		this.routeItem = rLayer;
		if (routeItem != null)
			addLayer(routeItem);

		routeIterator = null;
		routeService = new Geometry(LocagoAppController.getBaseUrl() + "/RaveGeoRouteServer10/", "G1");
	}

	/**
	 * Initiate the icon load.
	 * 
	 * @param name
	 *            of image resource
	 */
	private void requestIcon(String name) {
		String url = LocagoAppController.getSymbolsUrl() + "/" + name;
		appContext.connection.loadImageWithSid(url, this, name, appContext.session.sessionId);
	}

	/**
	 * Passes a route to the navigator and the route layer.
	 * 
	 * @param route
	 *            route to navigate along
	 */
	public void handle(Route route) {
		// Registers so the route's ROUTE_LOADED_EVENT reaches event().
		route.addListener(this);
		routeIterator = new RouteNavigator(route);
		
		SessionTracker session = appContext.session;
		// The session tick is sent only when routing is first enabled.
		if (!session.routeEnabled) {
			session.routeEnabled = true;
			session.sendTick(false, true);
		}

		routeItem.routeData = route;
		// The layer's scale: route coordinates are in steps of route.getScale() degrees.
		routeItem.totalTime = (long) (1 / route.getScale() + 0.5);
		if (routeIterator == null)
			new RouteNavigator(routeItem.routeData);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void onError(Exception e) {
		if(e instanceof AppException) {
			String le = e.getMessage();
			String[] lines = LinkedNode.split(le, '\n');
			// Only the last line of the error message is shown.
			le = lines[lines.length - 1];
			Gui.getInstance().showMessage(2, 2, le, 1);
		}
	}

	/**
	 * Moves the selection along the route.
	 * 
	 * @return true when the selection has been moved
	 */
	public boolean selectNext() {
		try {
			if (!isRouteReady())
				return false;
			// Returns false without moving when no route is ready.
			routeIterator.startReverse();
			return reselect();
		} catch (DataException e) {
			Logger.logError("Failed to use route iterator", e);
			return false;
		}
	}

	/**
	 * @return whether the selection has been moved
	 */
	public boolean getNotFound() {
		try {
			if (!isRouteReady())
				return false;
			routeIterator.step();
			return reselect();
		} catch (DataException e) {
			Logger.logError("Failed to use route iterator", e);
			return false;
		}
	}

	/**
	 * Select the first item after the layer has been activated.
	 * 
	 * @return true when the selection has been moved
	 */
	public boolean reselect() {
		if (routeIterator == null)
			return false;
		if (!routeIterator.isReady()) {
			// Remembered so the next "route data loaded" event calls reselect() again.
			needsRefresh = true;
			return false;
		}

		if (isRouteReady()) {
			GeoMap map = context.controller.map;
			// The step position is scaled by the route layer's progress.
			double routeX = routeIterator.searchState.position.getFeature().offsetX * routeItem.getProgress();
			double routeY = routeIterator.searchState.position.getFeature().offsetY * routeItem.getProgress();
			int level = map.computeLevel();

			appContext.geCoordSeq = System.currentTimeMillis();

			MapComponent mapView = context;
			int angle;
			if (isRouteReady()) {
				if (routeIterator.searchState.hasDirection()) {
					// Direction of the current segment, converted from radians to degrees
					double scale = PathPoint.cosineOf(routeIterator.searchState.position.getFeature().offsetY, routeIterator.map);
					angle = (int) (57.29577951308232 * LineLayout.approxAtan2(routeIterator.searchState.position.getFeature().dirX * scale, routeIterator.searchState.position.getFeature().dirY));
				} else if (routeIterator.searchState.isValid()) {
					angle = routeIterator.searchState.position.getExtent();
				} else {
					angle = 0;
				}
			} else {
				angle = 0;
			}
			if (mapView.app.sessionStore.getBoolean("animate", true)) {
				mapView.renderer.pushRender(routeX, routeY, level, angle);
			} else {
				mapView.controller.map.setCenterX(routeX);
				mapView.controller.map.setCenterY(routeY);
				mapView.controller.map.setZoom(level);
				mapView.controller.map.setRotation(angle);
				mapView.controller.refreshView();
			}

			int steps = !routeIterator.searchState.isValid() ? 0 : routeIterator.searchState.getTurnAngle();
			// Turn angle below -65 gives left90, -65 to -11 gives left45, 11 to 65 gives right45,
			// and above 65 gives right90. Anything else gives forward, so a turn angle of 30 gives
			// right45.
			Object[] stepOptions = steps < -65 ? new Object[] { left90Icon, "<- " } : steps < -10 ? new Object[] { left45Icon, "<- " } : steps > 65 ? new Object[] { right90Icon, "-> " }
					: steps > 10 ? new Object[] { right45Icon, "-> " } : new Object[] { forwardIcon, "^ " };
			Image stepIcon = (Image) stepOptions[0];
			// A text arrow is shown only while the matching icon has not arrived.
			String stepText = stepIcon != null ? "" : (String) stepOptions[1];
			String name = routeIterator.getEndName();
			// Reference comparison works because stepText is always one of these literals.
			if (stepText != "")
				name = stepText + name;
			mapStatus().showInfo(name, routeIterator.getStartName(), stepIcon, routeX, routeY, false);
		}

		needsRefresh = false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Returns true when a route has been handed over.
	 */
	public boolean isLoadPending() {
		return routeIterator != null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Provides the start and direction marks of the selected route segment.
	 */
	public String[] getSelectedInfo() {
		return !isRouteReady() ? null : new String[] { routeIterator.getEndName(), routeIterator.getStartName() };
	}

	public void event(Object type, Object meaning, Object param, Object data) {
		if (type == DataLoader2.IMAGE_EVENT) {
			// Compared by reference. This matches only while the loader hands back the same
			// literal that requestIcon() passed as the request key.
			if (meaning == "forward.png")
				forwardIcon = ((CanvasImage) data).image;
			else if (meaning == "left45.png")
				left45Icon = ((CanvasImage) data).image;
			else if (meaning == "right45.png")
				right45Icon = ((CanvasImage) data).image;
			else if (meaning == "left90.png")
				left90Icon = ((CanvasImage) data).image;
			else if (meaning == "right90.png")
				right90Icon = ((CanvasImage) data).image;
		} else if (meaning == "route data loaded") {
			if (needsRefresh)
				reselect();
			return;
		} else if (type == Route.ROUTE_LOADED_EVENT) {
			// Re-posted through DelayedCallback so reselect() runs later, outside the route's own
			// callback.
			DelayedCallback.invokeLater(this, DataLoader2.DEFAULT_EVENT, "route data loaded", null, null);
		}
	}

	public void error(Object source, Object key, Object param, String message) {
		super.error(source, key, param, message);
	}

	/**
	 * @return projected point
	 * @throws CodedException
	 */
	private double[] parsePoint(String point1, boolean lastPoint) throws CodedException {
		double[] result = null;

		LocationLayer me = this.routeProvider;

		double[] point = new double[2];
		// Force on-screen center or a recent GPS position
		int sp = point1.indexOf('[');
		int cp = point1.indexOf(',', sp);
		// A bracket without a comma holds a keyword, either GPS or MAP.
		if ((sp != -1) && (cp == -1)) {
			if (point1.indexOf("GPS", sp) == sp + 1) {
				LocationProvider2 posProv = LocationProvider2.getInstance();
				// An empty array means there is no recent GPS fix. This gives a different message
				// below than a missing position does.
				result = posProv.getLastFix() == null || !posProv.hasRecentFix() ? new double[0]
						: new double[] { posProv.getLastFix().latitude, posProv.getLastFix().longitude };
			} else if (point1.indexOf("MAP", sp) == sp + 1) {
				point[0] = me.mapView2.controller.map.centerX;
				point[1] = me.mapView2.controller.map.centerY;
				return point;
			}
		} else if ((sp != -1) && (cp != -1)) {
			// Parse the "[x,y]" syntax
			point[0] = Double.parseDouble(point1.substring(sp + 1, cp));
			// Expects the text to end with ']', so "Home [12.5,3.25]" gives 12.5 and 3.25.
			// Malformed numbers throw NumberFormatException.
			point[1] = Double.parseDouble(point1.substring(cp + 1, point1.length() - 1));
			result = point;
		}

		if ((result == null) || (result.length <= 0)) {
			String e1 = Messages.getMessage(lastPoint ? 61 : 62);
			e1 += " " + Messages.getMessage(result != null ? 49 : 63) + ".";
			e1 += " " + Messages.getMessage(64);
			throw new CodedException(e1, 2);
		}
		return result;
	}
	
	private void setWaypoint(DataObject value, boolean setFrom) {
		String input = value.getString("name", "");
		String x = value.getString("x", "");
		String y = value.getString("y", "");
		// Builds the "name [x,y]" form that parsePoint() reads back.
		input += x.length() > 0 ? " [" + x + ',' + y + ']' : "";
		
		if(input == null || input.length() == 0) {
			Gui.getInstance().showMessage(0, 42, null, 0);
			return;
		}

		// Update the main page query
		Page page = getLayerPage();
		String regionName = setFrom ? "from" : "to";
		page.layout.findById(regionName).selectItemByName(input);

		// Switch to the main page and activate the route from logic
		layerManager.switchTo(layerManager.findLayerByName("route layer"));
		Gui.getInstance().switchTo(overlay);
	}

	/** {@inheritDoc} */
	public DataObject lookup(String name, DataObject context, DataObject hints) throws CodedException {
		// Names are compared by reference, so callers must pass the same literals.
		if (name == "create") {
			String start = context.getString("from", "");
			String end = context.getString("to", "");
			boolean walking = context.getBoolean("walking", false);
			double[] startPoint = parsePoint(start, true);
			double[] endPoint = parsePoint(end, false);
			onRouteRequest(startPoint[0], startPoint[1], endPoint[0], endPoint[1], walking);
		} else if (name == "routeFrom") {
			setWaypoint(context, true);
		} else if (name == "routeTo") {
			setWaypoint(context, false);
		} else if (name == "length") {
			int length = routeIterator != null ? routeIterator.map.getAccLengthIndex() : 0;
			// 12345 gives "12.3km" and 850 gives "850m".
			String result = length > 999 ? (length / 1000) + "." + (length % 1000 / 100) + "km" : length + "m";
			return new StringValue(result);
		} else if (name == "time") {
			int steps = routeIterator != null ? routeIterator.map.getAccTimeIndex() / 60 : 0;
			// Whole minutes are split into hours and minutes without padding, so 125 gives "2:5".
			String result = "" + (steps / 60) + ":" + (steps % 60);
			return new StringValue(result);
		} else {
			return super.lookup(name, context, hints);
		}

		// Return success
		return this;
	}

	/**
	 * Requests the step icons once and loads the route between the given
	 * points.
	 */
	private void onRouteRequest(double startX, double startY, double endX, double endY, boolean walking) {
		// The step icons are requested only once per layer.
		if (!routeRequested) {
			routeRequested = true;
			requestIcon("forward.png");
			requestIcon("left45.png");
			requestIcon("right45.png");
			requestIcon("left90.png");
			requestIcon("right90.png");
			// the route layer's start and end pins
			appContext.connection.loadImageWithSid("i:pinlime.png", routeItem, "i:pinlime.png", appContext.session.sessionId);
			appContext.connection.loadImageWithSid("i:pinred.png", routeItem, "i:pinred.png", appContext.session.sessionId);
		}

		ReportLogger.report("requested route", null, null);

		if (routeIterator != null) {
			// Clears the previous route's map layers before the new request.
			routeIterator.map.close();
		}
		Hashtable params = new Hashtable();
		params.put("startPoint", startX + ";" + startY);
		params.put("endPoint", endX + ";" + endY);
		if (walking)
			params.put("transp", "pedestrian");

		String query = routeService.toQueryString(params);
		ScriptResponseHandler callback = new ScriptResponseHandler(routeService, this);
		DataLoader2.getInstance().load(routeService.baseUrl + "GenerateRoute", query, false, callback, null);
	}

	/**
	 * @return true when the route is ready for retrieving the current step
	 */
	private boolean isRouteReady() {
		return routeIterator == null ? false : routeIterator.isReady();
	}

	protected void requestAdIfDue() {
	}
}
