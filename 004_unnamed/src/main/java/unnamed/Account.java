package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

public final class Account implements Listener {
    public final Environment environment;
    private final Listener listener;
    private boolean replyReceived = false;
    private boolean initial = true;
    private PropSet response = null;
    private int errorCode = -1;
    private String updateUrl = null;
    private boolean forceUpdate = false;

    public Account(String midletVersion, String phoneVersion, String lang, String phoneLanguage, Environment environment, Listener lsn) {
        this.environment = environment;
        this.listener = lsn;

        String userName = getSetting("username", "");
        String password = getSetting("password", "");
        if (!userName.equals("")) {
            this.environment.storeCredentials(userName, password);
        }
        environment.settings.setEntry("midletVersion", new StringValue(midletVersion));
        environment.settings.setEntry("lang", new StringValue(lang));
        environment.settings.setEntry("phoneVersion", new StringValue(phoneVersion));
        if (phoneLanguage != null) {
            environment.settings.setEntry("phoneLanguage", new StringValue(phoneLanguage));
        }
    }

    private static String getString(PropSet propSet, String name) {
        try {
            StringValue stringValue = (StringValue) propSet.lookup(name, null, null);
            if (stringValue == null) {
                return null;
            }
            return stringValue.value;
        } catch (Exception ex) {
            return null;
        }
    }

    public final void login(String userName, String password, boolean keepBuilding) {
        environment.storeCredentials(userName, password);
        initial = false;
        sendLogin(keepBuilding ? 6 : 1);
    }

    public final void sendLogin(int what) {
        UrlBuilder urlBuilder = UrlBuilder.create(LocagoAppController.getServiceHandlerUrl("login"), PropertyProvider.getInstance());
        boolean builder = what != 4;
        CacheKey plotCoordinate = DeviceUtils.getCellLocation();
        urlBuilder.addParam("phoneVersion", getSetting("phoneVersion", "<unknown>"))
        .addParam("midletVersion", getSetting("midletVersion", "unknown"))
        .addParam("uuid", getSetting("uuid", "0"))
        .addParam("lang", getSetting("lang", "eng"))
        .addParam("downloadSource", environment.getDownloadSource())
        .addParam("premiumId", environment.getPremiumId())
        .addParamIf("cc", plotCoordinate, plotCoordinate != null);
        environment.addCredentials(urlBuilder);
        SessionTracker session = environment.session;
        UrlBuilder urlBuilder2 = urlBuilder;
        SessionTracker session2 = session;
        int minutes = session2.settings.getInt("mapDb", (int)'\u0001');
        urlBuilder2.addParamIf("c", new Integer(session2.sceneCount), builder).addParamIf("mapDb", new Integer(minutes), builder).addParam("sc", new Integer(session2.searchCount)).addParamIf("sid", session2.sessionId, session2.hasSession());
        environment.connection.loadData(urlBuilder.toString(), this, new Integer(what));
    }

    public final int incrementStartups() {
        int successfulStartups = environment.settings.getInt("successfulStartups", 0) + 1;
        try {
            environment.settings.setEntry("successfulStartups", new IntValue(successfulStartups));
            DeviceUtils.saveSettings("Account", environment.settings);
        }
        catch (Exception ex) {
            Logger.logError("failed to store account settings", ex);
        }
        return successfulStartups;
    }

