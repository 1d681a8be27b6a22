package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Environment implements Listener {
    public static Environment instance;
    public final MIDlet midlet;
    public final PageLoader connection;
    public final SessionTracker session;
    public final ResourceCache registry;
    public final MapLoader mapScreen;
    public final PropSet settings;
    public final PropSet sessionStore;
    public final PropSet accountStore;
    public LayerManager geoTracker;
    public long geCoordSeq = 0L;

    public Environment(MIDlet midlet, PageLoader connection, SessionTracker session, ResourceCache registry, MapLoader mapScreen, PropSet settings, PropSet sessionStore, PropSet accountStore) {
        Environment.instance = this;
        this.accountStore = accountStore;
        this.midlet = midlet;
        this.connection = connection;
        this.session = session;
        this.registry = registry;
        this.mapScreen = mapScreen;
        this.settings = settings;
        this.sessionStore = sessionStore;
    }

    final void sendRequest(String operation, ClickableField callback, PropSet params) {
        UrlBuilder ub = UrlBuilder.create(LocagoAppController.getServiceHandlerUrl(operation), PropertyProvider.getInstance()).addParam("_sid", session.sessionId);
        ScrollController.applyAttributes(params, ub);
        connection.loadData(ub.toString(), this, callback);
    }

    final void editLayer(String url, String action) {
        ReportLogger.report(action + " layer", "layer", url);
        UrlBuilder builder = UrlBuilder.create(LocagoAppController.getServiceHandlerUrl("editlayers"), PropertyProvider.getInstance());
        String requestUri = addCredentials(builder).
                addParam("action", action).
                addParam("uuid", settings.getString("uuid", "")).
                addParam("layerURL", url).toString();
        connection.loadData(requestUri, null, null);
    }

    public final void storeCredentials(String userName, String password) {
        accountStore.setEntry("username", new StringValue(userName));
        accountStore.setEntry("password", new StringValue(password));
    }

    public final String getUsername() {
        return accountStore.getString("username", (String)null);
    }

    public final String getPassword() {
        return accountStore.getString("password", (String)null);
    }

    public final UrlBuilder addCredentials(UrlBuilder builder) {
        String userName = getUsername();
        String password = getPassword();
        if (userName == null || userName.equals("")) {
            return builder;
        }
        builder.addParam("username", userName);
        builder.addParam("password", password);
        return builder;
    }

    public final String getDownloadSource() {
        return accountStore.getString("downloadSource", "downloads.example");
    }

    public final String describeSettings() {
        String smth = settings.getString("midletVersion", "unknown");
        StringBuffer sb = new StringBuffer();
        String newLine = ";\n";
        sb.append(new StringBuffer().append("phoneVersion|").
                append(settings.getString("phoneVersion", "<unknown>")).
                append(newLine).toString());
        sb.append(new StringBuffer().append("midletVersion|").
                append(smth).
                append(newLine).toString());
        sb.append(new StringBuffer().append("uuid|").
                append(settings.getString("uuid", "")).
                append(newLine).toString());
        sb.append(new StringBuffer().append("lang|").
                append(settings.getString("lang", "")).
                append(newLine).toString());
        return sb.toString();
    }

    public final void event(Object src, Object evt, Object p2, Object param) {
        if (src == DataLoader2.DEFAULT_EVENT) {
            DelayedCallback.invokeLater(this, PageLoader.dataSerialEvent, evt, p2, param);
            return;
        }
        if (src == PageLoader.dataSerialEvent) {
            String result = null;
            try {
                result = new String((byte[]) param, "UTF-8");
                DataObject reply = new JsonParser().parse(result);
                DataObject error = reply.lookup("error", null, null);
                if (error == null) {
                    ((ClickableField) evt).handleAction(reply);
                    return;
                }
                switch (error.getInt("code", -1)) {
                    case 14: {
                        Gui.getInstance().showMessage('\u0002', '\u000e', null, 1);
                        break;
                    }
                    default: {
                        Gui.getInstance().showMessage('\u0002', '\r', null, 1);
                        break;
                    }
                }
            }
            catch (Exception ex) {
                Logger.logError(new StringBuffer().append("Parsing geocoding reply: ").
                        append(result).toString(), ex);
            }
            return;
        }
        Logger.logErrorMessage(new StringBuffer().append("Environment: unexepcted event ").
                append(src).toString());
    }

    public final void error(Object src, Object evt, Object p2, String param) {
        if (src == DataLoader2.DEFAULT_EVENT) {
            Gui.getInstance().showMessage('\u0002', '\'', param, 1);
        }
    }

    public final String getMidletVersion() {
        return settings.getString("midletVersion", "unknown");
    }

    public final String getPremiumId() {
        return accountStore.getString("premiumId", "");
    }
}
