/*
 * A field that draws nothing and passes each listener event to the inherited action script, giving
 * the fourth argument only when it is a DataObject; errors become a message dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClickableField extends Field implements Listener {
	public ClickableField( Listener parent, StyleStack style ) {
		super( parent, style );
	}
	// nothing to draw
	public final void paint( Graphics g, int px, int py ) {
	}

	public final void event( Object action, Object arg1, Object arg2, Object arg3 ) {
		DataObject data = null;
		if ( arg3 instanceof DataObject ) data = (DataObject) arg3;
		handleAction( data );
	}

	public final void error( Object action, Object src, Object arg2, String text ) {
		Gui.getInstance().showMessage( 2, 6, text, 1 );
	}
}
