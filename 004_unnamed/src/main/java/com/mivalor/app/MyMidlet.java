/*
 * Boots and shuts down a MIDlet map application. The constructor works out the device name and
 * device-dependent cache, tile and margin settings. startApp shows the canvas and hands setup to a
 * background thread that runs run(): it loads stored settings, builds the session, logs in and
 * waits up to a minute for the reply, then loads layers and picks the first view. Everything after
 * that arrives through event(): login results, view switches, downloaded document data and
 * shutdown. Shutdown is a queued "close" event followed by a queued "exit" event. session and
 * viewController are only assigned in run(), so event branches that use them depend on setup
 * having got that far.
 */
package com.mivalor.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AutomationLoader;
import unnamed.BluetoothSearchManager;
import unnamed.DataLoader2;
import unnamed.DataStore;
import unnamed.DelayedCallback;
import unnamed.DeviceUtils;
import unnamed.EventRecord;
import unnamed.IdocParser;
import unnamed.ImageCache;
import unnamed.IntValue;
import unnamed.IntroMode;
import unnamed.ItemStrip;
import unnamed.LaunchScreen;
import unnamed.LayerManager;
import unnamed.LayerScreen;
import unnamed.ResourceCache;
import unnamed.LoLaCenterProjection;
import unnamed.LocagoAppController;
import unnamed.LocationProvider2;
import unnamed.Listener;
import unnamed.Logger;
import unnamed.MapComponent2;
import unnamed.MapLayer;
import unnamed.MapLoader;
import unnamed.MapMode;
import unnamed.MapRenderThread;
import unnamed.Messages;
import unnamed.Account;
import unnamed.AdAsset;
import unnamed.Environment;
import unnamed.Gui;
import unnamed.LoadingOverlay;
import unnamed.Page;
import unnamed.PageLoader;
import unnamed.PropSet;
import unnamed.RecordStoreCache;
import unnamed.ReportLogger;
import unnamed.MessageBar;
import unnamed.ScriptRunner;
import unnamed.SessionTracker;
import unnamed.StringValue;
import unnamed.TextLinkBuilder;
import unnamed.UsageReporter;
import unnamed.ViewHandler;

public class MyMidlet extends MIDlet implements Listener, Runnable 
{
	/**
	 * Set only after the setup thread has started, so a failed startApp can be retried and a later
	 * call (such as a resume) does nothing.
	 */
	private boolean started = false;
	private final ReportLogger reportLog;

	private final String appVersion;
	private final boolean isEmulator;

	private final String language;
	private final String phoneLanguage;
	private final String preparedUser;
	private final String preparedPassword;
	private final String deviceName;
	private final int tileSize;
	/**
	 * The same cache instance is passed to MapLoader here and to Environment in run(), so both
	 * work on one shared registry.
	 */
	private final ResourceCache resourceSet;
	private final MapLoader mapController;

	private final Gui screenManager;
	private Environment session;
	private LayerManager viewController;
	/**
	 * Set when run() shows the forced sign-in intro; the next "logged in event" reads it to pick
	 * its branch and then clears it.
	 */
	private boolean forcedSignIn = false;

