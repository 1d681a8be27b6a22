/*
 * Base for form fields that hold a script label, a value and an optional list of named items shown
 * in a popup menu. addItem keeps items and itemScripts aligned by index and widens itemWidth.
 * buildPopupMenu lays every item out at that width, rewrites each item's label into a menu-reply
 * script carrying its index, and wraps the page in a PageView. The popup opens at the position
 * recorded by the last paint, and event receives the chosen index back, selects that item and runs
 * its script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Field extends Element implements Listener {
	/**
	 * Identity tag: event ignores any call whose action is not this exact object.
	 */
	public static final Object EVENT_TAG = new Object();
	protected ObjectList items = null;
	private Listener parent;
	private StyleStack font;
	private String name = "", label = "", defaultValue = "";
	private InputNode menuSource;
	private Page actionBinding;
	private boolean readOnly = false;
	private int itemWidth = 1;
	private PageView popupMenu;
	private int screenX, screenY;
	private ObjectList itemScripts = null;
	private Button selectedItem = null;

	protected Field( Listener parent, StyleStack style ) {
		super( style );
		this.parent = parent;
		this.font = style;
		setFocused( true );
	}
	/**
	 * On pointer devices wider than 300 pixels, returns half the space left after the settings
	 * font height is taken from a row a tenth of the screen high, capped at 50. For example, a
	 * 640-high screen gives min(64,50)=50, and a 20-pixel font then gives 15. Otherwise fontH is
	 * returned unchanged.
	 */
	protected static int computeOffset( int fontH ) {
		int allowed = Math.min( Gui.getInstance().getHeight() / 10, 50 );

		boolean pointer = Gui.getCanvas().hasPointerEvents() && Gui.getCanvas().getWidth() > 300;

		if ( pointer ) return (allowed - Gui.getInstance().getSettings().getFontHeight() ) / 2;
		return fontH;
	}

	/**
	 * Item constructor: takes the parent field's own listener rather than the field itself, shares
	 * its popup, copies its current item width and starts unfocused.
	 */
	protected Field( Field parent, StyleStack style ) {
		super( style );
		this.parent = parent.parent;
		this.font = style;
		setFocused( false );
		itemWidth = parent.itemWidth;
		popupMenu = parent.popupMenu;
	}

	public void setName( String id ) {
		this.name = id;
	}

	public final String getName() {
		return name;
	}

	public final void setLabel( String action ) {
		this.label = action;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * Runs the label as a script with this field's InputNode and the bound page's view as context;
	 * a null or empty label does nothing.
	 */
	public void handleAction( DataObject event ) {
		if ( label == null || label.length() == 0 ) return;

		DataObject action = actionBinding != null ? actionBinding.getView() : null;
		ScriptRunner.getInstance().runScript( label, getStyle(), action, event );
	}

	/**
	 * Created lazily once and then reused, so every script run sees the same InputNode for this
	 * field.
	 */
	public final DataObject getStyle() {
		if ( menuSource == null ) menuSource = new InputNode( this );
		return menuSource;
	}

	// set a new selected item
	public void selectItemByName( String name ) {
		// The name is kept as defaultValue even when no item matches, so getValue still returns
		// it.
		defaultValue = name;
		selectedItem = null;

		// find out if we have so selected element
		for ( int i = 0; items != null && i < items.size; i++ ) {
			Button it = (Button) items.items[ i ];
			String itemName = ((Field) it).name;

			if ( itemName != null && itemName.equalsIgnoreCase( name ) ) {
				selectedItem = it;
				break;
			}
		}
		Gui.getCanvas().repaint();
	}

	/**
	 * The selected item's name takes precedence; defaultValue is used only when nothing is
	 * selected.
	 */
	public final String getValue() {
		String value;
		if ( (value = getSelectedName() ) != null) return value;
		return defaultValue;
	}

	public final String getSelectedName() {
		if ( selectedItem != null ) return ((Field) selectedItem).name; // name of selected item
		return null;
	}

	public final String getDisplayValue() {
		if ( selectedItem != null )
			return selectedItem.getDisplayText();
		else
			return getValue();
	}

	public final void setActionBinding( Page action ) {
		this.actionBinding = action;
	}

	/**
	 * Stores the absolute screen position, including the Graphics translation; showPopupMenu
	 * places the popup from these values.
	 */
	public void paint( Graphics g, int x, int y ) {
		screenX = g.getTranslateX() + x;
		screenY = g.getTranslateY() + y;
	}

	protected final void paintFocus( Graphics g,
	                                 int px,
	                                 int py,
	                                 boolean rdy ) {
		// Only a selected field gets a frame, and pointer devices skip the rdy frame entirely.
		if ( !isSelected() ) return;
		if ( Gui.getCanvas().hasPointerEvents() && rdy ) return;

		// draw frame around the actual field
		g.setColor( 255 );
		if ( rdy ) {
			UiPainter.drawBorder( g, px, py, getWidth(), getHeight() );
		}
		else {
			g.drawRect( px, py, getWidth() - 1, getHeight() - 1 );
		}
	}

	/**
	 * Builds the popup menu when the field has items.
	 */
	protected void rebuildMenu( StyleStack style ) {
		if ( hasItems() ) buildPopupMenu( style );
	}

	/**
	 * A read-only field is also made unfocusable.
	 */
	public final void setReadOnly( boolean value ) {
		setFocused( !value );
		readOnly = value;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Both lists are created together, so item i's script is always itemScripts[i]. A null
	 * displayName falls back to name. The popup is rebuilt only if one already exists. The new
	 * item becomes selected when its name equals the current value, a case-sensitive test, unlike
	 * selectItemByName.
	 */
	public final void addItem( String name, String displayName, String action ) {
		if ( items == null ) {
			items = new ObjectList();
			itemScripts = new ObjectList();
		}
		if ( displayName == null ) displayName = name;

		Button it = new Button( parent, font );
		it.text = displayName;
		it.setName( name );

		it.rebuildMenu( font );

		// calculate new maxwidth
		if ( it.getWidth() > itemWidth ) itemWidth = it.getWidth();
		items.add( it );
		itemScripts.add( action );

		// repack menu popup
		if ( popupMenu != null ) buildPopupMenu( font );

		// set selected
		if ( getValue().equals( name ) ) selectedItem = it;
	}

	/**
	 * Removes the first item with exactly this name from both lists at the same index; unknown
	 * names are ignored and itemWidth is not reduced.
	 */
	public final void removeItem( String name ) {
		int index = -1;
		if ( items != null ) for ( int i = 0; i < items.size; i++ )
			if ( name.equals( ((Field) (Button) items.items[ i ] ).name ) ) {
				index = i;
				break;
			}

		if ( index < 0 ) return;
		items.removeAt( index );
		itemScripts.removeAt( index );

		// repack menu popup
		if ( popupMenu != null ) buildPopupMenu( font );
	}

	public final void clearItems() {
		if ( items == null ) return;
		items.clear();
		itemScripts.clear();

		// repack menu popup
		if ( popupMenu != null ) buildPopupMenu( font );
	}

	/**
	 * Each caller reaches here only after items has been created.
	 */
	private void buildPopupMenu( StyleStack style ) {
		LineLayout layoutA = new LineLayout( itemWidth, style );

		ObjectList roots = new ObjectList();
		Object[] indata = new Object[ 0 ];

		// convert the Choice items into child elements
		for ( int i = 0; i < items.size; i++ ) {
			// Each item's label is overwritten so that choosing it runs app.menuReply with its
			// index; for example, the third item gets app.menuReply('2'), which event later parses
			// back.
			Field it = (Button) items.items[ i ];

			// this fixates the width of all widgets to the same
			it.setWidth( itemWidth );

			// whack in menuChoice
			it.label = "app.menuReply('" + i + "')";

			// add this element
			layoutA.append( it );
			layoutA.closeLine();
		}

		// put into page
		Page page = new Page( parent, itemWidth, layoutA, roots, indata, false );

		// limit the menu height to the screen height
		int iHeight = Gui.getCanvas().getHeight();
		// The popup height is the page's tile count, capped at the canvas height.
		if ( page.countTiles() < iHeight ) iHeight = page.countTiles();
		popupMenu = new PageView( page, page.pageIndex, iHeight );
	}

	/**
	 * The popup's top edge is one pixel above the field's bottom, at the position saved by the
	 * last paint.
	 */
	protected final void showPopupMenu() {
		Gui.getInstance().showMenu( popupMenu,
		                            screenX,
		                            screenY + getHeight() - 1,
		                            this );
	}

	protected final boolean hasItems() {
		if ( items == null || items.size <= 0 ) return false;
		return true;
	}

	/**
	 * Expects arg1 to be the index string sent back by menuReply; a negative index means nothing
	 * was chosen, and non-numeric text is logged.
	 */
	public void event( Object action, Object arg1, Object arg2, Object arg3 ) {
		// only accept from menu popup
		if ( action != EVENT_TAG ) return;

		// invalid return key
		if ( arg1 == null ) return;

		try {
			// fetch selected button
			int result = Integer.parseInt( (String) arg1 );
			if ( result < 0 ) return;

			// found some selection
			Button it = (Button) items.items[ result ];
			// The lookup uses the display text, which finds the item only when it equals a name;
			// selectedItem is then set directly, so the chosen item is selected either way.
			selectItemByName( it.getDisplayText() );
			selectedItem = it;

			// run menu-script
			String cmd = (String) itemScripts.items[ result ];

			// The item's own script runs without an event object.
			if ( cmd != null && cmd.length() > 0 ) {
				ScriptRunner.getInstance().runScript( cmd,
				                                      getStyle(),
				                                      actionBinding != null ? actionBinding.getView() : null,
				                                      null
				);
			}

			// when no form is shown, run the field's own action
			if ( !Gui.getInstance().isFormShown() )
				handleAction( DataObject.getInstance() );
			Gui.getCanvas().repaint();
		}
		catch ( NumberFormatException e ) {
			Logger.logError( "Field.event - failed to parse: " + arg1, e );
		}
	}

	public void error( Object reference, Object action, Object arg, String content ) {
	}
}
