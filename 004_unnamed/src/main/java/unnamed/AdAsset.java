/*
 * Holds one layer's feed entry with its name and label, and fetches a picture for it through the
 * manager's host. getImage resolves the layer page's subtitle against the base of the page URL and
 * starts one load at a time. Nothing in this class assigns image, so it stays null until other
 * code in the package sets it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AdAsset {
    public final String name;
    public final String label;
    public final MapLayer content;
    public final boolean persistent;

    private final LayerManager manager;
    boolean loading = false;
    /**
     * Counts issued requests; once it reaches 3, getImage stops requesting and only returns image.
     */
    private int retryCount = 0;

    Image image = null;

    public AdAsset (LayerManager manager, String name, String label,
      MapLayer currentFeed, boolean persistent) {
    	super ();
        this.manager = manager;
        this.persistent = persistent;
        this.name = name;
        this.label = label;
        this.content = currentFeed;
    }

    public final String getTitle() {
        if (content.getLayerPage() != null) {
            return content.getLayerPage().title;
        }
        return "";
    }

    /** Requests the image once (at most three attempts) and returns it, or null if not loaded yet.
    */
    public final Image getImage() {
        synchronized(this) {
            // Checking and incrementing under the lock lets only one caller start a request while
            // loading is set.
            if (loading || retryCount > 2) {
                return image;
            }
            String imageUrl;
            // A null subtitle means the page names no picture, so no request is made and nothing
            // is counted.
            if ((imageUrl = content.getLayerPage().subtitle) == null) {
                return null;
            }

            final String baseUrl = Page.baseUrl(content.getLayerPage().pageUrl);
            imageUrl = Page.resolveUrl (baseUrl, imageUrl);
            manager.host.loadImage(imageUrl, manager, this, (byte) 1, 0, 0,
                manager.context.session.sessionId);
            loading = true;
            retryCount++;
        }
        return null;
    }

    public final String toString() {
        return hashCode() + ": " + label;
    }
}