	/**
	 * The logger is installed first so that every later step can report errors into the Report
	 * store under the app root.
	 */
	public MyMidlet()
	{
		LocagoAppController.configure(this);
		this.reportLog = new ReportLogger(LocagoAppController.getAppRoot() + "/Report");
		Logger.setInstance(this.reportLog);
		
		this.appVersion = this.read(false, "MIDlet-Version", "");
		
		// The system property wins over the JAD/manifest attribute, except for an emulator name in
		// the attribute or a generic "j2me" system value. In the "j2me" case, vendor and model
		// properties are appended: for example platform "j2me" with manufacturer "X" and model "Y"
		// gives "j2me X Y".
		final String attrPlatform = this.read(true, "microedition.platform", "");
		String platform = this.read(false, "microedition.platform", attrPlatform);
		if (platform.startsWith("MicroEmulator")) {
			// keep the emulator's reported name
		} else if (attrPlatform.equals("j2me")) {
			// platform property is generic, so guess the vendor from known properties
			if (platform.equals("j2me") || platform.equals("")) {
				String imei = System.getProperty("com.motorola.IMEI");
				if (imei != null && imei.length() > 0) {
					platform = "Motorola";
				}
				// Checked after the first IMEI property, so if both vendor IMEI properties are
				// present, the second vendor name wins.
				imei = System.getProperty("com.siemens.imei");
				if (imei != null && imei.length() > 0) {
					platform = "Siemens ";
				}
			}
			final String vendor = this.read(true, "device.manufacturer", "");
			final String model = this.read(true, "device.model", "");
			platform = (platform + " " + vendor + " " + model).trim();
		} else {
			platform = attrPlatform;
		}
		
		this.deviceName = platform;
		
		boolean isSe = platform.startsWith("SonyEricsson");
		boolean isNokia = platform.startsWith("Nokia");
		boolean hasNokiaDualConnectivity = (this.read(true, "com.nokia.network.access", null) != null);
		boolean isEmu = platform.startsWith("MicroEmulator");
		// The larger tile limit of 500 (otherwise 300) goes to the emulator, to one vendor's
		// phones that report a network-access property, and to the other vendor's phones.
		boolean hasPerimeter = (isEmu || (isNokia && hasNokiaDualConnectivity) || isSe);
		
		int cacheSize = isSe ? 16 : 8;
		int tileLimit;
		if (hasPerimeter) tileLimit = 500;
		else tileLimit = 300;
		LoLaCenterProjection.enabled = !isEmu;
		
		// Packs the chosen values by index: 0 cache size, 1 tile limit, 2 aggressive-cleanup flag,
		// 3 message bar text margin, 4 emulator flag; the lines below unpack them.
		int[] p = {cacheSize, tileLimit,	isSe ? 1 : 0, isNokia ? 24 : 0, isEmu ? 1 : 0};
		
		this.tileSize = p[1];
		MessageBar.textMargin = p[3];
		this.isEmulator = (p[4] == 1);
		cacheSize = p[0];
		boolean aggressiveCleanup = (p[2] != 0);
		
		// For the first vendor's phones this gives a record-store cache of 16 entries with
		// aggressive cleanup; for all others, 8 entries without it.
		RecordStoreCache appCache = new RecordStoreCache("Cache", cacheSize, aggressiveCleanup);
		
		DataLoader2.useThreeThreads();

		DataLoader2.setDefaultCache(appCache);
		ImageCache.raiseAreaLimit();
		DataStore.init();
		
		this.screenManager = Gui.create(this);
		
		// Missing JAD/manifest attributes give "eng" for the language and null for the phone
		// language and the prepared credentials.
		this.language = this.read(false, "Language", "eng");
		this.phoneLanguage = this.read(false, "Phone-language", null);
		this.preparedUser = this.read(false, "Prepared-user", null);
		this.preparedPassword = this.read(false, "Prepared-password", null);
		
		this.resourceSet = new ResourceCache();
		// Unlike deviceName, this reads only the app attribute, with "unknown" as the fallback.
		String platformName = this.read(false, "microedition.platform", "unknown");
		this.mapController = new MapLoader(this.resourceSet, platformName);
	}

	public void startApp()
	{
		if (this.started) return;
		UsageReporter.setAppVersion(this.appVersion + " (prak)");
		UsageReporter.disable();
		UsageReporter.start(this, "YOUR_APP_KEY");
		// started stays false if showing the canvas or starting the thread throws, so the next
		// startApp call tries again.
		try {
			Display.getDisplay(this).setCurrent (Gui.getCanvas());
			new Thread(this, "MyMidlet Setup Thread").start();
			this.started = true;
		} catch (Throwable x) {
			Logger.logError("error during startApp", x);
		}
	}
	
	/**
	 * phone selects System.getProperty; otherwise the JAD/manifest attribute is read. The fallback
	 * is returned only when the lookup yields null, so an empty value is kept as it is.
	 */
	private String read (boolean phone, String name, String fallback)
	{
		String value = phone ? System.getProperty(name)
			: this.getAppProperty(name);
		if (value != null)
			return value;
		return fallback;
	}