    public final void event(Object src, Object evt, Object p2, Object param) {
        if (src == "MapRenderThread before buffer switch event id") {
            SessionTracker ce = environment.session;
            if (System.currentTimeMillis() - ce.startTime > 900000L) {
                ce.startTime = System.currentTimeMillis();
                ce.locatorEnabled = ce.startTime - ce.lastTickTime < 10000L;
                ce.sendTick(false, false);
            }
            return;
        }
        if (src == "MapRenderThread after buffer switch event id" || src == "MapRenderThread before update event id") {
            return;
        }
        if (src == "Dialog reply event") {
            if (evt == "force update dialog id") {
                ReportLogger.report("forced update", "accepted", new Boolean(param == "first option reply").toString());
                if (param == "first option reply") {
                    launchBrowser();
                    return;
                }
                if (param == "second option reply") {
                    listener.event(DataLoader2.DEFAULT_EVENT, "close midlet event" , null, null);
                    return;
                }
            }
            else if (evt == "update dialog id") {
                ReportLogger.report("application update", "accepted", new Boolean(param == "first option reply").toString());
                if (param == "first option reply") {
                    launchBrowser();
                    return;
                }
                if (param == "second option reply") {
                    Gui.getInstance().closeDialog();
                    return;
                }
            }
            else {
                Logger.logErrorMessage("Account: unhandled dialog response for " + evt);
                return;
            }
        }
        else {
            switch((Integer)evt) {
                case 0:
                case 1:
                case 4:
                case 6: {
                    final boolean keepBuilding = (Integer)evt == 6;
                    String result = null;
                    try {
                        result = new String((byte[]) param, "UTF-8");
                        DataObject reply = new JsonParser().parse(result);
                        DataObject error = reply.lookup("error", null, null);
                        if (error == null) {
                            response = (PropSet) reply;
                            String sessionId = response.getString("sid", (String)null);
                            String email = response.getString("email", "@");
                            String phoneNo = response.getString("phoneno", "+");
                            if (environment.getUsername() != null) {
                                environment.settings.setEntry("username", new StringValue(environment.getUsername()));
                                environment.settings.setEntry("password", new StringValue(environment.getPassword()));
                                environment.settings.setEntry("email", new StringValue(email));
                                environment.settings.setEntry("phoneno", new StringValue(phoneNo));
                                saveAccount();
                                environment.session.setSessionId(sessionId);
                            }
                            String x = response.getString("x", (String)null);
                            String y = response.getString("y", (String)null);
                            String h = response.getString("h", (String)null);
                            environment.accountStore.setEntry("login_x", new StringValue(x));
                            environment.accountStore.setEntry("login_y", new StringValue(y));
                            environment.accountStore.setEntry("login_h", new StringValue(h));
                            if ((Integer)evt == 4 && x != null) {
                                MapComponent mapComponent = environment.mapScreen.getMapView();
                                double xCoord = RoundedNumber.roundToFiveDecimals(Double.parseDouble(x));
                                double yCoord = RoundedNumber.roundToFiveDecimals(Double.parseDouble(y));
                                double height = Double.parseDouble(h);
                                mapComponent.controller.map.setCenterX(xCoord);
                                mapComponent.controller.map.setCenterY(yCoord);
                                mapComponent.controller.map.setViewHeight(height);
                                mapComponent.controller.map.setRotation(0);
                                mapComponent.canvas.repaint();
                            }
                            String adFrequency = response.getString("adFrequency", "15");
                            AdManager.getInstance().setRefreshInterval(Integer.parseInt(adFrequency));
                            boolean adsEnabled = response.getBoolean("adsEnabled", true);
                            AdManager.getInstance().setEnabled(adsEnabled);
                            DataObject clearCacheFrom = response.lookup("clearCacheFrom", null, null);
                            clearCache(clearCacheFrom);
                            String serverUrl = response.getString("serverURL", (String)null);
                            if (serverUrl != null) {
                                LocagoAppController.setBaseUrl(serverUrl);
                            }
                        }
                        else if ((Integer)evt != 4) {
                            response = null;
                            errorCode = Messages.validIndex(error.getInt("code", -1));
                            StringValue empty = new StringValue("");
                            environment.settings.setEntry("username", empty);
                            environment.settings.setEntry("password", empty);
                            if ((Integer)evt == 0) {
                                Gui.getInstance().showMessage('%', errorCode, null, 1);
                            }
                        }
                    }
                    catch (Exception ex) {
                        if (result != null) {
                            String partial = result.substring(0, Math.min(result.length(), 25));
                            Logger.logError("Login" + (result != null ? ", " + partial : ""), ex);
                        }
                        else {
                            Logger.logError("Login", ex);
                        }
                    }

                    AutomationLoader.getAutomation();
                    if (initial) {
                        synchronized (this) {
                            replyReceived = true;
                            notifyAll();
                        }
                    }
                    else if ((Integer)evt != 4) {
                        try {
                            afterLogin(keepBuilding);
                        }
                        catch (Exception ex2) {
                            Logger.logError("postLogin", ex2);
                        }
                    }
                    break;
                }
                case 2: {
                    try {
                        DataObject reply2 = new JsonParser().parse(new String((byte[]) param, "UTF-8"));
                        DataObject error2 = reply2.lookup("error", null, null);
                        if (error2 == null) {
                            Gui.getInstance().popHandler();
                            Gui.getInstance().showMessage('\0', '0', null, 0);
                            login(environment.getUsername(), environment.getPassword(), true);
                        }
                        else {
                            int code = Messages.validIndex(error2.getInt("code", -1));
                            Gui.getInstance().showMessage('.', code, null, 1);
                        }
                    }
                    catch (Exception ex3) {
                        Logger.logError("signup failed", ex3);
                    }
                    break;
                }
                case 5: {
                    try {
                        DataObject reply3 = new JsonParser().parse(new String((byte[]) param, "UTF-8"));
                        DataObject error3 = reply3.lookup("error", null, null);
                        if (error3 == null) {
                            Gui.getInstance().showMessage('\0', '<', null, 0);
                        }
                        else {
                            int code2 = Messages.validIndex(error3.getInt("code", -1));
                            Gui.getInstance().showMessage('\u0002', code2, null, 1);
                        }
                    }
                    catch (Exception ex4) {
                        Logger.logError("post rate failed", ex4);
                    }
                    break;
                }
            }
            return;
        }
    }

