/*
 * Reads a binary IDOC overlay stream into a text layout and a set of map layers. The constructor
 * skips a four-byte header, then parseOverlay walks the top-level attribute list. Document tags go
 * through parseTag, which fills lineLayout with text, form fields, images and rows, using styles
 * scoped by styleStack. A layer tag goes through parseProperties, finishElement and
 * applyProperties to build symbol, line or polygon layers that are added to the map. All readers
 * share one InputStream, and every value is a type marker followed by its payload: 2 attribute
 * list, 3 byte, 4 short, 5 int, 6 string, 8 empty.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class IdocParser {

    /**
     * Tag codes as they appear in the stream; the same numbers are reused at different nesting
     * levels, so meaning depends on which parser reads them.
     */
    private static final int ACTION = 38;
    private static final int BACKGROUNDCOLOR = 11;
    private static final int BR = 31;
    private static final int BUTTON = 47;
    private static final int CATEGORYCOLOR = 73;
    private static final int CATEGORYSYMBOL = 66;
    private static final int CATEGORYWIDTH = 74;
    private static final int CHECKBOX = 42;
    private static final int COLOR = 10;
    private static final int COVERAGE = 67;
    private static final int DATASET = 60;
    private static final int EXPIRATION = 46;
    private static final int FONTFAMILY = 14;
    private static final int FONTSTYLE = 13;
    private static final int ALIGNX = 15;
    private static final int HANDLER = 64;
    private static final int HEIGHT = 40;
    private static final int HIDDEN = 52;
    private static final int ICON = 45;
    private static final int ID = 37;
    private static final int IMAGE = 33;
    private static final int INFO = 57;
    private static final int LABEL = 43;
    private static final int LAYER = 58;
    private static final int LINELAYER = 71;
    private static final int LINKSTYLE = 49;
    private static final int MAXSCALE = 62;
    private static final int MINSCALE = 61;
    private static final int NAME = 50;
    private static final int OPTION = 55;
    private static final int POLYGONLAYER = 72;
    private static final int READONLY = 51;
    private static final int REF = 41;
    private static final int SELECTABLE = 70;
    private static final int STYLE = 32;
    private static final int SYMBOL = 68;
    private static final int SYMBOLLAYER = 59;
    private static final int TABLE = 54;
    private static final int TAG = 65;
    private static final int TD = 76;
    private static final int TEXT = 30;
    private static final int TEXTFIELD = 35;
    private static final int TITLE = 44;
    private static final int TR = 75;
    private static final int VALUE = 36;
    private static final int VISIBLE = 63;
    private static final int WEBSERVICEFORMAT = 69;
    private static final int WIDTH = 39;
    private static final String[] enums;
    private static final String[][] linkStyles;
    private static final int[] tagAttr;
    /**
     * Current text styles; nested style elements push onto it and pop back to a recorded depth
     * when they end.
     */
    private StyleStack styleStack;
    /**
     * Receives text lines, form fields and images in document order; table and row parsing close
     * and justify its lines.
     */
    public LineLayout lineLayout;
    /**
     * Fields that are ClickableField instances, held here instead of being laid out inline.
     */
    public ObjectList deferredItems;
    public int scale;
    /**
     * Base against which image sources and dataset names are resolved through Page.resolveUrl.
     */
    public String baseUrl;
    /**
     * Map layer that receives every parsed layer and supplies the default dataset and format
     * names.
     */
    public MapLayer mapLayer;
    /**
     * True only when the stream held a layer section; set once, after parsing ends.
     */
    public boolean loaded;
    /**
     * Passed to each TextInputItem that is created.
     */
    private boolean secure;
    private InputStream input;
    /**
     * Geodata URL plus "/Overlay_2", handed to each layer constructor.
     */
    private String basePath;
    /**
     * email and phone prefill empty text inputs named "email" or "phoneno".
     */
    private String email;
    private String phone;
    private Environment environment;
    public Listener listener;
    public String title;
    public String subtitle;
    /**
     * Filled from the EXPIRATION tag.
     */
    public int alpha;
    public int backgroundColor;
    /**
     * Index of the last byte read through readByte, shown in parse warnings.
     */
    private int readPosition;

    public IdocParser() {
    }

    /**
     * Parses the whole stream during construction, so every field is final once the constructor
     * returns; a malformed stream surfaces as an exception from here.
     */
    public IdocParser(Environment env, Listener listener, int scale, String base, boolean secure, InputStream stream,
            String email, String phone, MapLayer mapLayer) throws IOException {
        this();
        this.environment = env;
        this.listener = listener;
        this.email = email;
        this.phone = phone;
        this.styleStack = new StyleStack();
        this.input = stream;
        this.scale = scale;
        this.backgroundColor = 0xffffff;
        this.baseUrl = base;
        this.lineLayout = new LineLayout(scale, this.styleStack);
        this.deferredItems = new ObjectList();
        this.mapLayer = mapLayer;
        this.secure = secure;
        this.basePath = LocagoAppController.getGeodataUrl() + "/" + "Overlay_2";
        // Starts at -1 so the first byte read is position 0.
        this.readPosition = -1;
        // First of four header bytes; parseOverlay skips the other three.
        readByte();
        loaded = parseOverlay();
    }

    /**
     * Reads the root element and its attribute list, dispatching header values, the layer section
     * and inline content; returns true only if a LAYER tag was processed.
     */
    private boolean parseOverlay() throws IOException {
        // skip the remaining header bytes
        readByte();
        readByte();
        readByte();
        // The root must be tag 1 followed by an attribute-list marker, or parsing stops with an
        // exception.
        expectTag((byte) 1, null);
        expectTag((byte) 2, null);
        boolean hasContent = false;
        // Number of tag/value pairs that follow; a count of zero or less runs no iterations.
        short count = readShort();
        for (int n = 0; n < count; n++) {
            byte tag = readByte();
            switch (tag) {
                case TITLE: {
                    title = readStringValue();
                    break;
                }
                // The ICON tag fills subtitle, and EXPIRATION below fills alpha.
                case ICON: {
                    subtitle = readStringValue();
                    break;
                }
                case BACKGROUNDCOLOR: {
                    backgroundColor = readNumber();
                    break;
                }
                case EXPIRATION: {
                    alpha = readNumber();
                    break;
                }
                // A layer section clears all existing layers, collects new ones in a local list,
                // then adds them to the map view in one pass.
                case LAYER: {
                    expectTag((byte) 2, null);
                    IdocParser load = this;
                    load.mapLayer.clearAll();
                    ObjectList list = new ObjectList();
                    short count2 = load.readShort();
                    for (int i = 0; i < count2; ++i) {
                        switch (load.readByte()) {
                            case DATASET: {
                                // DATASET and WEBSERVICEFORMAT here set the map layer's own title
                                // and description.
                                load.mapLayer.setTitle2(load.readStringValue());
                                break;
                            }
                            case WEBSERVICEFORMAT: {
                                load.mapLayer.setDescription(load.readStringValue());
                                break;
                            }
                            case LINELAYER: {
                                load.expectTag((byte) 2, null);
                                final StyledLayer line = new StyledLayer(load.basePath, load.environment.registry);
                                applyProperties(line, load.parseProperties(line, "MarkerLine"));
                                list.add(line);
                                break;
                            }
                            case POLYGONLAYER: {
                                load.expectTag((byte) 2, null);
                                final PathLayer polygon = new PathLayer(load.basePath, load.environment.registry);
                                applyProperties(polygon, load.parseProperties(polygon, "MarkerPolygon"));
                                list.add(polygon);
                                break;
                            }
                            case SYMBOLLAYER: {
                                load.expectTag((byte) 2, null);
                                // Symbol layers get the document's base URL for resolving symbol
                                // images; draw style 32 is set first so a later alignment tag in
                                // parseProperties can replace it.
                                final String resolveUrl = Page.baseUrl(load.baseUrl);
                                final RemoteImage marker = new RemoteImage(load.basePath,
                                        load.environment.registry);
                                marker.setDrawStyle(32);
                                SymbolLayer.setImageDirectory(LocagoAppController.getSymbolsUrl());
                                marker.setBasePath(resolveUrl);
                                applyProperties(marker, load.parseProperties(marker, "Marker"));
                                list.add(marker);
                                break;
                            }
                            // These tags are accepted but their values are skipped.
                            case INFO:
                            case TAG:
                            case COVERAGE: {
                                load.skipValue();
                                break;
                            }
                            default: {
                                Logger.logWarning("Unknown tag");
                                load.skipValue();
                                break;
                            }
                        }
                    }
                    // With no sub-layer in the section, one marker layer is built from the map
                    // layer's title and description so the map still shows something.
                    if (list.size == 0) {
                        // no layer given: fall back to a default marker layer
                        final RemoteImage fallback = new RemoteImage(
                                LocagoAppController.getGeodataUrl() + "/" + "Overlay_2", load.environment.registry);
                        fallback.setLayerName("Marker");
                        fallback.setDrawStyle(32);
                        SymbolLayer.setImageDirectory(LocagoAppController.getSymbolsUrl());
                        fallback.setBasePath(Page.baseUrl(load.baseUrl));
                        // finishElement is called directly because no property list was read for
                        // the fallback.
                        load.finishElement(fallback, load.mapLayer.getTitle(), load.mapLayer.getDescription(),
                                "Marker");
                        fallback.resolveSymbolIndex("symbol");
                        fallback.setSymbolName("category");
                        list.add(fallback);
                    }
                    // Iterates from the end, so the last parsed layer is added to the map first.
                    for (int j = list.size - 1; j >= 0; --j) {
                        load.environment.mapScreen.getMapView().controller.map.addLayer((Widget) list.items[j]);
                    }
                    hasContent = true;
                    break;
                }
                default: {
                    // Anything else is tried as document content; parseTag consumes the value only
                    // when it returns true, so an unknown tag must be skipped here.
                    if (parseTag(tag)) {
                        continue;
                    }
                    Logger.logWarning("Unknown tag");
                    skipValue();
                    break;
                }
            }
        }
        return hasContent;
    }

    /**
     * Wraps the text in a TextLine that uses the current styles and appends it to the layout.
     */
    private void addText(final String txt) {
        this.lineLayout.append(new TextLine(txt, styleStack));
    }

    /**
     * Handles the attributes shared by every field type and returns false, without reading the
     * value, for any other tag so the caller can handle it.
     */
    private boolean applyAttribute(final byte tag, final Field field) throws IOException {
        switch (tag) {
            case VALUE: {
                field.selectItemByName(readStringValue());
                return true;
            }
            case ID: {
                field.setName(readStringValue());
                return true;
            }
            case ACTION: {
                field.setLabel(readStringValue());
                return true;
            }
            case WIDTH: {
                field.setWidth(readNumber());
                return true;
            }
            case READONLY: {
                field.setReadOnly(readNumber() != 0);
                return true;
            }
            case HIDDEN: {
                // A nonzero HIDDEN disposes the field, but parseElement still appends it
                // afterwards.
                if (readNumber() != 0) {
                    field.dispose();
                }
                return true;
            }
            // An option is a nested attribute list with label, value and action; missing entries
            // stay null and are passed to addItem as null.
            case OPTION: {
                IdocParser parser = this;
                expectTag((byte) 2, null);
                String label = null, value = null, action = null;
                final short nAttr = parser.readShort();
                for (int i = 0; i < nAttr; ++i) {
                    final byte b = parser.readByte();
                    if (b == LABEL) {
                        label = parser.readStringValue();
                    } else if (b == VALUE) {
                        value = parser.readStringValue();
                    } else if (b == ACTION) {
                        action = parser.readStringValue();
                    } else {
                        Logger.logWarning("Unknown tag");
                        parser.skipValue();
                    }
                }
                field.addItem(value, label, action);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Reads a field's attribute list (its list marker already consumed), lets applyAttribute try
     * each tag, then handles labels and link style for buttons and checkboxes before placing the
     * field.
     */
    private void parseElement(final Field field) throws IOException {
        final boolean isButton = field instanceof Button;
        final boolean isMenuItem = field instanceof CheckBox;
        final short count = readShort();
        for (int i = 0; i < count; ++i) {
            final byte tag = readByte();
            if (!applyAttribute(tag, field)) {
                // LABEL sets the visible text of checkboxes and buttons; for other fields it falls
                // through to the unknown-tag branch.
                if (tag == LABEL && (isButton || isMenuItem)) {
                    if (isMenuItem) {
                        ((CheckBox) field).text = readStringValue();
                    }
                    if (isButton) {
                        ((Button) field).text = readStringValue();
                    }
                } else if (tag == LINKSTYLE && isButton) {
                    ((Button) field).isLink = (readNumber() != 0);
                } else {
                    Logger.logWarning("Unknown tag: " + tag);
                    skipValue();
                }
            }
        }
        // Empty text inputs named "email" or "phoneno", matched case-insensitively, are prefilled
        // from the constructor values; a value already set by VALUE wins.
        if (field instanceof TextInputItem && field.getValue().length() == 0) {
            if (field.getName().equalsIgnoreCase("email")) {
                field.selectItemByName(email);
            }
            if (field.getName().equalsIgnoreCase("phoneno")) {
                field.selectItemByName(phone);
            }
        }
        // Styles are applied after all attributes are read, using the style stack as it is at this
        // point in the document.
        field.rebuildMenu(styleStack);
        // ClickableField instances, including any subclass, go to deferredItems instead of the
        // line layout.
        if (field instanceof ClickableField) {
            deferredItems.add(field);
            return;
        }
        lineLayout.append(field);
    }

    /**
     * Called for the IMAGE tag: builds an image item from the shared field attributes plus REF
     * (source) and HEIGHT, appends it, then sets its resolved source.
     */
    private void parseTable() throws IOException {
        expectTag((byte) 2, null);
        final ImageItem image = new ImageItem(this.listener, this.scale, this.lineLayout, this.styleStack, false);
        // Without a REF tag the source is resolved from an empty path against baseUrl.
        String src = "";
        final short count = readShort();
        for (int i = 0; i < count; ++i) {
            final byte tag = readByte();
            if (!applyAttribute(tag, image)) {
                switch (tag) {
                    case REF: {
                        src = readStringValue();
                        break;
                    }
                    case HEIGHT: {
                        image.setHeight(readNumber());
                        break;
                    }
                    default: {
                        Logger.logWarning("Unknown tag");
                        skipValue();
                        break;
                    }
                }
            }
        }
        image.rebuildMenu(styleStack);
        lineLayout.append(image);
        image.setSource(Page.resolveUrl(baseUrl, src));
    }

    /**
     * Called for the HANDLER tag; the ClickableField it builds always ends up in deferredItems.
     */
    private void parseSpacer() throws IOException {
        expectTag((byte) 2, null);
        parseElement(new ClickableField(listener, styleStack));
    }

    /**
     * Reads a counted list of content tags, skipping any that parseTag does not handle.
     */
    private void parseChildren() throws IOException {
        final short count = readShort();
        for (int i = 0; i < count; ++i) {
            if (!parseTag(readByte())) {
                Logger.logWarning("Unknown tag");
                skipValue();
            }
        }
    }

    /**
     * Row: its children are laid out, then the current line is closed so the next row starts on a
     * new line.
     */
    private void parseGroup() throws IOException {
        expectTag((byte) 2, null);
        parseChildren();
        lineLayout.closeLine();
    }

    /**
     * Cell: its children are followed by Element.EMPTY appended to the layout.
     */
    private void parseSection() throws IOException {
        expectTag((byte) 2, null);
        parseChildren();
        lineLayout.append(Element.EMPTY);
    }

    /**
     * Parses one content element whose tag byte is already read; returns false, leaving the stream
     * untouched, for tags it does not know. Checked exceptions from the readers escape through
     * sneakyThrow.
     */
    private boolean parseTag(final byte rawTag) {
        try {
            switch (rawTag) {
                case TEXT: {
                    addText(readStringValue());
                    break;
                }
                case STYLE: {
                    expectTag((byte) 2, null);
                    IdocParser parser = this;
                    // Depth before this element's styles, so all of them can be popped at the end
                    // however many were pushed.
                    final int depth = parser.styleStack.getStackDepth();
                    String id = "";
                    final short nAttributes = parser.readShort();
                    for (int i = 0; i < nAttributes; ++i) {
                        final byte rawTag2 = parser.readByte();
                        switch (rawTag2) {
                            case COLOR: {
                                parser.styleStack.pushStyle(StyleStack.FONT_COLOR, new Integer(parser.readNumber()));
                                break;
                            }
                            case FONTSTYLE: {
                                parser.styleStack.pushStyle(StyleStack.FONT_TRAITS, new Integer(parser.readNumber()));
                                break;
                            }
                            case ALIGNX: {
                                parser.styleStack.pushStyle(StyleStack.H_ALIGN, new Integer(parser.readNumber()));
                                break;
                            }
                            case 16: {
                                parser.styleStack.pushStyle(StyleStack.V_ALIGN, new Integer(parser.readNumber()));
                                break;
                            }
                            case FONTFAMILY: {
                                parser.styleStack.pushStyle(StyleStack.FONT_TYPE, parser.readStringValue());
                                break;
                            }
                            case 12: {
                                parser.styleStack.pushStyle(StyleStack.FONT_SIZE, new Integer(parser.readNumber()));
                                break;
                            }
                            case 34: {
                                parser.styleStack.restoreLink(parser.readStringValue());
                                break;
                            }
                            case NAME: {
                                id = parser.readStringValue();
                                break;
                            }
                            // Content nested inside a style element is parsed with the element's
                            // styles still pushed, so the styles apply to it.
                            default: {
                                if (!parser.parseTag(rawTag2)) {
                                    Logger.logWarning("Unknown tag");
                                    parser.skipValue();
                                }
                                break;
                            }
                        }
                    }
                    // A NAME attribute marks everything pushed since depth as a named link before
                    // the styles are removed.
                    if (id.length() > 0) {
                        parser.styleStack.markLink(id, depth);
                    }
                    parser.styleStack.popStyles(depth);
                    break;
                }
                // A line break carries no payload, only the empty-value marker 8.
                case BR: {
                    lineLayout.closeLine();
                    expectTag((byte) 8, null);
                    break;
                }
                // Tag 48 adds a single space as a text line and carries only the empty marker.
                case 48: {
                    addText(" ");
                    expectTag((byte) 8, null);
                    break;
                }
                case TEXTFIELD: {
                    expectTag((byte) 2, null);
                    parseElement(new TextInputItem(listener, styleStack, this.secure));
                    break;
                }
                case CHECKBOX: {
                    expectTag((byte) 2, null);
                    parseElement(new CheckBox(listener, styleStack));
                    break;
                }
                case TABLE: {
                    expectTag((byte) 2, null);
                    final LineLayout layout = lineLayout;
                    // breakStart other than -1 means a table start is already recorded in the
                    // layout, so this one is refused.
                    if (layout.breakStart != -1) {
                        throw new Exception("Nested tables not allowed");
                    }
                    // A non-empty last line is closed so the table begins on its own line.
                    if (layout.lineCount > 0 && layout.getLineLength(layout.lineCount - 1) > 0) {
                        layout.closeLine();
                    }
                    // Records the index of the last line before the table; lines after it belong
                    // to the table.
                    layout.breakStart = layout.lineCount - 1;
                    final int depth = styleStack.getStackDepth();
                    // Table content starts with both alignments set to 0; these are popped before
                    // justification, so justifyLines gets the outer horizontal alignment.
                    styleStack.pushStyle(StyleStack.H_ALIGN, new Integer(0));
                    styleStack.pushStyle(StyleStack.V_ALIGN, new Integer(0));
                    parseChildren();
                    styleStack.popStyles(depth);
                    lineLayout.justifyLines(styleStack.getHorizontalAlign());
                    break;
                }
                case BUTTON: {
                    expectTag((byte) 2, null);
                    parseElement(new Button(listener, styleStack));
                    break;
                }
                case HANDLER: {
                    parseSpacer();
                    break;
                }
                case TR: {
                    parseGroup();
                    break;
                }
                case TD: {
                    parseSection();
                    break;
                }
                case IMAGE: {
                    parseTable();
                    break;
                }
                default:
                    return false;
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Resolves a layer's dataset names, binds its filter and registers it with the map layer
     * disabled. With a non-null recoveryLogo, formatName becomes "i:" plus that value and the
     * resolved original name becomes the second dataset name, prefixed with mapLayer's hash code.
     */
    private void finishElement(final Layer element, String formatName, String recoveryLogo, final String dataset) throws DataException {
        String recoveryFmt = null;
        if (recoveryLogo != null) {
            recoveryFmt = Page.resolveUrl(baseUrl, formatName);
            formatName = "i:" + recoveryLogo;
        }
        // Resolved twice: first against baseUrl, then through LocagoAppController.resolveUrl.
        final String resolved = LocagoAppController.resolveUrl(Page.resolveUrl(baseUrl, formatName));
        // Second name: the resolved original when a description was given; otherwise the resolved
        // name itself, prefixed with mapLayer's hash code when formatName starts with "i:".
        element.setDatasetNames(resolved,
                recoveryFmt == null ? (formatName.startsWith("i:") ? (mapLayer.hashCode() + resolved) : resolved)
                        : (mapLayer.hashCode() + recoveryFmt));
        // The filter is looked up by layer type, such as "Marker".
        element.setFilterChain(element.getDataset().getFilter(dataset));
        element.disable();
        // recoveryFmt is null when there was no description, so the label passed here is null too.
        mapLayer.addLayerWithLabel(element, recoveryFmt);
    }

    /**
     * Reads one layer's attribute list: common properties go straight onto the layer, category
     * entries go into the returned list, and type-specific tags go to the matching layer type. The
     * layer is finished after the loop, so DATASET and WEBSERVICEFORMAT take effect whatever their
     * position.
     */
    private ObjectList parseProperties(final Layer element, final String type) throws IOException {
        final ObjectList list = new ObjectList();
        element.setLayerName(type);
        // Starts from the map layer's current title and description; DATASET and WEBSERVICEFORMAT
        // tags replace slot 0 and slot 1.
        final String[] overrides = { mapLayer.getTitle(), mapLayer.getDescription() };
        final short count = readShort();
        for (int i = 0; i < count; ++i) {
            final byte tag = readByte();
            boolean handled = true;
            switch (tag) {
                case NAME: {
                    element.label = readStringValue();
                    break;
                }
                case MINSCALE: {
                    element.selectedIndex = readNumber();
                    break;
                }
                case MAXSCALE: {
                    element.limit = readNumber();
                    break;
                }
                case VISIBLE: {
                    element.setEnabled(readNumber() != 0);
                    break;
                }
                case SELECTABLE: {
                    element.selectable = readNumber() != 0;
                    break;
                }
                case CATEGORYSYMBOL:
                case CATEGORYCOLOR:
                case CATEGORYWIDTH: {
                    expectTag((byte) 2, null);
                    // each category takes three slots: key, symbol or color, width
                    final int base = list.size;
                    list.setSize(list.size + 3);
                    final short count2 = readShort();
                    for (int j = 0; j < count2; ++j) {
                        switch (readByte()) {
                            case COLOR: {
                                list.items[base + 1] = new Integer(readNumber());
                                break;
                            }
                            case VALUE: {
                                list.items[base] = readStringValue();
                                break;
                            }
                            case WIDTH: {
                                list.items[base + 2] = new Integer(readNumber());
                                break;
                            }
                            case SYMBOL: {
                                list.items[base + 1] = readStringValue();
                                break;
                            }
                            default: {
                                Logger.logWarning("Unknown tag");
                                skipValue();
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
            // Tags not common to all layers are tried per layer type, SymbolLayer first.
            if (!handled) {
                if (tag == DATASET) {
                    overrides[0] = readStringValue();
                } else if (tag == WEBSERVICEFORMAT) {
                    overrides[1] = readStringValue();
                } else if (element instanceof SymbolLayer) {
                    final SymbolLayer symbol = (SymbolLayer) element;
                    switch (tag) {
                        case SYMBOL: {
                            symbol.loadDefaultSymbol(readStringValue());
                            break;
                        }
                        case ALIGNX: {
                            final int align = readNumber();
                            // The alignment number is an index into the StyleStack alignment
                            // tables; out-of-range values stop the parse.
                            if (align < 0 || align >= StyleStack.HORIZONTAL_ALIGNS.length) {
                                throw new IOException("IDOC could not be parsed.");
                            }
                            symbol.setDrawMode(StyleStack.HORIZONTAL_ALIGNS[align]);
                            break;
                        }
                        case 16: {
                            final int align = readNumber();
                            if (align < 0 || align >= StyleStack.VERTICAL_ALIGNS.length) {
                                throw new IOException("IDOC could not be parsed.");
                            }
                            symbol.setDrawStyle(StyleStack.VERTICAL_ALIGNS[align]);
                            break;
                        }
                        default: {
                            Logger.logWarning("Unknown tag");
                            skipValue();
                            break;
                        }
                    }
                } else if (element instanceof StyledLayer) {
                    final StyledLayer line = (StyledLayer) element;
                    switch (tag) {
                        // For line layers COLOR is stored in maxZoom and WIDTH in minZoom;
                        // applyProperties uses these as the default colour and width for
                        // categories that omit them.
                        case COLOR: {
                            line.maxZoom = readNumber();
                            break;
                        }
                        case WIDTH: {
                            line.minZoom = readNumber();
                            break;
                        }
                        default: {
                            Logger.logWarning("Unknown tag");
                            skipValue();
                            break;
                        }
                    }
                } else if (element instanceof PathLayer) {
                    final PathLayer polygon = (PathLayer) element;
                    switch (tag) {
                        case COLOR: {
                            polygon.colour = readNumber();
                            break;
                        }
                        default: {
                            Logger.logWarning("Unknown tag");
                            skipValue();
                            break;
                        }
                    }
                }
            }
        }
        // Returns the category triples for applyProperties, which needs the finished layer's
        // dataset.
        finishElement(element, overrides[0], overrides[1], type);
        return list;
    }

    /**
     * Turns category triples from parseProperties into per-category symbols, line ranges or
     * polygon colours, keyed by the integer parsed from each triple's first slot; Integer.parseInt
     * throws NumberFormatException for a missing or non-numeric key.
     */
    private static void applyProperties(final Layer target, final ObjectList list) throws DataException {
        if (target instanceof SymbolLayer) {
            final SymbolLayer symbol = (SymbolLayer) target;
            String entry = "symbol";
            // Uses component "symbol" when the Marker class has it; IllegalArgumentException from
            // the lookup switches to "category".
            try {
                symbol.getDataset().getClassByName("Marker").getComponentIndex(entry);
            } catch (IllegalArgumentException e) {
                entry = "category";
            }
            symbol.resolveSymbolIndex(entry);
            symbol.setSymbolName("category");
            for (int i = 0; i < list.size; i += 3) {
                symbol.loadSymbolAt(Integer.parseInt((String) list.items[i]), (String) list.items[i + 1]);
            }
        } else if (target instanceof StyledLayer) {
            final StyledLayer line = (StyledLayer) target;
            line.setValue("category");
            for (int i = 0; i < list.size; i += 3) {
                // Example: a category with VALUE "3" and only COLOR 255 gets width line.minZoom
                // and colour 255.
                final int width = (list.items[i + 2] == null) ? line.minZoom
                        : ((Integer) list.items[i + 2]).intValue();
                final int color = (list.items[i + 1] == null) ? line.maxZoom
                        : ((Integer) list.items[i + 1]).intValue();
                line.setRange(Integer.parseInt((String) list.items[i]), width, color);
            }
        } else if (target instanceof PathLayer) {
            final PathLayer polygon = (PathLayer) target;
            polygon.setStyleKey("category");
            for (int i = 0; i < list.size; i += 3) {
                polygon.putColour(Integer.parseInt((String) list.items[i]), ((Integer) list.items[i + 1]).intValue());
            }
        }
    }

    /**
     * Reads one byte and advances readPosition; end of stream raises EOFException instead of
     * returning -1.
     */
    private byte readByte() throws IOException {
        final int b = input.read();
        if (b < 0) {
            throw new EOFException();
        }
        ++readPosition;
        return (byte) b;
    }

    /**
     * Reads one byte and throws a parse error if it is not the given marker, logging the position
     * and the optional error text first.
     */
    private void expectTag(final byte tag, final String error) {
        try {
            final byte b = readByte();
            if (b != tag) {
                Logger.logWarning("Unexpected tag at position " + readPosition + ". Expected " + tag + ", got " + b);
                if (error != null) {
                    Logger.logWarning(error);
                }
                throw new Exception("IDOC could not be parsed.");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads a big-endian two-byte length, then that many bytes decoded as UTF-8; for example 0x00
     * 0x03 followed by three bytes yields a three-byte string.
     */
    private String readString() throws IOException {
        final int length = readByte() << 8 | readByte() & 0xFF;
        final byte[] temp = new byte[length];
        int b = 0;
        // InputStream.read may return fewer bytes than asked, so reading repeats until the buffer
        // is full or the stream ends.
        while (b != length) {
            final int n = input.read(temp, b, length - b);
            if (n < 0) {
                throw new EOFException();
            }
            b += n;
        }
        return new String(temp, "UTF-8");
    }

    private String readStringValue() throws IOException {
        expectTag((byte) 6, "Value is not a string!");
        return readString();
    }

    /**
     * Big-endian; the high byte keeps its sign, so 0xFF 0xFE gives -2 and 0x01 0x02 gives 258.
     */
    private short readShort() throws IOException {
        return (short) (readByte() << 8 | readByte() & 0xFF);
    }

    /**
     * Four bytes, big-endian, most significant first.
     */
    private int readInt() throws IOException {
        return ((readByte() << 8 | readByte() & 0xFF) << 8 | (readByte() & 0xFF)) << 8 | (readByte() & 0xFF);
    }

    /**
     * Reads a number of any of the three widths, chosen by its marker; any other marker is a parse
     * error.
     */
    private int readNumber() {
        try {
            switch (readByte()) {
                case 3: {
                    // A one-byte number is sign-extended, so 0xFF reads as -1.
                    return readByte();
                }
                case 4: {
                    return readShort();
                }
                case 5: {
                    return readInt();
                }
                default: {
                    throw new Exception("Not a number!");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Consumes one value of any type so unknown tags can be passed over; attribute lists are
     * skipped by recursing over each tag/value pair.
     */
    private void skipValue() {
        try {
            final byte tag = readByte();
            switch (tag) {
                case 8: {
                    return;
                }
                case 3: {
                    readByte();
                    return;
                }
                case 4: {
                    readShort();
                    return;
                }
                case 5: {
                    readInt();
                    return;
                }
                case 6: {
                    readString();
                    return;
                }
                // Example: marker 2, count 1, tag byte, marker 3, one byte, which takes six bytes
                // in all.
                case 2: {
                    final short nAttributes = readShort();
                    for (int i = 0; i < nAttributes; ++i) {
                        readByte();
                        skipValue();
                    }
                    return;
                }
                default: {
                    throw new Exception("Unknown tag");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Name tables indexed by tag code, in the same numbering as the constants above; for
        // example index 30 is "text", matching TEXT.
        enums = new String[] { "", "idoc", "", "", "", "", "", "", "", "", "color", "backgroundColor", "fontSize",
                "fontStyle", "fontFamily", "alignX", "alignY", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "text", "br", "style", "image", "apply", "textField", "value", "id", "action", "width", "height", "ref",
                "checkbox", "label", "title", "icon", "expiration", "button", "space", "linkStyle", "name", "readonly",
                "hidden", "shared", "table", "option", "allowTextInput", "info", "layer", "symbolLayer", "dataset",
                "minScale", "maxScale", "visible", "handler", "tag", "categorySymbol", "coverage", "symbol",
                "webServiceFormat", "selectable", "lineLayer", "polygonLayer", "categoryColor", "categoryWidth", "tr",
                "td", "bounds" };
        linkStyles = new String[][] { { "category", "tag" }, { "markerLayer", "symbolLayer" } };
        tagAttr = new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 20, 20, 14, 2, 16, 0, 1, 30, 30, 30, 30, 30, 30,
                30, 30, 30, 30, 30, 30, 30, 12, 12, 12, 12, 16, 12, 16, 16, 16, 14, 14, 16, 12, 16, 16, 16, 17, 12, 12,
                3, 16, 3, 3, 3, 12, 12, 3, 12, 12, 12, 16, 15, 15, 3, 12, 12, 12, 12, 16, 16, 3, 12, 12, 12, 12, 12, 12,
                16 };
        final String[][] alignX = { { "left", "middle", "right" }, { "top", "middle", "bottom" },
                { "plain", "bold", "italic", "*unused*", "underlined" }, { "false", "true" } };
    }
}
