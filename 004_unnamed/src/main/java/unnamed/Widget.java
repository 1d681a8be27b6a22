package unnamed;

/**
 * An abstract widget, which may represent information or control one part of the system.
 */
public abstract class Widget {
	/** The label associated with this widget */
	public String label;
	/** This widget is enabled */
	public boolean enabled;
	/** This widget is visible */
	public boolean visible;
	/** This widget can be selected */
	public boolean selectable;
	
	/** Currently selected index */
	public int selectedIndex;
	
	/** The limit of this widget, Integer.MAX_VALUE by default */
	public int limit;
	
	boolean dirty;
	
	boolean active;

	/** Queried without the loading cache (the layer's data is read directly). */
	boolean uncached;
	
	public boolean tappable;
	
	/** The optional list of option names (if null, none are set) */
	private String[] optionNames;
	/** The value of each of the options */
	String[] optionValues;
	
	
	/**
	 * Defaults: empty label, enabled, visible, active, tappable and selectable, index 0, no limit
	 * and no options.
	 */
	protected Widget() {
		label = "";
		enabled = visible = active = tappable = true;
		selectable = true;
		selectedIndex = 0;
		limit = Integer.MAX_VALUE;
		dirty = false;
		optionNames = null;
		optionValues = null;
	}

	
    /**
     * @return If this widget is ready
     */
	public abstract boolean isReady();


    /**
     * Render an object or text within the box specified.
     *
     * @param x The X offset from which the object is drawn
     * @param y The Y offset from which the object is drawn
     * @param availw The available width for the object to be drawn
     * @param availh The available height for the object to be drawn
     * @param softk The display context
     * @param g The graphics object to draw onto
     */
    public abstract void paint(int x, int y, int availw, int availh, GeoMap softk, ObjectList g);
    
    /**
     * Render an optional overlay for this object.
     * Does nothing by default.
     * 
     * @param g The graphics context to paint into
     */
    public void paintOverlay(ObjectList g) {
    }


	/**
	 * Whether this widget accepts the given context and listener;
	 * true by default.
	 */
	public boolean accepts(GeoMap dispRef, Listener maker) {
		// Subclasses override this to refuse a context or listener.
		return true;
	}


    /**
     * Dispatch this widget.
     *
     * @param controlVisible The control flag
     * @param dispRef The display context
     * @param rend The listener
     */
    public abstract void dispatch(boolean controlVisible, GeoMap dispRef, Listener rend);


    /**
     * @param updated The items which have been updated
     */
    public abstract void render(Painter updated);
    
	/**
	 * Called when the widget is closed; does nothing by default.
	 */
	public void onClose() {}
	
    
    /**
     * Resolve the option at the given index; returns null by default.
     */
    protected String resolveNamed(int index, int absx, int absy, GeoMap absat) {
		return null;
    }

    /**
     * Dispatch a named option by finding the index
     * which is associated with the name.
     * 
     * @param name The name of the option to dispatch
     * @return The result for the option, or null if there is none
     */
    public final String dispatchNamed(String name, int absx, int absy, GeoMap absat) {
    	// With no options set, every name resolves to null.
    	if (optionNames == null) {
    		return null;
    	}

    	// Names are matched with equals and the first match wins. Its position goes to
    	// resolveNamed, so names and values must line up by index. A null name throws
    	// NullPointerException once any options exist.
    	for (int i=0; i<optionNames.length; i++) {
    		if (name.equals(optionNames[i])) {
    			return resolveNamed(i, absx, absy, absat);
    		}
    	}
    	return null;
    }
    
    /**
     * Set the list of option names and their values
     * 
     * @param names A list of names
     * @param values The value for each of the names in the list
     */
    public final void setOptions(String[] names, String[] values) {
    	// Both arrays are kept as given, not copied, so later changes by the caller show through.
    	optionNames = names;
    	optionValues = values;
    }
    
    /**
     * Set this object enabled and visible, or neither.
     */
    public final void setEnabled(boolean value) {
    	// Disabling also hides and enabling also shows. hide() clears only visible and leaves
    	// enabled unchanged.
    	visible = enabled = value;
    }
    
    /**
     * Explicitly set this object to not be visible.
     */
    public final void hide() {
    	visible = false;
    }

	/**
	 * Makes the layer query its data without the loading cache.
	 */
	public final void prepare() {
		uncached = true;
	}

	/**
	 * Stored with no range check.
	 */
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Stored with no range check. Integer.MAX_VALUE means no limit.
	 */
	public final void setLimit(int limit) {
		this.limit = limit;
	}
}
