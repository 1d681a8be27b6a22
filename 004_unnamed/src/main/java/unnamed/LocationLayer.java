/*
 * Map layer that shows the device position and a chosen address on the map, drives GPS acquisition
 * and records movement in the session. It listens to LocationProvider2 and BluetoothSearchManager.
 * event dispatches on event names compared by reference: it lists Bluetooth GPS readers as they
 * are found, remembers the chosen device, and moves the markers and optionally the map on each
 * fix. Other code reads and changes its state through lookup and setEntry string keys. onShow
 * saves the locator flags and map view, and loadDefaults restores them.
 */
package unnamed;

import java.util.Vector;

public final class LocationLayer extends MapLayer implements Listener {

    /**
     * BluetoothGpsReader instances known from searches or saved settings; event and removeDevices
     * lock this vector while changing it.
     */
    private final Vector devices = new Vector();
    private final Account navigator;
    final MapComponent mapView2;
    final TextOverlay gpsMarker;
    final TextOverlay addressMarker;
    private final HitTestLayer locationGroup;
    private final HitTestLayer addressGroup;
    /**
     * Marker whose icon switches between the idle and correction images, see updateIcon.
     */
    private final TextOverlay locationMarker;
    private final String idleIconPath = LocagoAppController.getSymbolsUrl() + "/loc_idle.png";
    private final String correctionIconPath = LocagoAppController.getSymbolsUrl() + "/loc_corr.png";
    boolean locatorEnabled = false;
    private boolean locatorFollow = false;
    private boolean courseFollow = false;
    /**
     * Null at first, so the first updateIcon call always requests an icon; afterwards it holds one
     * of the two path fields and is compared by reference.
     */
    private String currentIconPath = null;
    /**
     * Reader chosen as the working GPS; removeDevices keeps it across new searches.
     */
    private BluetoothGpsReader gpsDevice = null;
    /**
     * Loaded lazily from the BluetoothDevices settings, or created when a device is chosen; holds
     * gpsDevice and gpsDeviceAlias.
     */
    private PropSet bluetoothSettings = null;

    public LocationLayer(Environment environment, Account account) {
        super(environment, false, "location layer");
        navigator = account;
        LocationProvider2.getInstance().addListener(this);
        BluetoothSearchManager.getInstance().addListener(this);
        mapView2 = environment.mapScreen.getMapView();
        locationGroup = new HitTestLayer();
        ((Widget) locationGroup).label = "Location";
        gpsMarker = new TextOverlay();
        // Markers start at -100,-100, outside the visible area, until a fix or an address places
        // them.
        gpsMarker.setPosition(-100, -100);
        locationGroup.addHandler(gpsMarker);
        locationMarker = new TextOverlay();
        locationMarker.setPosition(-100, -100);
        locationGroup.addHandler(locationMarker);
        addressMarker = new TextOverlay();
        addressMarker.setPosition(-100, -100);
        addressMarker.font = null;
        addressGroup = new HitTestLayer();
        ((Widget) addressGroup).label = "Address";
        ((Widget) addressGroup).selectable = true;
        addressGroup.addHandler(addressMarker);
        // Both groups are registered with this layer and added to the map; they start hidden while
        // the layer is active.
        addLayer(locationGroup);
        addLayer(addressGroup);
        GeoMap map = mapView2.controller.map;
        map.addLayer(locationGroup);
        map.addLayer(addressGroup);
        setAllVisible(false);
        setActive(true);
    }

    @Override
    public final void onShow() {
        // Saves the current map center and view height, plus the three locator flags as 0 or 1,
        // for loadDefaults to restore; a save failure is only logged.
        LocationLayer layer = this;
        PropSet pos = new PropSet();
        pos.setEntry("x", new RoundedNumber(layer.mapView2.controller.map.centerX));
        pos.setEntry("y", new RoundedNumber(layer.mapView2.controller.map.centerY));
        pos.setEntry("h", new RoundedNumber(layer.mapView2.controller.map.viewHeight));
        PropSet opts = new PropSet();
        opts.setEntry("locatorEnabled", new IntValue(layer.locatorEnabled ? 1 : 0));
        opts.setEntry("locatorFollow", new IntValue(layer.locatorFollow ? 1 : 0));
        opts.setEntry("locatorCourseFollow", new IntValue(layer.courseFollow ? 1 : 0));
        try {
            DeviceUtils.saveSettings("Location", pos);
            DeviceUtils.saveSettings("GPS", opts);
        } catch (Exception e) {
            Logger.logError("LocationInfo", e);
        }
    }