	public void run()
	{
		try {
			final LaunchScreen initScreen = new LaunchScreen (Gui.getCanvas());
			this.screenManager.switchTo(initScreen);
			
			final MyMidlet _this = this;
			try {
				PropSet mapPrefs = DeviceUtils.loadSettings("MapSettings", new PropSet());

				String phone = this.deviceName;
				String username = this.preparedUser;
				String password = this.preparedPassword;
				// A null result means no stored account, in which case a fresh account record is
				// built below.
				PropSet accPrefs = DeviceUtils.loadSettings("Account", null);
				if (accPrefs == null) {
					accPrefs = new PropSet();
					if (phone != null && phone.startsWith("MicroEmulator")) {
						accPrefs.append("uuid", new IntValue (0));
					} else {
						// Emulators get a fixed uuid of 0; real devices mix a random int with the
						// low bits of the clock.
						final int uuid = (new Random().nextInt() ^ (int) System.currentTimeMillis());
						accPrefs.append("uuid", new IntValue (uuid));
					}
					// Prepared credentials are stored only when both the user and the password
					// attributes exist.
					if (username != null && password != null) {
						accPrefs.append("username", new StringValue(username));
						accPrefs.append("password", new StringValue(password));
					}
					accPrefs.setEntry("email", new StringValue ("@"));
					accPrefs.setEntry("phoneno", new StringValue ("+"));
				}
				PropSet queryPrefs = new PropSet();			
				String source = this.read(false, "locago-source", "download.example");
				queryPrefs.append("downloadSource", new StringValue(source));
				String premId = this.read(false, "locago-premium-id", "");
				queryPrefs.append("premiumId", new StringValue(premId));
				PageLoader loader = new PageLoader(this.language, this.appVersion, queryPrefs, _this);
				SessionTracker appSession = new SessionTracker(loader, accPrefs, mapPrefs, queryPrefs);
				this.session = new Environment(_this, loader, appSession, this.resourceSet, this.mapController, accPrefs, mapPrefs, queryPrefs);
				this.reportLog.setHeader("area|autosend;\nmessage|;\n" + this.session.describeSettings());
				this.viewController = new LayerManager(this.session, loader, appSession);
				DataLoader2.getInstance().setListener(this.screenManager);
			} catch (Exception e) {
				Logger.logError("preInit error", e);
				// Rethrown so the outer handler shows the error dialog and exits.
				throw e;
			}

			initScreen.appendMessage("Synchronizing with server... ");
			Account al = new Account(this.appVersion, this.deviceName,
									 this.language, this.phoneLanguage,
									 this.session, this);
			LocagoAppController locagoHost = new LocagoAppController (this.appVersion, this, al, this.session, this.viewController, this.mapController);
			ScriptRunner.getInstance().setGlobal("app", locagoHost);
			Messages.loadOverrides (this, al.getSetting ("Language", "eng"));

			// Marks the start of the session and counts a scene before the login request goes out.
			al.environment.session.startTime = System.currentTimeMillis();
			al.environment.session.sceneCount++;
			al.sendLogin (0);
			
			// One item strip is shared by the map and layer views; its height is used again below
			// when sizing the map view.
			final ItemStrip ls = new ItemStrip(this.session, this.viewController);
			MapMode mm = new MapMode(this.session, this.screenManager.getTitleBar(), ls, this.mapController, _this);
			// The names "map mode" and "layer mode" are the keys that event() passes to show()
			// when switching views.
			this.screenManager.registerHandler ("map mode", mm);
			
			LayerScreen sm = new LayerScreen(this.session, this.screenManager.getTitleBar(), ls, _this);
			this.screenManager.registerHandler ("layer mode", sm);
			
			// The layer screen is the default first view. It is replaced for the first start
			// (intro) and for the third or later start while not logged in (forced sign-in). So a
			// second start, or a logged-in later start, goes straight to layers.
			ViewHandler vh = sm;
			if (waitForLogin(al)) {
				initScreen.appendMessage("OK\n");
				final int startups = al.incrementStartups();
				if (startups == 1) {
					// When the intro finishes, this callback delivers "continue from intro mode"
					// to event(), which shows the layer view.
					final DelayedCallback continuous = new DelayedCallback(_this, "continue from intro mode", null, null, null);
					final String continueLabel = Messages.getMessage(22);
					vh = new IntroMode (this.session, this.screenManager.getTitleBar(), "i:intro4.idoc", continueLabel, continuous, _this, "intro mode ready");
				} else if (startups >= 3 && !this.session.session.isLoggedIn()) {
					ReportLogger.report ("showing forced sign in form", "number of starts", Integer.toString(startups));
					this.forcedSignIn = true;
					vh = new IntroMode (this.session, this.screenManager.getTitleBar(), "i:force_sign_in.idoc", "", null, _this, "forced sign in mod ready");
				}
				
				initScreen.appendMessage("Loading layers... ");
				// The "layer" attribute, if set, goes ahead of fixed_0, fixed_1 and so on.
				Vector fixedLocations = this.getPropertyList("fixed");
				String layerUrl = this.read(false, "layer", null);	
				if (layerUrl != null) {
					fixedLocations.insertElementAt(layerUrl, 0);
				}
				Vector dynLocations = this.getPropertyList("bundled");
				boolean usingJad = this.read(false, "usingJAD", "false").equalsIgnoreCase("true");
				// With no bundled_N attributes and usingJAD not "true", three default layer
				// indexes under the app root are loaded instead.
				if (dynLocations.isEmpty() && !usingJad) {
					final String baseURL = LocagoAppController.getAppRoot() + "/content/locago_layers";
					dynLocations.addElement(baseURL + "/wikipedia/index.idoc");
					dynLocations.addElement(baseURL + "/flickr/index.idoc");
					dynLocations.addElement(baseURL + "/Foreca/Foreca.idoc");
				}
				DataStore store = locagoHost.initMap (startups == 1, fixedLocations, dynLocations, sm, this.tileSize);
				initScreen.appendMessage("OK\n");
				al.afterLogin (true);

				initScreen.appendMessage("Setting up GUI... ");
				BluetoothSearchManager.getInstance().addListener(this);
				LocationProvider2.getInstance().addListener (this.screenManager.getTitleBar());
				BluetoothSearchManager.getInstance().addListener(this.screenManager.getTitleBar());
				initScreen.appendMessage("OK\n");
				// The chosen view is notified before it is made current.
				vh.notifyChanged();
				this.screenManager.switchTo(vh);

				try {
					this.mapController.finish(store);
					// The map gets the space left below the title bar and above the strip: for
					// example, screen height 320, title bar 20 and strip 40 give 260.
					this.mapController.getMapView().setZIndex(
							this.screenManager.getHeight() - this.screenManager.getTitleBar().zIndex - ls.stripHeight);
					this.mapController.getMapView().controller.enqueue(al);
				} catch (Exception e) {
					Logger.logError("map setup failed", e);
					throw e;
				}

				locagoHost.refreshMapLayers();
								
			} else {
				// No login reply within the wait: the user sees the failure, and the app closes
				// after the delay.
				this.screenManager.showInfoDialog(2,
						new String[]{"Login failed.", "Please try again later."}, 1);
				this.exitAfterDelay();
			}
			return;

		} catch (Throwable x) {
			Logger.logError("Init app", x);
			String reason = x.getMessage();
			String advice = "\n\nIf your phone is supported,\nplease try again later.";
			if (reason != null && reason.length() > 0) {
				this.screenManager.showInfoDialog(2,
					new String[]{"An error occurred:", reason, advice}, 1);
			} else {
				this.screenManager.showInfoDialog(2,
					new String[]{"An unknown error occurred:", advice}, 1);
			}
			this.exitAfterDelay();
			return;
		}
	}

