/*
 * Runs the app's shared setup and its script commands. Static methods keep the server root and
 * base URL and build every address from them; configure should run first, and the getters call it
 * with no MIDlet if it has not. initMap adds the layers in a fixed order and opens the base map
 * database. lookup dispatches the calls scripts make on "app" to the account, environment, GUI,
 * device and layers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The app controller: the server addresses and the script object "app" that the menu and the
 * pages call.
 * <p>
 * The server base URL is a setting: the JAD attribute "Locago-Server", else the system property
 * "locago.server" (for example http://localhost:8080). Every other address is derived from it:
 * app root = base, pages = base/pages, symbols = base/symbols, geodata = base/geodata, service
 * handler = base/service/&lt;operation&gt;, download = base/download. The login reply may replace
 * the base URL ("serverURL"), which ads and routes use.
 */
public final class LocagoAppController extends DataObject {
    /**
     * The server address without a trailing slash; every address except the base URL derives from
     * it.
     */
    private static String root;
    /**
     * Starts equal to root and is changed only by setBaseUrl; no other address follows it.
     */
    private static String baseUrl;

    private final String version;
    private final MIDlet midlet;
    private final Account account;
    private final Environment environment;
    private final LayerManager layers;

    /**
     * Reads the server setting of the MIDlet; called before any address is used.
     */
    public static void configure(MIDlet midlet) {
        String server = midlet != null ? midlet.getAppProperty("Locago-Server") : null;
        if (server == null || server.length() == 0) {
            server = System.getProperty("locago.server");
        }
        if (server == null) {
            server = "";
            Logger.logWarning("No server set (JAD Locago-Server or system property locago.server)");
        }
        root = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        baseUrl = root;
    }

    public static String getAppRoot() {
        if (root == null) {
            // Without an earlier configure call, only the system property can supply the server.
            configure(null);
        }
        return root;
    }