    public final void loadDefaults() {
        DataObject pos = DeviceUtils.loadSettings("Location", (PropSet) null);
        // Fallback view used when nothing is saved.
        double x = 11.97067d;
        double y = 57.70628d;
        double h = 0.005d;
        if (pos != null) {
            x = pos.getDouble("x", x);
            y = pos.getDouble("y", y);
            h = pos.getDouble("h", h);
        }
        DataObject opts = DeviceUtils.loadSettings("GPS", (PropSet) null);
        if (opts != null) {
            locatorFollow = opts.getBoolean("locatorFollow", locatorFollow);
            // Missing keys keep the current flag values; setCourseFollow and setLocatorEnabled act
            // only on a change, so restoring false on a fresh layer does nothing beyond an icon
            // update.
            setCourseFollow(opts.getBoolean("locatorCourseFollow", courseFollow));
            setLocatorEnabled(opts.getBoolean("locatorEnabled", locatorEnabled));
        } else if (LocationProvider2.getInstance().isSimulated()) {
            locatorFollow = true;
            setLocatorEnabled(true);
        }
        try {
            // A position stored with the account overrides the saved view. The three values are
            // parsed in order and any exception is swallowed, so a bad login_y keeps the parsed x
            // but leaves y and h as before.
            if (owner.accountStore.getEntry("login_x", (DataObject) null) != null) {
                x = Double.parseDouble(owner.accountStore.getString("login_x", "0"));
                y = Double.parseDouble(owner.accountStore.getString("login_y", "0"));
                h = Double.parseDouble(owner.accountStore.getString("login_h", "0"));
            }
        } catch (Exception e) {
        }
        mapView2.controller.map.setCenterX(x);
        mapView2.controller.map.setCenterY(y);
        mapView2.controller.map.setViewHeight(h);
    }

    final void updateIcon(boolean redraw, boolean hasFix) {
        String target;
        // Only a change of icon path triggers a marker request and, when redraw is set, a repaint.
        if ((target = hasFix ? correctionIconPath : idleIconPath) != currentIconPath) {
            locationMarker.request(target);
            currentIconPath = target;
            if (redraw) {
                mapView2.canvas.repaint();
            }
        }
    }

