/*
 * Serves ads as a lazily created singleton that is also a Listener. requestAd either builds a
 * local upgrade ad or asks the server's /ads/get.jsp endpoint, passing this instance and the
 * caller's listener to the loader. event then parses the JSON reply and passes entry "0" on as an
 * "ad loaded event". When the ad dialog reports its first option, event builds a click-tracking
 * URL and runs a script, and any reply from that dialog closes it. showAd and buildAdPage are
 * static helpers for reporting an impression and laying out an ad's lines as a Page.
 */
package unnamed;


public final class AdManager implements Listener {
   private static AdManager instance = null;
   /**
    * When false, requestAd does nothing at all, so the counter below does not advance either.
    */
   private boolean enabled = true;
   /**
    * Only stored and returned here; nothing in this class reads it.
    */
   private int refreshInterval = 15;
   /**
    * Counts the requests made while enabled; requestAd takes it modulo 3.
    */
   private int eventCounter = 0;

   private AdManager() {
   }

   /**
    * Synchronized so that concurrent first calls cannot create two instances; every later call
    * returns the same object.
    */
   public static synchronized AdManager getInstance() {
      if (instance == null) {
         instance = new AdManager();
      }

      return instance;
   }

   public final void setEnabled(boolean enable) {
      this.enabled = enable;
   }

   public final int getRefreshInterval() {
      return this.refreshInterval;
   }

   public final void setRefreshInterval(int interval) {
      this.refreshInterval = interval;
   }

   /**
    * The payload is JSON bytes, decoded with the platform default charset. Entry "0" is forwarded
    * to the source, which must be an Listener. Parse errors are logged; errors while
    * forwarding are dropped silently.
    */
   public final void event(Object eventId, Object source, Object tag, Object data) {
      if (eventId == DataLoader2.DEFAULT_EVENT) {
         try {
            String jsonString = new String((byte[])data);
            DataObject obj = new JsonParser().parse(jsonString);

            try {
               DataObject item1 = obj.getEntry(Integer.toString(0), (DataObject)null);
               ((Listener)source).event("ad loaded event", null, null, item1);
            } catch (Exception ignored) {
               return;
            }
         } catch (Exception e) {
            Logger.logError("failed to parse ad", e);
            return;
         }
      } else if (eventId == "Dialog reply event" && source == "ad dialog id") {
         if (data == "first option reply") {
            DataObject adInfo = (PropSet)tag;
            String venderId = adInfo.getString("source", "unknown");
            String clickUrl = adInfo.getString("clickUrl", "");
            // The click goes through the ads "click" endpoint, which receives the vendor as source
            // and the original click URL as the id parameter.
            String url = buildAdUrl(Environment.instance, "click", venderId, clickUrl);
            // The internal ad runs the upgrade script directly; any other vendor opens the click
            // URL in the browser, escaped so that it stays inside the single-quoted script
            // literal.
            String script = "internal ad".equalsIgnoreCase(venderId) ? "app.upgrade()" : new StringBuffer().append("app.browse('").append(quoteScriptString(url)).append("');").toString();
            ScriptRunner.getInstance().runScript(script, null, null, null);
         }

         Gui.getInstance().closeDialog();
      }

   }

   public final void error(Object eventId, Object source, Object tag, String errorMsg) {
   }

