/*
 * Keeps the list of AdAsset layers and acts as the listener for all of them. createLayer adds an
 * asset, makes it current when none is, and asks the PageLoader for its page. The replies come
 * back through event, which attaches pages and icons, reloads a page on request or removes a
 * layer. switchTo deactivates the old current layer, activates the new one and publishes it to
 * scripts as "layer". Lookups and changes of the vector take its lock, so loader callbacks and UI
 * calls can share it.
 */
package unnamed;

import java.util.Vector;


/**
 * The app's layers as a carousel: one AdAsset per layer page, the current one shown by
 * LayerScreen and ItemStrip. Loads each layer's page and strip icon and receives them.
 */
public final class LayerManager implements Listener {
    /** The layers, in carousel order; also the lock for changes. */
    public final Vector layers = new Vector();
    public AdAsset currentLayer;
    final PageLoader host;
    final Environment context;
    private final SessionTracker session;

    public LayerManager(Environment context, PageLoader host, SessionTracker session) {
        this.context = context;
        this.host = host;
        this.session = session;
        context.geoTracker = this;
    }

    /**
     * Adds a layer for the page at url (unless one with that url is there) and loads the page.
     */
    public final AdAsset createLayer(String url, boolean persistent, boolean select, MapLayer layer) {
        // The url identifies a layer, so adding the same url twice returns the first asset and
        // does not load its page again.
        AdAsset asset = findLayer(url);
        if (asset != null) {
            return asset;
        }
        asset = new AdAsset(this, url, layer.getLayerName(), layer, persistent);
        // Makes this manager the map layer's listener, so that layer's reload and remove requests
        // come to event below.
        layer.setListener(this);
        synchronized (layers) {
            layers.addElement(asset);
        }
        if (currentLayer == null || select) {
            switchTo(asset);
        }
        // Mode 1 is used for a layer's first load and mode 3 for reloads; the page width is always
        // the canvas width.
        loadPage(asset, url, null, (byte) 1);
        return asset;
    }

    private void loadPage(AdAsset asset, String url, PropSet params, byte mode) {
        host.loadDocumentWithParams(url, params, this, asset, Gui.getCanvas().getWidth(), mode,
          session.sessionId);
    }

    /**
     * Loads every layer page again, e.g. after signing in.
     */
    public final void refreshAll() {
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                AdAsset asset = (AdAsset) layers.elementAt(i);
                // asset.name holds the url the layer was created with.
                loadPage(asset, asset.name, null, (byte) 3);
            }
        }
    }

    public final void switchTo(AdAsset asset) {
        if (asset == null) {
            return;
        }
        // The old current layer is switched off first; switching to the layer that is already
        // current only sets it active again.
        if (currentLayer != null && currentLayer != asset) {
            currentLayer.content.setActive(false);
        }
        currentLayer = asset;
        asset.content.setActive(true);
        ScriptRunner.getInstance().setGlobal("layer", asset.content);
    }

    /**
     * The layer offset places from the current one, wrapping around; null without layers.
     */
    public final AdAsset getLayerByOffset(int offset) {
        synchronized (layers) {
            int n = layers.size();
            if (n == 0) {
                return null;
            }
            // Java's % can be negative, so the index is shifted by n: with 3 layers, the current
            // one at 0 and offset -1, -1 % 3 is -1 and the result is index 2.
            int i = (indexOfLayer(currentLayer) + offset) % n;
            return (AdAsset) layers.elementAt(i < 0 ? i + n : i);
        }
    }

    public final int indexOfLayer(AdAsset asset) {
        // A layer not in the list counts as index 0, so offsets from a missing or null current
        // layer start at the first layer.
        return Math.max(layers.indexOf(asset), 0);
    }

    /** The layer loaded from url. */
    public final AdAsset findLayer(String url) {
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                AdAsset asset = (AdAsset) layers.elementAt(i);
                if (asset.name.equals(url)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /** The layer whose map layer has the given name. */
    public final AdAsset findLayerByName(String name) {
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                AdAsset asset = (AdAsset) layers.elementAt(i);
                // Matches either the map layer's name or the asset's label.
                if (name.equals(asset.content.getLayerName()) || name.equals(asset.label)) {
                    return asset;
                }
            }
        }
        return null;
    }

    private AdAsset findByPage(Object page) {
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                AdAsset asset = (AdAsset) layers.elementAt(i);
                if (asset.content.getLayerPage() == page) {
                    return asset;
                }
            }
        }
        return null;
    }

    public final void event(Object type, Object source, Object dest, Object arg) {
        // The source is the asset that was passed to loadDocumentWithParams, so the loaded page
        // goes to the layer that asked for it.
        if (type == PageLoader.idocEvent && source instanceof AdAsset) {
            AdAsset asset = (AdAsset) source;
            asset.content.setLayerPage((Page) arg);
            Gui.getCanvas().repaint();
        } else if (type == PageLoader.idocEvent && source == "doc.link event id") {
            // a link on a layer page: the layer screen opens the linked page
            ((Listener) Gui.getInstance().getHandler("layer mode")).event(type, source, dest, arg);
        } else if (type == ImageCache.eventSource && source instanceof AdAsset) {
            AdAsset asset = (AdAsset) source;
            asset.image = ((CanvasImage) arg).image;
            asset.loading = false;
            Gui.getCanvas().repaint();
        } else if (type == "page reload request event") {
            // Here the source is a page object, and its layer is found by comparing pages by
            // identity. dest and arg give the url and parameters of the reload.
            AdAsset asset = findByPage(source);
            if (asset != null) {
                loadPage(asset, (String) dest, (PropSet) arg, (byte) 3);
            }
        } else if (type == "remove layer event") {
            synchronized (layers) {
                for (int i = 0; i < layers.size(); i++) {
                    AdAsset asset = (AdAsset) layers.elementAt(i);
                    if (asset.content == source) {
                        // When the current layer is removed, the next one in the carousel is made
                        // current first, while the index math still finds the old layer in the
                        // list.
                        if (asset == currentLayer) {
                            switchTo(getLayerByOffset(layers.size() > 1 ? 1 : 0));
                        }
                        layers.removeElementAt(i);
                        context.editLayer(asset.name, "remove");
                        break;
                    }
                }
            }
            Gui.getCanvas().repaint();
        }
    }

    public final void error(Object type, Object source, Object dest, String message) {
        if (source instanceof AdAsset) {
            ((AdAsset) source).loading = false;
        }
        // A failure only clears the loading flag and logs a warning naming the url; nothing is
        // retried.
        Logger.logWarning("Layer load failed: " + dest + ": " + message);
    }
}
