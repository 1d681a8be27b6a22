/*
 * Draws each item of the layer's dataset as a symbol image at its position, or as a small filled
 * square when no image is available. A per-item image name is read from the attribute chosen by
 * resolveSymbolIndex, loaded on demand and kept in pendingLoads. Items without one fall back to
 * itemMap, which holds the images loaded by slot or as the default. Loads are asynchronous through
 * ImageCache; images arrive in event(), which stores them. Paths pass through requestImage's
 * prefix rules and then resolveUrl.
 */
package unnamed;

public class SymbolLayer extends Layer implements Listener {
    private final NmeaParser itemMap;
    /**
     * Side length in pixels of the fallback square.
     */
    private int symbolSize = 4;
    /**
     * drawMode and drawStyle are combined with OR and passed to painter.drawImage.
     */
    private int drawMode = 1;
    private int drawStyle = 2;
    // 32767 means that no attribute supplies the symbol name
    private short symbolIndex = 32767;
    /**
     * True when the name is read through an attribute cursor and its node's string table; false
     * when it is read as a string at symbolIndex.
     */
    private boolean indexedLookup;
    /**
     * Holder entries: label is the image name, target the loaded image (null until it arrives),
     * position the uses since the last clean-up.
     */
    private ObjectList pendingLoads = null;
    private static String imageDirectory = "";
    private String basePath = "";

    public final void setSymbolName(String name) {
        itemMap.bindKey(this.dataset.getClassByName(this.layerName), name);
    }

    public final void resolveSymbolIndex(String name) {
        TypeDescriptor layerType;
        layerType = this.dataset.getClassByName(this.layerName);
        this.symbolIndex = layerType.getComponentIndex(name);
        TypeDescriptor symbolType = layerType.getComponentType(this.symbolIndex);
        boolean directName = true;
        // The name is read directly only when a type with more than one component has a first
        // component with id 13 that is not mismatched and a second with id 8. A type with fewer
        // components must have typeCode -25.
        if (symbolType.components != null && symbolType.components.length > 1) {
            AttributeDescriptor first;
            if ((first = symbolType.components[0]).id != 13 || first.isTypeMismatched() || symbolType.components[1].id != 8) {
                directName = false;
            }
        } else {
            directName = symbolType.typeCode == -25;
        }

        this.indexedLookup = !directName;
    }

    public final void loadSymbolAt(int slot, String path) {
        // The slot is truncated to a short and travels as the tag, so event() can store the image
        // in that itemMap slot.
        this.requestImage(path, new Short(((short) slot)), true);
    }

    public final void loadDefaultSymbol(String path) {
        // Tag -1 marks the default image in event().
        this.requestImage(path, new Short(((short) -1)), true);
    }

    public final void setDatasetNames(String format, String value) {
        super.setDatasetNames(format, value);
        // Failures are logged, not thrown, so the layer is left without an open dataset.
        try {
            this.openDataset();
        } catch (Exception e) {
            Logger.logError("SymbolLayer init", e);
        }

    }

    public final void setDrawMode(int mode) {
        this.drawMode = mode;
    }

    public final void setDrawStyle(int style) {
        this.drawStyle = style;
    }

    public SymbolLayer(DataStore store, String name, String title, ResourceCache cache, CanvasImage defaultImage) {
        super(store, name, title, cache);
        this.itemMap = new NmeaParser(defaultImage);
    }

    public SymbolLayer(String name, ResourceCache cache) {
        super(name, cache);
        this.itemMap = new NmeaParser(null);
    }

    public final void draw(Painter painter, Cursor2 cursor) throws DataException {
        painter.setColor(0);
        int[] bounds = new int[4];
        // The visible rectangle is computed in item coordinates, and each item's point is tested
        // against it inclusively: x against bounds[0] to bounds[2], y against bounds[1] to
        // bounds[3].
        this.projection.applyOffset(bounds);
        this.projection.computeBounds(bounds);
        AbstractRenderer item = cursor.getCurrent();
        int[] point = new int[2];
        while (cursor.moveTo(item)) {
            item.processPixels(point);
            int x = point[0];
            int y = point[1];
            if (x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3]) {
                this.toScreenPoint(x, y, point);
                int screenX = point[0];
                int screenY = point[1];
                CanvasImage symbol;
                if ((symbol = this.lookupSymbolImage(item)) == null || symbol.isNull()) {
                    // The square is centred on the point: size 4 at (100, 50) covers x 98 to 101
                    // and y 48 to 51.
                    painter.fillRect(screenX - this.symbolSize / 2, screenY - this.symbolSize / 2, this.symbolSize, this.symbolSize);
                } else {
                    painter.drawImage(symbol, screenX, screenY, this.drawMode | this.drawStyle);
                }
            }
        }