    @Override
    public final void event(Object event, Object fromApp, Object userData, Object params) {
        // Found devices are ignored unless the provider is active and no working reader is already
        // chosen.
        if (event == "Bluetooth device found event") {
            if (!LocationProvider2.getInstance().isActive()) {
                return;
            }
            if (gpsDevice != null && gpsDevice.isWorking()) {
                return;
            }
            String address = fromApp.toString();
            String name = userData.toString();
            synchronized (devices) {
                // A device already listed by non-empty name or by address is not added again. The
                // one-second sleep runs while the devices lock is held, so it also holds back
                // other device-list changes and the calling thread.
                if (findBluetoothDevice(address, name) == null) {
                    BluetoothGpsReader device = new BluetoothGpsReader(address, name, LocationProvider2.fixTimeoutMillis);
                    devices.addElement(device);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } else if (event == "Bluetooth search started event") {
            // A new search stops with disconnect and removes every reader except the chosen one,
            // which is restarted if it is not running.
            removeDevices(true, true);
        } else if (event != "Bluetooth search finished event" && event != "Bluetooth device connecting event" && event != "Bluetooth device disconnected event") {
            if (event == "GPS device") {
                String address = fromApp.toString();
                String name = userData.toString();
                // Null when the announced device was never listed; the search stops either way,
                // and the address and alias are saved for the next setLocatorEnabled.
                gpsDevice = findBluetoothDevice(address, name);
                BluetoothSearchManager.getInstance().stopSearch();
                LocationLayer control = this;
                if (control.bluetoothSettings == null) {
                    control.bluetoothSettings = new PropSet();
                }
                control.bluetoothSettings.setEntry("gpsDevice", new StringValue(address));
                control.bluetoothSettings.setEntry("gpsDeviceAlias", new StringValue(name));
                try {
                    DeviceUtils.saveSettings("BluetoothDevices", control.bluetoothSettings);
                } catch (Exception e2) {
                    Logger.logError("setWorkingGpsDevice", e2);
                }
            } else if (event == "GPS location update event") {
                TrackPoint fix = (TrackPoint) params;
                if (fix != null) {
                    double x = fix.latitude;
                    double y = fix.longitude;
                    // The fix's accuracy field serves as the heading below; a negative value means
                    // no rotation.
                    int hdg = fix.accuracy;
                    double x2 = x;
                    double y2 = y;
                    LocationLayer layer = this;
                    SessionTracker session = owner.session;
                    CacheKey cell;
                    // On a cell change, store the last position of the previous cell and the first of the new one
                    if ((cell = DeviceUtils.getCellLocation()) != null) {
                        // With no previous point the last id is "", so a non-empty row counts as a
                        // change; equal rows append nothing.
                        String lastCellId = session.lastPoint != null ? session.lastPoint.row : "";
                        if (lastCellId == null ? cell.row != null : !lastCellId.equals(cell.row)) {
                            // lastX and lastY are overwritten on every fix below, so the point
                            // appended for the old cell carries the last fix seen before the
                            // change.
                            if (session.lastPoint != null) {
                                session.appendPoint(session.lastPoint, session.lastX, session.lastY);
                            }
                            session.appendPoint(cell, x2, y2);
                            session.lastPoint = cell;
                            session.lastX = x2;
                            session.lastY = y2;
                        }
                    }
                    session.lastTickTime = System.currentTimeMillis();
                    session.lastX = x2;
                    session.lastY = y2;
                    // The first fix marks the session as located and sends a tick at once.
                    if (!session.locatorEnabled) {
                        session.locatorEnabled = true;
                        session.sendTick(true, false);
                    }
                    MapComponent map = layer.mapView2;
                    CanvasElement canvas = map;
                    GeoMap view = map.controller.map;
                    // Coordinates are divided by the view scale to get marker positions, e.g. 12.0
                    // at scale 0.0001 gives 120000.
                    layer.gpsMarker.setPosition((int) (x2 / view.scale), (int) (y2 / view.scale));
                    layer.locationMarker.setPosition((int) (x2 / view.scale), (int) (y2 / view.scale));
                    layer.setAllVisible(true);
                    canvas.canvas.repaint();
                    if (layer.locatorFollow) {
                        Environment env = Environment.instance;
                        // Follow the fix only if the user has not moved the map in the last 30 seconds
                        if (System.currentTimeMillis() - env.geCoordSeq > 30000L) {
                            view.setCenterX(x2);
                            view.setCenterY(y2);
                            // Rotation follows the heading only in course mode and only when the
                            // heading is non-negative.
                            if (hdg >= 0 && layer.courseFollow) {
                                view.setRotation(hdg);
                            }
                        }
                    }
                }
                // A null fix switches the icon back to idle; a real fix shows the correction icon.
                updateIcon(true, fix != null);
            } else if (event == "GPS activated event") {
                return;
            } else {
                if (event == "GPS deactivated event") {
                    // Deactivation stops every reader without disconnecting and clears the list,
                    // the chosen one included.
                    removeDevices(false, false);
                } else {
                    Logger.logWarning("Uknown LocationInfo event: " + event);
                }
            }
        }
    }

    @Override
    protected final void requestAdIfDue() {
    }

    @Override
    public final DataObject lookup(String query, DataObject args, DataObject ds) throws CodedException {
        // Query keys are compared by reference, so callers must pass the same literals; unknown
        // keys go to the superclass.
        if (query == "searchLocator") {
            startSearch();
            return this;
        } else if (query == "locatorName") {
            // A simulated provider reports "built-in", a Bluetooth-capable device reports the
            // saved alias (empty when none), and anything else reports "disabled"; a disabled
            // locator always reports "disabled".
            String locatorName = LocationProvider2.getInstance().isSimulated() ? "built-in" : BluetoothSearchManager.getInstance().isSupported() ? getGpsDeviceAlias() : "disabled";
            if (!locatorEnabled) {
                locatorName = "disabled";
            }
            return new StringValue(locatorName);
        } else if (query == "locatorMode") {
            // Precedence is disabled, then course, then center, else show; these are the strings
            // setEntry accepts.
            String locatorMode = "show";
            if (!locatorEnabled) {
                locatorMode = "disabled";
            } else if (courseFollow) {
                locatorMode = "course";
            } else if (locatorFollow) {
                locatorMode = "center";
            }
            return new StringValue(locatorMode);
        } else if (query == "locationFormat") {
            DataObject address = args.getEntry("address", args);
            // Produces the address followed by the coordinates in brackets, e.g. Harbour
            // [1.5,2.5].
            return new StringValue(new StringBuffer().append(address).append(" [").append(args.getString("x", "")).append(",").append(args.getString("y", "")).append("]").toString());
        } else if (query == "geocodeIfNeeded") {
            ReportLogger.report("address geocoding", null, null);
            // 91 is '[', so an address already in the locationFormat form is not geocoded again;
            // otherwise address, x and y are sent in a geocode request along with the handler
            // found for args.
            if (args.getString("address", "").indexOf(91) == -1) {
                ClickableField handler = ScrollController.findHandler(args);
                PropSet params = new PropSet();
                params.append("address", args.getEntry("address", DataObject.getInstance()));
                params.append("x", args.getEntry("x", DataObject.getInstance()));
                params.append("y", args.getEntry("y", DataObject.getInstance()));
                owner.sendRequest("geocode", handler, params);
            }
            return this;
        } else if (query == "locatorPosition") {
            PropSet pos = new PropSet();
            // Without a last fix an empty set is returned; speed and course come from the fix's
            // heading and accuracy fields, and time is the timestamp divided by 1000.
            TrackPoint fix = LocationProvider2.getInstance().getLastFix();
            if (fix != null) {
                pos.append("x", new RoundedNumber(fix.latitude));
                pos.append("y", new RoundedNumber(fix.longitude));
                pos.append("speed", new DoubleValue(fix.heading));
                pos.append("course", new IntValue(fix.accuracy));
                pos.append("time", new IntValue((int) (fix.timestamp / 1000)));
            }
            return pos;
        } else if (query == "setAddressInfo") {
            // Only showOnMap equal to 1 places and labels the address marker, shows the layer and
            // moves selection forward; otherwise nothing changes.
            if (args.getInt("showOnMap", 0) == 1) {
                double x = args.getDouble("x", 0.0d);
                double y = args.getDouble("y", 0.0d);
                String name4 = args.getString("address", "");
                GeoMap view = mapView2.controller.map;
                addressMarker.setPosition((int) (x / view.scale), (int) (y / view.scale));
                addressMarker.text = name4;
                setAllVisible(true);
                selectNext();
            }
            return this;
        } else if (query == "locateMe") {
            locateMe();
            return this;
        } else {
            return super.lookup(query, args, ds);
        }
    }

    public final void locateMe() {
        // Zeroing geCoordSeq makes a check of the form now - geCoordSeq > 30000, like the follow
        // test in event, pass at once.
        owner.geCoordSeq = 0L;
        LocationProvider2 lp;
        // A recent fix recenters the map on it and clears rotation. Otherwise a known cell
        // location triggers sendLogin(4); without a cell location a message is shown and map mode
        // is not entered.
        if ((lp = LocationProvider2.getInstance()).hasRecentFix() && lp.getLastFix() != null) {
            TrackPoint fix = lp.getLastFix();
            MapComponent map;
            (map = mapView2).controller.map.setCenterX(fix.latitude);
            map.controller.map.setCenterY(fix.longitude);
            map.controller.map.setRotation(0);
        } else {
            Account nav = navigator;
            boolean requested;
            if (DeviceUtils.getCellLocation() == null) {
                requested = false;
            } else {
                nav.sendLogin(4);
                requested = true;
            }
            if (!requested) {
                Gui.getInstance().showMessage(0, 49, "", 0);
                return;
            }
        }
        Gui.getInstance().show("map mode");
    }

    @Override
    public final void setEntry(String query, DataObject data) {
        // Maps mode strings to flags: center follows without rotation, show only displays, course
        // follows and rotates; any other value enables the locator but keeps the follow flags.
        if (query == "locatorMode") {
            String mode;
            if ((mode = data.toText()).equals("disabled")) {
                setLocatorEnabled(false);
            } else {
                setLocatorEnabled(true);
                if (mode.equals("center")) {
                    locatorFollow = true;
                    setCourseFollow(false);
                } else if (mode.equals("show")) {
                    locatorFollow = false;
                    setCourseFollow(false);
                } else if (mode.equals("course")) {
                    locatorFollow = true;
                    setCourseFollow(true);
                }
            }
        } else {
            super.setEntry(query, data);
        }
    }

    private void setCourseFollow(boolean follow) {
        // Leaving course mode resets rotation to 0 so the map is not left turned to the last
        // heading.
        if (!follow && courseFollow) {
            mapView2.controller.map.setRotation(0);
        }
        courseFollow = follow;
    }

    private void setLocatorEnabled(boolean enabled) {
        // Acts only on a real change; a call with the current value just refreshes the icon.
        if (enabled && !locatorEnabled) {
            locatorEnabled = enabled;
            LocationProvider2.getInstance().setActive(true);
            if (!LocationProvider2.getInstance().isSimulated()) {
                LocationLayer layer = this;
                if (layer.bluetoothSettings == null) {
                    // Saved Bluetooth settings are loaded once and then reused.
                    layer.bluetoothSettings = DeviceUtils.loadSettings("BluetoothDevices", (PropSet) null);
                }
                boolean reconnected = false;
                if (layer.bluetoothSettings != null) {
                    String address;
                    if ((address = layer.bluetoothSettings.getString("gpsDevice", "")).length() != 0) {
                        // A saved device address replaces any previous chosen reader in the list
                        // with a new one carrying the saved alias; without a saved address a
                        // search starts.
                        if (layer.gpsDevice != null) {
                            layer.devices.removeElement(layer.gpsDevice);
                        }
                        BluetoothGpsReader reader = new BluetoothGpsReader(address, layer.getGpsDeviceAlias(), LocationProvider2.fixTimeoutMillis);
                        layer.gpsDevice = reader;
                        layer.devices.addElement(reader);
                        reconnected = true;
                    }
                }
                if (!reconnected) {
                    startSearch();
                }
            }
        } else if (!enabled && locatorEnabled) {
            locatorEnabled = enabled;
            // Disabling stops the provider and hides the markers; the readers are not touched
            // here.
            LocationProvider2.getInstance().setActive(false);
            setAllVisible(false);
        }
        // The correction icon appears only when the locator is on and the provider has a recent
        // fix.
        updateIcon(true, locatorEnabled && LocationProvider2.getInstance().hasRecentFix());
    }

    /**
     * Activates the provider before searching, so found devices pass the isActive check in event.
     */
    private static void startSearch() {
        LocationProvider2.getInstance().setActive(true);
        BluetoothSearchManager.getInstance().startSearch();
    }

    private String getGpsDeviceAlias() {
        if (bluetoothSettings == null) {
            return "";
        }
        return bluetoothSettings.getString("gpsDeviceAlias", "");
    }

    private BluetoothGpsReader findBluetoothDevice(String address, String name) {
        // First match wins: a non-empty name equal to name matches before the address is checked,
        // so readers sharing a name resolve to the earliest listed.
        for (int i = 0; i < devices.size(); i++) {
            BluetoothGpsReader dev;
            if ((dev = (BluetoothGpsReader) devices.elementAt(i)).getName().length() > 0 && dev.getName().equals(name)) {
                return dev;
            }
            if (dev.getAddress().equals(address)) {
                return dev;
            }
        }
        return null;
    }

    private void removeDevices(boolean disconnect, boolean keepConnected) {
        synchronized (devices) {
            // Iterates backwards so removeElementAt does not shift elements not yet visited.
            for (int i = devices.size() - 1; i >= 0; i--) {
                BluetoothGpsReader gpsreader;
                // With keepConnected the chosen reader stays and is started if idle; every removed
                // reader is stopped with the given disconnect flag.
                if (keepConnected && (gpsreader = (BluetoothGpsReader) devices.elementAt(i)).equals(gpsDevice)) {
                    if (!gpsreader.isRunning()) {
                        gpsreader.start();
                    }
                } else {
                    gpsreader = (BluetoothGpsReader) devices.elementAt(i);
                    gpsreader.stop(disconnect);
                    devices.removeElementAt(i);
                }
            }
        }
    }
}