    public static String getBaseUrl() {
        // Makes sure root and baseUrl are set before the base URL is read.
        getAppRoot();
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getPagesUrl() {
        return getAppRoot() + "/pages";
    }

    public static String getSymbolsUrl() {
        return getAppRoot() + "/symbols";
    }

    public static String getGeodataUrl() {
        return getAppRoot() + "/geodata";
    }

    public static String getDownloadUrl() {
        return getAppRoot() + "/download";
    }

    public static String getServiceHandlerUrl(String operation) {
        return getAppRoot() + "/service/" + operation;
    }

    /**
     * "i:name" names a page of the app: pages/name. Other names are returned as they are.
     */
    public static String resolveUrl(String name) {
        if (name != null && name.startsWith("i:")) {
            // "i:location.idoc" becomes root + "/pages/location.idoc"; null and names without the
            // prefix come back unchanged.
            return getPagesUrl() + "/" + name.substring(2);
        }
        return name;
    }

    public LocagoAppController(String version, MIDlet midlet, Account account, Environment environment,
      LayerManager layers, MapLoader mapLoader) {
        this.version = version;
        this.midlet = midlet;
        this.account = account;
        this.environment = environment;
        this.layers = layers;
    }

    /**
     * Adds the layers (fixed ones, the location and the route layer cannot be removed) and opens
     * the base map database geodata/Map&lt;mapDb&gt; of the map settings.
     */
    public final DataStore initMap(boolean firstStart, Vector fixedUrls, Vector dynUrls, LayerScreen screen,
      int tileLimit) throws DataException {
        // Fixed layers are added first. createLayer makes a layer current only when none is, so
        // the first fixed layer becomes current, or the location layer if there are no fixed ones.
        for (int i = 0; i < fixedUrls.size(); i++) {
            String url = (String) fixedUrls.elementAt(i);
            layers.createLayer(url, true, false, new MapLayer(environment, false, url));
        }
        // My position: its markers stay on the map whatever layer is current; its page sets the mode.
        LocationLayer location = new LocationLayer(environment, account);
        location.setShown(true);
        layers.createLayer(resolveUrl("i:location.idoc"), true, false, location);
        location.loadDefaults();
        // Routes: planned and walked from the route layer's page, drawn by a RouteLayer on the map.
        MapComponent mapView = environment.mapScreen.getMapView();
        // The map gets its own RouteLayer for drawing, separate from the RouteLayer2 page layer
        // added next.
        mapView.controller.map.addLayer(new RouteLayer(mapView.controller.map));
        layers.createLayer(resolveUrl("i:route.idoc"), true, false,
          new RouteLayer2(environment, screen, layers, mapView, location));
        for (int i = 0; i < dynUrls.size(); i++) {
            String url = (String) dynUrls.elementAt(i);
            // Dynamic layers come last and are the only ones created with persistent set to false.
            layers.createLayer(url, false, false, new MapLayer(environment, true, url));
        }
        // The session setting mapDb picks the database, 1 when unset, so by default the store
        // opens root + "/geodata/Map1".
        int mapDb = environment.sessionStore.getInt("mapDb", 1);
        // kept with the other databases of the app, which it closes at exit
        DataStore store = environment.registry.getType(getGeodataUrl() + "/Map" + mapDb, "");
        store.setCacheSize(tileLimit);
        return store;
    }

    /**
     * Shows the map objects of the current layer only.
     */
    public final void refreshMapLayers() {
        // Takes the same lock as LayerManager, so the list cannot change during the pass.
        synchronized (layers.layers) {
            for (int i = 0; i < layers.layers.size(); i++) {
                AdAsset asset = (AdAsset) layers.layers.elementAt(i);
                asset.content.setActive(asset == layers.currentLayer);
            }
        }
    }

    /**
     * Each known name runs its action and returns this; unknown names go to DataObject.lookup. A
     * CodedException passes through unchanged, so its own code survives. Any other failure becomes
     * a CodedException with code 1.
     */
    public final DataObject lookup(String name, DataObject arg, DataObject notFound) {
        try {
            if ("flurry".equals(name)) {
                ReportLogger.report(arg.getString("event", ""), null, null);
            } else if ("signIn".equals(name)) {
                account.login(arg.getString("username", ""), arg.getString("password", ""), false);
            } else if ("signOut".equals(name)) {
                // Signing out blanks both the stored and the settings credentials, sets the
                // session id to "NO_SESSN", saves the account and reloads every layer page.
                environment.storeCredentials("", "");
                environment.settings.setEntry("username", new StringValue(""));
                environment.settings.setEntry("password", new StringValue(""));
                environment.session.setSessionId("NO_SESSN");
                account.saveAccount();
                layers.refreshAll();
            } else if ("reloadPage".equals(name)) {
                PageView view = Gui.getInstance().getActiveMenu();
                if (view != null) {
                    // The active page gets an empty parameter set; when there is no active page,
                    // nothing happens.
                    view.sendEvent(new PropSet());
                }
            } else if ("exit".equals(name)) {
                // Text field entries are saved before the MIDlet is asked to close.
                Gui.getInstance().saveTextFieldEntries();
                ((Listener) midlet).event(DataLoader2.DEFAULT_EVENT, "close midlet event", null, null);
            } else if ("menuReply".equals(name)) {
                Gui.getInstance().menuReply(arg.toText());
            } else if ("call".equals(name)) {
                DeviceUtils.dialPhone(midlet, arg.toText());
            } else if ("browse".equals(name)) {
                DeviceUtils.openUrl(midlet, arg.toText());
            } else if ("upgrade".equals(name)) {
                DeviceUtils.openUrl(midlet, getDownloadUrl());
            } else if ("sms".equals(name)) {
                if (!DeviceUtils.sendSms(arg.getString("to", ""), arg.getString("text", ""))) {
                    // A failed send shows a message to the user; a successful one shows nothing
                    // here.
                    Gui.getInstance().showMessage(2, 7, null, 1);
                }
            } else if ("register".equals(name)) {
                // the reply (kind 2) signs the new user in with the credentials stored here
                environment.storeCredentials(arg.getString("username", ""), arg.getString("password", ""));
                // The request carries the stored credentials plus the email and phone number. The
                // reply goes to the account tagged 2, while the rate request's reply is tagged 5.
                UrlBuilder url = environment.addCredentials(UrlBuilder.create(getServiceHandlerUrl("register"),
                  PropertyProvider.getInstance())).addParam("email", arg.getString("email", ""))
                  .addParam("phoneno", arg.getString("phoneno", ""));
                environment.connection.loadData(url.toString(), account, new Integer(2));
            } else if ("rate".equals(name)) {
                UrlBuilder url = environment.addCredentials(UrlBuilder.create(getServiceHandlerUrl("rate"),
                  PropertyProvider.getInstance())).addParam("layerURL", arg.getString("layerURL", ""))
                  .addParam("rating", arg.getString("rating", ""));
                environment.connection.loadData(url.toString(), account, new Integer(5));
            } else if ("addLayer".equals(name)) {
                String url = arg.toText();
                // A url already loaded as a layer only shows a message. Otherwise the MIDlet is
                // told, and the environment records the url as added.
                if (layers.findLayer(url) != null) {
                    Gui.getInstance().showMessage(0, 3, null, 0);
                } else {
                    ((Listener) midlet).event("add account layer event", null, null, url);
                    environment.editLayer(url, "add");
                }
            } else {
                return super.lookup(name, arg, notFound);
            }
            return this;
        } catch (CodedException ex) {
            throw ex;
        } catch (Exception ex) {
            // The wrapped message keeps the command name: a failed "sms", for example, reads
            // "app.sms failed: " followed by the cause's message.
            throw new CodedException("app." + name + " failed: " + ex.getMessage(), 1);
        }
    }

    protected final String getTypeName() {
        // Scripts see this object's type as "App " followed by the version given to the
        // constructor.
        return "App " + version;
    }
}
