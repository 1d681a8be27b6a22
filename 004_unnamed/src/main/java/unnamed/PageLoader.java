/*
 * Builds request URLs for documents, images and data, hands them to DataLoader2 or ImageCache, and
 * routes the replies back. Each loader request carries an EventRecord holding the caller's source,
 * listener and a tag. event() forwards records tagged DataLoader2.DEFAULT_EVENT straight to their
 * listener. Document replies tagged idocEvent are posted through DelayedCallback to the
 * constructor's listener as dataSerialEvent, with the record as source. Errors go to the record's
 * listener.
 */
package unnamed;

public final class PageLoader implements Listener {

    private final DataLoader2 loader;
    private final Listener listener;
    private final ImageCache imageLoader;
    private final String language;
    private final String midletVersion;
    private final String docBase;
    private final String idocBase;
    /**
     * Settings read on every document request for the optional premiumId and downloadSource
     * parameters.
     */
    private final PropSet params;

    /**
     * Tag of document replies delivered to the constructor's listener; their source is the
     * EventRecord, whose name and kind hold the document name and line.
     */
    public static final Object dataSerialEvent = "DATA SERIAL EVENT";
    public static final Object idocEvent = "IDOC EVENT";
    public static final Object layerEvent = "LAYER EVENT";

    public PageLoader(String language, String midletVersion, PropSet params, Listener listener) {
        this.listener = listener;
        this.language = language;
        this.midletVersion = midletVersion;
        this.params = params;
        this.docBase = LocagoAppController.getAppRoot();
        this.idocBase = LocagoAppController.getAppRoot();
        loader = DataLoader2.getInstance();
        imageLoader = ImageCache.getInstance();
    }

    public final void loadDocument(String name, Listener listener, Object payload,
      int line, byte mode, String sid) {
        loadDocumentWithParams(name, null, listener, payload, line, mode, sid);
    }

    public final void loadDocumentWithParams(String name, PropSet params_,
      Listener listener, Object payload, int line, byte mode, String sid) {
        EventRecord event = new EventRecord(payload, listener, idocEvent);
        event.kind = line;
        UrlBuilder loc = UrlBuilder.create(name, PropertyProvider.getInstance());

        // Attributes from params_ go into loc before its string is taken, so they end up inside
        // the url string that the branches below rebuild from.
        try {
            ScrollController.applyAttributes(params_, loc);
        } catch (Exception e) {
            Logger.logError("Failed to add idoc reload parameter", e);
        }

        String url = loc.toString();
        if (url.startsWith("idoc:///")) {
            loc = UrlBuilder.create(new StringBuffer().append(this.idocBase).append(
              url.substring(7)).toString(), PropertyProvider.getInstance());
        } else if (url.startsWith("i:")) {
            loc = UrlBuilder.create(new StringBuffer().append(this.docBase).append(
              "/GetDoc").toString(), PropertyProvider.getInstance());
            name = LocagoAppController.resolveUrl(url);
            loc.addParam("id", name);
            if (mode == 3) {
                mode = 1;
            }
        } else {
            loc = UrlBuilder.create(new StringBuffer().append(this.docBase).append(
              "/GetDoc").toString(), PropertyProvider.getInstance());
            loc.addParam("id", url);
        }
        // event.name holds the name before the shared parameters are added; for "i:" names it is
        // the resolved id.
        event.name = name;

        String premiumId = params.getString("premiumId", "");
        String downloadSource = params.getString("downloadSource", "");
        // _sid is added when non-null; lang, premiumId and downloadSource only when non-empty;
        // midletVersion always.
        loc.addParamIf("_sid", sid, sid != null).addParamIf("lang", language, !Messages
          .isNullOrEmpty(language)).addParamIf("premiumId", premiumId, !Messages
          .isNullOrEmpty(premiumId)).addParamIf("downloadSource", downloadSource,
          !Messages.isNullOrEmpty(downloadSource)).addParam("midletVersion",
          midletVersion);
        name = loc.toString();
        loader.loadWithCacheMode(name, null, false, event.name, mode, this, event);
    }

    public final void loadImageWithSid(String name, Listener listener, Object payload,
      String sid) {
        loadImage(name, listener, payload, (byte) 1, 0, 0, sid);
    }

    public final void loadImage(String name, Listener listener, Object payload,
      byte mode, int width, int height, String sid) {
        UrlBuilder loc = UrlBuilder.create(new StringBuffer().append(LocagoAppController
          .getAppRoot()).append("/GetImage").toString(), PropertyProvider.getInstance());
        // Requested width and height apply only to plain names; symbol references are sent with
        // both set to 0, and the '.' test looks at the whole name, "i:" prefix included.
        if (name.indexOf("i:") == 0) {
            // symbol reference: served from the symbols location, png by default
            String url = new StringBuffer().append(LocagoAppController.getSymbolsUrl())
              .append('/').append(name.substring(2)).toString();
            if (name.indexOf('.') < 0) {
                url = new StringBuffer().append(url).append(".png").toString();
            }
            loc.addParam("url", url).addParam("width", new Integer(0)).addParam(
              "height", new Integer(0));
        } else {
            loc.addParam("url", name).addParam("width", new Integer(width)).addParam(
              "height", new Integer(height));
        }
        // destUrl is taken before _sid is added, so only the first string passed to requestImage
        // carries the sid.
        String destUrl = loc.toString();
        String cacheId = loc.addParamIf("_sid", sid, sid != null).toString();
        this.imageLoader.requestImage(cacheId, destUrl, mode, listener, payload);
    }

    /**
     * Fetched with cache mode 4; the reply reaches sink tagged DataLoader2.DEFAULT_EVENT, with
     * source passed back as given.
     */
    public final void loadData(String url, Listener sink, Object source) {
        loader.loadWithCacheMode(url, null, false, null, (byte) 4, this,
          new EventRecord(source, sink, DataLoader2.DEFAULT_EVENT));
    }

    /**
     * Uses the loader's plain load rather than a cache mode; the reply reaches listener as
     * DEFAULT_EVENT with a null source.
     */
    public final void loadLayer(String url, Listener listener) {
        loader.load(url, null, false, this, new EventRecord(null, listener,
          DataLoader2.DEFAULT_EVENT));
    }

    public final void removeRequest(String url) {
        loader.getCache().delete(url);
    }

    public final void clearRequests() {
        loader.getCache().reset();
    }

    /**
     * A source that isn't an EventRecord fails the cast and is logged like any other failure;
     * records with any other tag are dropped.
     */
    public final void event(Object type, Object source, Object dest, Object arg) {
        try {
            EventRecord ev = (EventRecord) source;
            boolean handled = false;
            if (ev.data == DataLoader2.DEFAULT_EVENT) {
                if (ev.listener != null) {
                    ev.listener.event(DataLoader2.DEFAULT_EVENT, ev.source, dest, arg);
                }
                handled = true;
            } else if (ev.data == idocEvent) {
                DelayedCallback.enqueue(this.listener, dataSerialEvent, source, dest, arg);
                handled = true;
            }
            if (!handled) {
                return;
            }
            return;
        } catch (Throwable t) {
            Logger.logError("Loader", t);
            return;
        }
    }

    /**
     * source must be an EventRecord; the caller's source is passed on, under the record's tag
     * (idocEvent for documents), as for replies.
     */
    public final void error(Object type, Object source, Object dest, String message) {
        EventRecord ev = (EventRecord) source;
        if (ev.listener != null) {
            ev.listener.error(ev.data, ev.source, dest, message);
        }
    }

}
