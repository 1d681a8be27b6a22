/*
 * Exposes a Page to scripts: lookup answers a fixed set of names by navigating, by returning
 * tables built from the page, or by firing actions on fields whose names match a pattern, and it
 * passes other names to the superclass. setEntry lets scripts replace the page's view under "arg".
 * Both methods wrap any exception in a CodedException with code 1 and a message of the form
 * "doc.<name> failed: ...". The handler and field caches start null, are built on first use and
 * are then returned as the same objects.
 */
package unnamed;


final class DocScriptObject extends DataObject {
	private final Page document;
	private PropSet handlerCache;
	private PropSet fieldCache;
	
	DocScriptObject(final Page document) {
		this.document = document;
		this.handlerCache = null;
		this.fieldCache = null;
	}
	
	/**
	 * Names are compared with ==, so a name matches only when it is the same String instance as
	 * the literal, as interned literals are.
	 */
	public final DataObject lookup(final String s, final DataObject obj, final DataObject obj2) {
        try {
            if (s == "link") {
                final String link;
                // A string value is the link itself. Any other value is read as a record of "url",
                // "arg" (a PropSet of attributes added to the URL) and an optional "replace" flag.
                if (obj instanceof StringValue) {
                    link = obj.toText();
                }
                else {
                    final String url = obj.lookup(("url"), null, null ).toText();
                    final Object lookup = obj.lookup(("arg"), null, null );
                    final UrlBuilder createSubset = UrlBuilder.create(url, PropertyProvider.getInstance());
                    link = ScrollController.applyAttributes((PropSet) lookup, createSubset).toString();
                    // With replace set, the page reloads the built link with an empty PropSet, and
                    // nothing is logged or loaded.
                    if (obj.getBoolean(("replace"), false)) {
                        this.document.requestReload(link, new PropSet());
                        return this;
                    }
                }
                ReportLogger.report( "doc.link", "url", link );
                // The link is resolved against the base of the page URL and loaded at the canvas
                // width.
                final String resolveUrl = Page.resolveUrl(Page.baseUrl(this.document.pageUrl), link);
                Environment.instance.connection.loadDocument(resolveUrl, this.document.listener, "doc.link event id", Gui.getCanvas().getWidth(), (byte)3, Environment.instance.session.sessionId);
                return this;
            }
            if (s == "back") {
                Gui.getInstance().popHandler();
                return this;
            }
            if (s == "handlers") {
                if (this.handlerCache == null) {
                    this.handlerCache = new PropSet();
                    // Each element must be a ClickableField for the cast to succeed; its name is
                    // mapped to its style.
                    for (int i = 0; i < this.document.elements.size; ++i) {
                        final Field handler = (ClickableField)this.document.elements.items[i];
                        this.handlerCache.append(handler.getName(), handler.getStyle());
                    }
                }
                return this.handlerCache;
            }
            if (s == "fields") {
                if (this.fieldCache == null) {
                    this.fieldCache = this.document.layout.collectValues();
                }
                return this.fieldCache;
            }
            if (s == "doFieldActions") {
                // the pattern is an exact name, "*suffix" or "prefix*"
                final String text;
                if ((text = obj.toText()).length() == 0) {
                    return this;
                }
                if (this.fieldCache == null) {
                    this.fieldCache = this.document.layout.collectValues();
                }
                String substring = text;
                boolean equalOrPrefix = true;
                boolean matchPrefix = true;
                if (text.charAt(0) == '*') {
                    substring = text.substring(1);
                    matchPrefix = (equalOrPrefix = false);
                }
                else if (text.charAt(text.length() - 1) == '*') {
                    substring = text.substring(0, text.length() - 1);
                    equalOrPrefix = false;
                }
                // Example: "*Btn" matches keys ending in "Btn", "pay*" matches keys starting with
                // "pay", and "pay" matches only the key "pay". A lone "*" leaves an empty suffix,
                // which every key ends with.
                final int size = this.fieldCache.size;
                for (int j = 0; j < size; ++j) {
                    final String key = this.fieldCache.keys[j];
                    if ((!equalOrPrefix || substring.equals(key)) && (equalOrPrefix || !matchPrefix || key.startsWith(substring)) && (equalOrPrefix || matchPrefix || key.endsWith(substring))) {
                        ((InputNode)this.fieldCache.values[j]).element.handleAction((DataObject)null );
                    }
                }
                return this;
            }
            if (s == "arg") {
                return this.document.view;
            }
            return super.lookup(s, obj, obj2);
        }
        catch (Exception ex) {
            throw new CodedException( new StringBuffer().append("doc.").append(s).append(" failed: ").append(ex.getMessage()).toString(), 1);
        }
	}
	
	public final void setEntry(final String s, final DataObject value) {
        try {
            if (s == "arg") {
                this.document.view = value;
            }
            else {
                super.setEntry(s, value);
            }
        }
        catch (Exception ex) {
            throw new CodedException( new StringBuffer().append("doc.").append(s).append(" failed: ").append(ex.getMessage()).toString(), 1);
        }
    }
	
	public final Object getPayload() {
		return this.document;
	}
	
	protected final String getTypeName() {
		return  new StringBuffer().append("ISDoc: ").append(this.document.title).toString();
	}
}