    private void launchBrowser() {
        try {
            String lang = getSetting("lang", "eng");
            boolean overrideLang = !lang.equalsIgnoreCase(getSetting("phoneLanguage", lang));
            String url = UrlBuilder.create(updateUrl, PropertyProvider.getInstance()).addParamIf("lang", lang, overrideLang).addParam("downloadSource", Environment.instance.getDownloadSource()).addParam("premiumId", Environment.instance.getPremiumId()).toString();
            DeviceUtils.openUrl(environment.midlet, url);
        }
        catch (ConnectionNotFoundException ex) {
            Logger.logError("Launch browser", ex);
        }
    }

    public final synchronized void error(Object src, Object code, Object extra, String param) {
        errorCode = 37;
        if (!initial) {
            return;
        }
        replyReceived = true;
        notifyAll();
    }

    public final void afterLogin(boolean builder) {
        if (response != null) {
            if (environment.session.isLoggedIn()) {
                listener.event("logged in event", null, null, new Boolean(builder));
            }
            if (initial) {
                String updateMessage = getString(response, "updateMsg");
                updateUrl = getString(response, "updateUrl");
                forceUpdate = (getString(response, "forceUpdate") != null);
                if (updateMessage != null) {
                    int yesMessageIndex = forceUpdate ? 28 : 56;
                    int noMessageIndex = forceUpdate ? 20 : 57;
                    Hashtable params = DialogScreen.createDialog(forceUpdate ? "force update dialog id" : "update dialog id",
                            updateMessage, 2, yesMessageIndex, noMessageIndex);
                    Gui.getInstance().pushDialog(new DialogScreen(Gui.getInstance().getTitleBar(), params, this));
                }
            }
            addLayers(response.lookup("newLayers", null, null));
        }
        else {
            Gui.getInstance().showMessage('%', errorCode, null, 1);
        }
    }

    public final void saveAccount() {
        try {
            environment.session.saveCounts();
            DeviceUtils.saveSettings("Account", environment.settings);
        }
        catch (Exception ex) {
            Logger.logError("Account.save", ex);
        }
    }

    private void addLayers(DataObject layers) {
        if(layers == null) {
            return;
        }

        String groupName;
        int i = 0;
        while((groupName = layers.getStringByInt(i)) != null) {
            listener.event("add account layer event", null, null,  groupName);
            i++;
        }

        Gui.getInstance().showMessage('\0', '/', null, 0);
    }

    // Entries ending in "**" clear everything under that prefix; other entries clear a single key.
    private static void clearCache(DataObject layers) {
        if (layers == null) {
            return;
        }

        DataLoader2 cache = DataLoader2.getInstance();
        ImageCache soft = ImageCache.getInstance();

        String value, keyThatEndsWithStars;
        int c = 0;
        while ((value = layers.getStringByInt(c)) != null) {
            if ((keyThatEndsWithStars = value).endsWith("**")) {
                keyThatEndsWithStars = keyThatEndsWithStars.substring(0, keyThatEndsWithStars.length() - 2);
                cache.getCache().removeWithPrefix(keyThatEndsWithStars);
            }
            else {
                cache.getCache().delete(value);
                soft.remove(value);
            }
            c++;
        }
    }

    public final String getSetting(String key, String defaultValue) {
        return environment.settings.getString(key, defaultValue);
    }

    public final synchronized boolean isReplyReceived() {
        return replyReceived;
    }
}