        if (!this.isSelected() && this.pendingLoads != null) {
            // drop images that were not used during this paint and reset the use counts
            for (int i = this.pendingLoads.size - 1; i >= 0; --i) {
                Holder holder;
                if ((holder = (Holder) this.pendingLoads.items[i]).position == 0) {
                    this.pendingLoads.removeAt(i);
                }

                holder.position = 0;
            }
        }

    }

    private CanvasImage loadCachedImage(AbstractRenderer item) {
        // No symbol attribute was resolved, so only itemMap can supply an image.
        if (this.symbolIndex == 32767) {
            return null;
        }

        try {
            Cursor attribute;
            String name = (this.indexedLookup ? (attribute = item.withOffset(this.symbolIndex)).getNode().getStringValue(attribute.getShort()) : item.getStringAt(this.symbolIndex));
            // An empty name gives null, leaving the item to the itemMap fallback.
            if (name.length() == 0) {
                return null;
            }

            if (this.pendingLoads == null) {
                this.pendingLoads = new ObjectList();
            }

            Holder holder;
            for (int i = 0; i < this.pendingLoads.size; ++i) {
                if (name.equals((holder = (Holder) this.pendingLoads.items[i]).label)) {
                    ++holder.position;
                    // The holder's target stays null until its load arrives, so the item uses the
                    // fallback until then.
                    return holder.target;
                }
            }

            (holder = new Holder()).label = name;
            ++holder.position;
            this.pendingLoads.add(holder);
            // A new name is requested at low priority and counted as used once; null is returned
            // until the image arrives.
            this.requestImage(name, holder, false);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }

        return null;
    }

    private void requestImage(String path, Object tag, boolean highPriority) {
        if (path.indexOf("i:") == 0) {
            path = new StringBuffer().append(SymbolLayer.imageDirectory).append(path.substring(2)).append(".png").toString();
        } else if (path.indexOf("http://") != 0) {
            path = new StringBuffer().append(this.basePath).append(path).toString();
        }

        path = this.resolveUrl(path);
        byte priority = highPriority ? ((byte) 1) : 3;
        if (DataLoader2.isRunning()) {
            ImageCache.getInstance().requestImage(path, path, priority, this, tag);
        }

    }

    /**
     * Returns the URL unchanged; subclasses can override it to rewrite every requested path.
     */
    protected String resolveUrl(String url) {
        return url;
    }

    public void event(Object type, Object tag, Object extra, Object data) {
        CanvasImage image = (CanvasImage) data;
        if (tag instanceof Short) {
            short slot;
            // Short tags below 0 set the default image, and others fill that slot; Holder tags
            // receive the image for their name.
            if ((slot = ((Short) tag).shortValue()) == -1) {
                this.itemMap.setDefault(image);
            } else if (slot < 0) {
                this.itemMap.setDefault(image);
            } else {
                this.itemMap.setSlot(slot, image);
            }
        } else if (tag instanceof Holder) {
            ((Holder) tag).target = image;
        }

        // clearCache is called only when the layer is not selected.
        if (!this.isSelected()) {
            this.clearCache();
        }

    }

    public void error(Object type, Object tag, Object extra, String message) {
        // A failed holder keeps a null target and stays listed, so its name is not requested again
        // and its items keep using itemMap.
        Logger.logWarning(new StringBuffer().append("SymbolLayer, failed to load image: ").append(message).toString());
    }

    public static void setImageDirectory(String directory) {
        SymbolLayer.imageDirectory = new StringBuffer().append(directory).append("/").toString();
    }

    public final void setBasePath(String path) {
        this.basePath = new StringBuffer().append(path).append("/").toString();
    }

    private CanvasImage lookupSymbolImage(AbstractRenderer item) {
        CanvasImage image;
        // The per-item name image wins; itemMap is asked when it gives null: no attribute, an
        // empty name, or an image not yet loaded.
        if ((image = this.loadCachedImage(item)) == null) {
            image = (CanvasImage) this.itemMap.resolve(item);
        }

        return image;
    }

    public final CanvasImage getSymbolImage(AbstractRenderer item) {
        return this.lookupSymbolImage(item);
    }
}
