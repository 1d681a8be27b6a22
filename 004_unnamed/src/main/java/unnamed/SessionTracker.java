/*
 * Counts sessions and reports them in tick requests. The counters are read from the account
 * properties at construction and saved back after every tick. sendTick builds the request URL from
 * the counters, user name, map database and queued cell points. The reply arrives through event,
 * which takes the trimmed response body as the new session id.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class SessionTracker implements Listener {
    private final PageLoader transport;
    private final PropSet props;
    final PropSet settings;
    private final PropSet userProps;
    private final StringBuffer pendingIds = new StringBuffer();
    CacheKey lastPoint = null;
    double lastX = 0;
    double lastY = 0;
    public long startTime = 0;
    long lastTickTime = 0;
    boolean locatorEnabled = false;
    /**
     * The value NO_SESSN means no session yet; hasSession compares against it.
     */
    public String sessionId = "NO_SESSN";
    int searchCount = 0;
    boolean routeEnabled = false;
    public int sceneCount = 0;
    private int locatorCount = 0;
    private int routeCount = 0;

    public SessionTracker(PageLoader pl, PropSet ps, PropSet pt, PropSet pu) {
        transport = pl;
        props = ps;
        // Counters are stored as decimal strings and default to 0; a non-numeric value makes the
        // constructor throw NumberFormatException.
        searchCount = Integer.parseInt(ps.getString("searchcnt", "0"));
        sceneCount = Integer.parseInt(ps.getString("scnt", "0"));
        locatorCount = Integer.parseInt(ps.getString("lcnt", "0"));
        routeCount = Integer.parseInt(ps.getString("rcnt", "0"));
        settings = pt;
        userProps = pu;
    }

    public final void setSessionId(String value) {
        if (value == null) {
            throw new IllegalArgumentException("session id cannot be null");
        }
        if (!value.equals(sessionId)) {
            sessionId = value;
        }
    }

    public final boolean hasSession() {
        return !sessionId.equals("NO_SESSN");
    }

    /**
     * Needs a session and a non-empty username in the account properties.
     */
    public final boolean isLoggedIn() {
        if (!hasSession()) {
            return false;
        }
        return props.getString("username", "").length() > 0;
    }

    /**
     * Queues five comma-separated values for one cell. The length check happens before appending,
     * so the buffer can end a little past 400 characters. Later points are dropped until a tick
     * clears it.
     */
    final void appendPoint(CacheKey key, double coord, double alt) {
        if (pendingIds.length() > 400) {
            return;
        }
        if (pendingIds.length() > 0) {
            pendingIds.append(',');
        }
        pendingIds.append(key.layer);
        pendingIds.append(',');
        pendingIds.append(key.zoom);
        pendingIds.append(',');
        pendingIds.append(key.row);
        pendingIds.append(',');
        pendingIds.append(encodePoint(alt, coord, 11111));
        pendingIds.append(',');
        pendingIds.append(key.column);
    }

    /**
     * Synchronized, so counter updates and draining the queued points happen in one step per tick.
     * Only normal ticks raise the scene count. The locator count rises when the locator is on and
     * the tick isn't routed, and the route count when routing is on and the tick isn't located.
     */
    public final synchronized void sendTick(boolean isLocated, boolean isRouted) {
        ReportLogger.report("session tick", "type", isRouted ? "route" : isLocated ? "locator" : "normal");
        UrlBuilder url = UrlBuilder.create(LocagoAppController.getAppRoot() + "/Tick", PropertyProvider.getInstance());

        boolean isNormal = (!isLocated && !isRouted);
        if (isNormal) {
            sceneCount++;
        }

        boolean loggedIn = false;
        String un;
        // The user name is taken from userProps here, while isLoggedIn reads props.
        if ((un = userProps.getString("username", "")) != null && un != "") {
            loggedIn = true;
        }

        boolean countLocator = locatorEnabled && !isRouted;
        if (countLocator) {
            locatorCount++;
        }

        boolean countRoute = routeEnabled && !isLocated;
        if (countRoute) {
            routeCount++;
        }

        int DB = settings.getInt("mapDb", 1);
        url.addParam("uuid", props.getString("uuid", "0"))
                .addParamIf("uname", un, loggedIn)
                .addParamIf("c", new Integer(sceneCount), isNormal)
                .addParamIf("sc", new Integer(searchCount), isNormal)
                .addParamIf("lc", new Integer(locatorCount), countLocator)
                .addParamIf("p", encodePoint(lastY, lastX, 111), countLocator)
                .addParamIf("rc", new Integer(routeCount), countRoute)
                .addParam("mapDb", new Integer(DB));
        // Queued points are sent once, then cleared.
        if (pendingIds.length() > 0) {
            url.addParam("cid", pendingIds.toString());
            pendingIds.setLength(0);
        }
        transport.loadData(url.toString(), this, "tick event");
        try {
            // Counts are saved after the request has been handed to the loader; a failure in
            // saving is only logged.
            saveCounts();
            DeviceUtils.saveSettings("Account", props);
        } catch (Exception e) {
            Logger.logError("Account.save", e);
        }

    }

    /**
     * Shifts lon by 200 and lat by 100, scales both and rounds, then combines them as lat + lon ×
     * 200 × factor. For example, lat 0, lon 0 and factor 111 give 11100 + 22200 × 22200 =
     * 492851100.
     */
    private static String encodePoint(double lat, double lon, int factor) {
        int encLon = (int) ((lon + 200.0) * (double) factor + 0.5);
        int encLat = (int) ((lat + 100.0) * (double) factor + 0.5);
        return Long.toString((long) encLat + (long) encLon * (long) (factor * 200));
    }

    public final void saveCounts() {
        props.setEntry("scnt", new StringValue(Integer.toString(sceneCount)));
        props.setEntry("lcnt", new StringValue(Integer.toString(locatorCount)));
        props.setEntry("rcnt", new StringValue(Integer.toString(routeCount)));
        props.setEntry("searchcnt", new StringValue(Integer.toString(searchCount)));
    }

    /**
     * Logs an unexpected kind but still reads context as a UTF-8 byte array; an empty body leaves
     * the session id unchanged.
     */
    public final void event(Object source, Object kind, Object param, Object context) {
        if (kind != "tick event") {
            Logger.logErrorMessage("SessionManager: unexpected event " + kind);
        }
        try {
            String sid = new String((byte[]) context, "UTF-8").trim();
            if (sid.length() > 0) {
                setSessionId(sid);
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    public final void error(Object source, Object kind, Object param, String message) {
    }
}