   /**
    * Escapes text for a single-quoted script string: backslash and both quote kinds get a leading
    * backslash, and newline and carriage return become \n and \r, so it's becomes it\'s. The
    * buffer starts 8 characters larger than the input to leave room for a few escapes.
    */
   private static String quoteScriptString(String text) {
      StringBuffer sb = new StringBuffer(text.length() + 8);

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '\\' || c == '\'' || c == '"') {
            sb.append('\\').append(c);
         } else if (c == '\n') {
            sb.append("\\n");
         } else if (c == '\r') {
            sb.append("\\r");
         } else {
            sb.append(c);
         }
      }

      return sb.toString();
   }

   /**
    * Lays out an ad as a Page. adLines[0] is the vendor and index 1 is skipped; each line from
    * index 2 on becomes an image if it starts with "http" and a text line otherwise. Lines are
    * URL-decoded unless the vendor is the internal ad. A header message is written first in font
    * size 6, and the saved stack depth lets that size be popped before the alignment is set for
    * the rest.
    */
   public static Page buildAdPage(String[] adLines, int width) {
      String venderId = adLines[0];
      StyleStack atts;
      int tmp = (atts = new StyleStack()).getStackDepth();
      atts.pushStyle(StyleStack.FONT_SIZE, new Integer(6));
      LineLayout layout;
      (layout = new LineLayout(width, atts)).append(new TextLine(Messages.getMessage(74), atts));
      layout.closeLine();
      atts.popStyles(tmp);
      atts.pushStyle(StyleStack.H_ALIGN, new Integer(1));
      layout.closeLine();

      for(int i = 2; i < adLines.length; ++i) {
         String adLine = venderId.equalsIgnoreCase("internal ad") ? adLines[i] : PathPoint.urlDecode(adLines[i]);
         StyleStack lineAtts = atts;
         LineLayout lineLayout = layout;
         if (adLine.startsWith("http")) {
            ImageItem image;
            (image = new ImageItem(null, width, lineLayout, lineAtts, true)).activate();
            image.setSource(adLine);
            image.setHeight(50);
            image.rebuildMenu(lineAtts);
            lineLayout.append(image);
            lineLayout.closeLine();
         } else {
            lineLayout.append(new TextLine(adLine, lineAtts));
            lineLayout.closeLine();
         }

         lineLayout.closeLine();
      }

      layout.closeLine();
      // The Page options start from the defaults, with only slot 4 replaced.
      Object[] options;
      (options = Page.defaultOptions())[4] = new Integer(-1);
      Page adPage = new Page(null, width, layout, new ObjectList(), options, false);
      return adPage;
   }

   public final void requestAd(Listener listener, String layer) {
      if (this.enabled) {
         // every third request shows the built-in upgrade ad instead of a server ad
         if (++this.eventCounter % 3 == 0) {
            PropSet items;
            (items = new PropSet()).putIndexed(0, new StringValue(Messages.getMessage(86)));
            PropSet adInfo;
            (adInfo = new PropSet()).setEntry("source", new StringValue("internal ad"));
            adInfo.setEntry("clickUrl", new StringValue(LocagoAppController.getDownloadUrl()));
            adInfo.setEntry("items", items);
            // The local ad reaches the listener through DelayedCallback under the same "ad loaded
            // event" name that a server reply uses, with its text as item 0 of "items".
            DelayedCallback.invokeLater(listener, "ad loaded event", "internal ad", null, adInfo);
         } else {
            // The request carries the device uuid (default "0"), the map centre, app and phone
            // info and the canvas size; the username is added only when it is non-null.
            String uuid = Environment.instance.settings.getString("uuid", "0");
            double centerX = Environment.instance.mapScreen.getMapView().controller.map.centerX;
            double centerY = Environment.instance.mapScreen.getMapView().controller.map.centerY;
            String username = Environment.instance.getUsername();
            String tmp = UrlBuilder.create(LocagoAppController.getBaseUrl() + "/ads/get.jsp", PropertyProvider.getInstance()).addParam("layer", layer).addParam("uuid", uuid).addParam("x", Double.toString(centerX)).addParam("y", Double.toString(centerY)).addParamIf("username", username, username != null).addParam("downloadSource", Environment.instance.getDownloadSource()).addParam("midletVersion", Environment.instance.getMidletVersion()).addParam("phoneVersion", Environment.instance.settings.getString("phoneVersion", "")).addParam("w", new Integer(Gui.getCanvas().getWidth())).addParam("h", new Integer(Gui.getCanvas().getHeight())).addParam("testing", new Boolean(false).toString()).toString();
            // The reply is handled by this instance's event method, which forwards the parsed
            // entry to its source argument.
            DataLoader2.getInstance().loadWithCacheMode(tmp, "", false, null, (byte)4, this, listener);
         }
      }

   }

   /**
    * Records an impression: it logs a "show ad" report for the vendor, then requests the
    * /ads/show.jsp URL with null for the remaining loadData arguments.
    */
   public static void showAd(Environment environment, String venderId, String adId) {
      String action = "show";
      ReportLogger.report(new StringBuffer().append(action).append(" ad").toString(), "source", venderId);
      String url = buildAdUrl(environment, action, venderId, adId);
      environment.connection.loadData(url, null, null);
   }

   /**
    * Builds <base>/ads/<action>.jsp with the uuid, action, source and id parameters, so the action
    * "click" gives /ads/click.jsp.
    */
   private static String buildAdUrl(Environment environment, String action, String venderId, String adId) {
      return UrlBuilder.create(new StringBuffer().append(LocagoAppController.getBaseUrl()).append("/ads/").append(action).append(".jsp").toString(), PropertyProvider.getInstance()).addParam("uuid", environment.settings.getString("uuid", "0")).addParam("action", action).addParam("source", venderId).addParam("id", adId).toString();
   }
}