	/**
	 * Collects prefix_0, prefix_1, ... up to the first missing or blank attribute. For example,
	 * fixed_0=a, fixed_1=b and no fixed_2 give [a, b]; a gap at fixed_1 would hide fixed_2 and
	 * everything after it.
	 */
	private Vector getPropertyList (String prefix)
	{
		Vector list = new Vector();
		int i = 0;
		String url;
		while ((url = this.read(false, prefix + "_" + i, null)) != null) {
			if (url.trim().length() == 0) break;
			list.addElement(url);
			++i;
		}
		return list;
	}

	/**
	 * The reply check and the wait are done while holding the Account's monitor, so the thread
	 * waits only if no reply is recorded yet. The flag is read again afterwards, so a timeout, an
	 * interrupt or an early wake-up with no reply returns false.
	 */
	private static boolean waitForLogin (Account al)
	{
		final long timeOutLimit = 60 * 1000;
		synchronized (al) {
			if (!al.isReplyReceived()) {
				try {
					al.wait(timeOutLimit);
				} catch (InterruptedException x) {
					Logger.logError("Interrupted while waiting for login", x);
				}
			}
		}
		return al.isReplyReceived();
	}
	
	// events

	public void event (Object type, Object origin, Object uniqueOriginID, Object object)
	{
		// Types and origins are compared by reference, so senders must pass the same string
		// literals or constants used here.
		if (type == "logged in event") {
			this.viewController.refreshAll();
			// Unboxed only in the branches below the forced sign-in case; the forced case ignores
			// it.
			Boolean fromSilentOnStartup = (Boolean) object;
			if (this.forcedSignIn) {
				ReportLogger.reportWithFields ("login, forced", "times started", this.getStartupBucket(), "phone", this.deviceName);
				Gui.getInstance().show("layer mode");
				this.forcedSignIn = false;
			}
			else if (!fromSilentOnStartup) {
				ReportLogger.reportWithFields ("login, manual", "times started", this.getStartupBucket(), "phone", this.deviceName);
				this.screenManager.popHandler();
			} else {
				ReportLogger.reportWithFields ("login, automatic", "times started", this.getStartupBucket(), "phone", this.deviceName);
			}
			return;

		} else if (type == "add account layer event") {
			String ident = (String) object;
			this.viewController.createLayer(ident, false, false, new MapLayer (this.session, true, ident));
			return;

		} else if (type == "Bluetooth search started event") {
			return;

		} else if (type == "Bluetooth search finished event") {
			boolean complete = (Boolean) object;
			if (!complete) {
				// Only an incomplete search shows a message, using message ids 71 and 72.
				this.screenManager.showMessage(71, 72, "", 1);
			}
			return;

		} else if (type == "Bluetooth device connecting event") {
			return;

		} else if (type == "Bluetooth device found event") {
			return;

		} else if (type == "Bluetooth device disconnected event") {
			return;

		} else if (type == DataLoader2.DEFAULT_EVENT && origin == "close midlet event") {
			// Closing is split in two steps: the shutdown splash is shown first, and the teardown
			// is queued as a separate "exit midlet event" so it runs later.
			LaunchScreen splash = new LaunchScreen(screenManager);
			splash.appendMessage ("Shutting down...");
			this.screenManager.switchTo (splash);
			DelayedCallback.invokeLater(this, DataLoader2.DEFAULT_EVENT, "exit midlet event", null, null);
			return;

		} else if (type == DataLoader2.DEFAULT_EVENT && origin == "exit midlet event") {
			// Everything is torn down in order; any Exception is printed, and notifyDestroyed is
			// still called afterwards.
			MIDlet midlet = this;
			try {
				MyMidlet _this = this;
				UsageReporter.stop();
				DataStore.release(false);
				LoadingOverlay menu = _this.screenManager.getMenu();
				menu.setVisible(false);
				menu.spinner.setActive(true);
				DataLoader2.getInstance().setListener(null);
				BluetoothSearchManager.getInstance().stopSearch();
				LocationProvider2.getInstance().stop();
				MapComponent2 mapView = _this.mapController.getMapView().controller;
				// stop rendering thread
				if (mapView.renderThread != null) {
					try {
						MapRenderThread t = mapView.renderThread;
						// Setting terminated under the thread's lock and then notifying wakes a
						// render thread that is waiting on that lock so it can see the flag; join
						// then waits for it to end. An interrupted join leaves renderThread set.
						synchronized (t.lock) {
							t.terminated = true;
							t.lock.notifyAll();
						}
						mapView.renderThread.join();
						mapView.renderThread = null;
					} catch (InterruptedException x) {
					}
				}
				// remove layers
				for (int i = mapView.map.layers.size() - 1; i >= 0; --i) {
					mapView.map.layers.removeElementAt(i);
				}
				MapLayer loadOld = null;
				LayerManager lm = _this.viewController;
				synchronized (lm.layers) {
					for (int i = 0; i < lm.layers.size(); ++i) {
						loadOld = ((AdAsset) lm.layers.elementAt(i)).content;
						// Each managed layer gets onShow and then clearAll, while the layer list
						// is locked.
						loadOld.onShow();
						loadOld.clearAll();
					}
				}
				try {
					DataLoader2.shutdown(false);
				} catch (Throwable x) {
				}
				ResourceCache appCache = _this.session.registry;
				// Each registered DataStore is closed before the registry's type, item and key
				// tables are cleared.
				for (int i = 0; i < appCache.types.size; ++i) {
					((DataStore) appCache.types.items[i]).close();
				}
				appCache.types.clear();
				appCache.items.clear();
				appCache.keys.clear();
				DelayedCallback.stop();
				AutomationLoader.getAutomation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			midlet.notifyDestroyed();
			return;

		} else if (type == DataLoader2.DEFAULT_EVENT && origin == "all setup load requests handled") {
			AutomationLoader.getAutomation();
			return;

		} else if (type == PageLoader.dataSerialEvent) {
			// data arrived
			EventRecord pack = (EventRecord) origin;
			MyMidlet _this = this;
			if (pack.data != PageLoader.idocEvent) {
				throw new RuntimeException ("unhandled serial data event: " + pack.data);
			}
			byte[] rawData = (byte[]) object;
			InputStream sin = new ByteArrayInputStream(rawData);
			try {
				String emailAddr = _this.session.settings.getString("email", "");
				String phoneNum = _this.session.settings.getString("phoneno", "+");
				// Content for an AdAsset is parsed into that asset's layer; any other source goes
				// into the root layer.
				MapLayer destLayer = (pack.source instanceof AdAsset) ? ((AdAsset) pack.source).content : MapLayer.ROOT;
				IdocParser loadPrev = new IdocParser (_this.session, pack.listener, pack.kind, pack.name, _this.isEmulator, (ByteArrayInputStream) sin, emailAddr, phoneNum, destLayer);
				// a source of two string arrays adds its labels and targets as actions
				if (pack.source instanceof String[][]) {
					String[] labels = ((String[][]) pack.source)[0];
					String[] targets = ((String[][]) pack.source)[1];
					TextLinkBuilder.appendActions(pack.listener, loadPrev.lineLayout, labels, targets, _this.screenManager.getSettings());
				}
				MapLayer built = null;
				// A layer event is sent only for an AdAsset source whose document loaded and
				// produced a map layer.
				if (pack.source instanceof AdAsset) {
					if (loadPrev.loaded) built = loadPrev.mapLayer;
					if (built != null) {
						pack.listener.event(PageLoader.layerEvent, pack.source, pack.name, built);
					}
				}
				Page page = new Page (loadPrev.listener, loadPrev.scale, loadPrev.lineLayout, loadPrev.deferredItems,
						new Object[]{loadPrev.baseUrl, loadPrev.title, loadPrev.subtitle, new Integer(loadPrev.alpha), new Integer(loadPrev.backgroundColor)}, false);
				if (loadPrev.mapLayer != null) {
					loadPrev.mapLayer.setLayerPage(page);
				}
				// The listener always receives the built page, whether or not a layer event was
				// sent before it.
				pack.listener.event (PageLoader.idocEvent, pack.source, pack.name, page);
				AutomationLoader.getAutomation();
				new StringBuffer().append("idoc").append(" ").append(pack.name).toString();

			} catch (Exception e) {
				Logger.logError("handle serial data event failed", e);
				String message = (e.getMessage() != null) ? e.getMessage() : "";
				String[] dlgMessage = new String[]{pack.name, message};
				// Parse failures show a dialog with the document name and the exception message
				// (empty if there is none) instead of propagating.
				_this.screenManager.showInfoDialog(5, dlgMessage,  0);

			} finally {
				try {
					// The byte stream is closed on both the success path and the failure path.
					sin.close();
				} catch (IOException x) {
				}
			}
			return;

		} else if (type == "continue from intro mode") {
			this.screenManager.show("layer mode");
			return;

		} else if (type == "LayerMode left action event") {
			this.screenManager.show("map mode");
			return;

		} else if (type == "MapMode left action event") {
			this.screenManager.show("layer mode");
			return;

		} else if (type == "intro mode ready") {
			return;

		} else if (type == "forced sign in mod ready") {
			return;

		} else {
			Logger.logWarning("unhandled event: " + type);
			return;
		}
	}
	
	/**
	 * Buckets the stored startup count for reports: 0, 1, 2-5, 6-10 or 10+. For example, 4 gives
	 * "2-5", 10 gives "6-10" and 11 gives "10+". A non-numeric setting makes parseInt throw.
	 */
	private String getStartupBucket()
	{
		int startups = Integer.parseInt(session.settings.getString("successfulStartups", "0"));
		if (startups == 0)
			return "0";
		if (startups == 1)
			return "1";
		if (startups <= 5)
			return "2-5";
		if (startups <= 10)
			return "6-10";
		return "10+";
	}
	
	public void error (Object type, Object origin, Object uniqueOriginID, String message)
	{
	}
	
	/**
	 * Runs on the setup thread: the five-second sleep keeps the dialog on screen before the close
	 * event is queued.
	 */
	private void exitAfterDelay()
	{
		try {
			Thread.sleep(5 * 1000);
		} catch (InterruptedException x) {
		}
		DelayedCallback.invokeLater(this, DataLoader2.DEFAULT_EVENT, "close midlet event", null, null);
	}

	protected void pauseApp()
	{
	}

	/**
	 * Does not destroy anything directly. It queues the same close event used elsewhere, and the
	 * teardown then ends with notifyDestroyed. The conditional flag is not used.
	 */
	public void destroyApp(boolean conditional)
	{
		DelayedCallback.invokeLater(this, DataLoader2.DEFAULT_EVENT, "close midlet event", null, null);
	}

}
