/*
 * Paints a header bar with a title on the left, a centred status, a right-aligned hint, two status
 * LEDs, and an embedded LoadingOverlay drawn on top. event() updates the location fix flag, the
 * Bluetooth search flag and the device lists, then asks the canvas to repaint, and paint() reads
 * those fields. markActivity() opens a three-second window in which the loader's byte count
 * replaces the status text, as long as the overlay is hidden and DataLoader2 is running.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StatusBar extends CanvasElement implements Listener {
	
	private final LoadingOverlay content;
	private long lastActivityTime = 0;
	
	// Status bar
	private String title = "";
	private String status = "";
	private String hint  = "";
	private String defaultStatus = "";
	
	// Location provider state
	private boolean gpsFix = false;
	private boolean bluetoothSearching = false;
	private final Vector connectingDevices = new Vector();
	private final Vector gpsDevices = new Vector();
	
	public StatusBar(Canvas canvas, LoadingOverlay content) {
		super(canvas);
		this.content = content;
	}
	
	public static int computeRowHeight() {
		return font.getBaselinePosition() + 6;
	}
	
	//=== Paint ====================================================================================
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public final void paint(Graphics graphics) {
		UiPainter.drawHeader(graphics, getAngle(), zIndex);
		
		// GPS LED
		int ledX = (getAngle() << 1) / 3;
		// This centres two stacked 7-pixel LEDs within zIndex; for example, zIndex 30 gives ledY
		// 8.
		int ledY = (zIndex - 14) / 2;
		if(LocationProvider2.getInstance().isActive()) {
			graphics.setColor(0x000000);
			graphics.fillArc(ledX, ledY, 7, 7, 0, 360);
			// With a fix the dot is pure green (0,255,0); without one it is grey (100,100,100).
			int color = (gpsFix ? 0 : 100);
			graphics.setColor(color, (gpsFix ? 255 : 100), color);
			graphics.fillArc(ledX+1, ledY+1, 5, 5, 0, 360);
		}
		// Bluetooth LED
		if(bluetoothSearching || connectingDevices.size() > 0) {
			boolean active = connectingDevices.size() > 0;
			boolean hasGps = false;
			// Only the first connecting device decides the colour: blue at 255 if that device was
			// also reported as a GPS device, otherwise grey. A search with no connections gives a
			// dim (50,50,50).
			if(0 < connectingDevices.size()) {
				Object key = connectingDevices.elementAt(0);
				hasGps = gpsDevices.contains(key);
			}
			int blue = (active ? (hasGps ? 255 : 100) : 50);
			int color = (active ? (hasGps ? 100 : 100) : 50);
			graphics.setColor(0x000000);
			graphics.fillArc(ledX, ledY + 7 + 1, 7, 7, 0, 360);
			graphics.setColor(color, color, blue);
			graphics.fillArc(ledX+1, ledY + 7 + 2, 5, 5, 0, 360);
		}
		
		graphics.setFont(font);
		String aTitle  = title;
		boolean visible = content.isVisible();
		String aStatus;
		
		// Show network load for 3 seconds after activity
		if(!visible && (System.currentTimeMillis() - lastActivityTime) < 3000
				&& DataLoader2.isRunning()) {
			int bytesLoaded = DataLoader2.getInstance().getBytesLoaded();
			// Adding 500 rounds to the nearest kilobyte. For example, 1499 bytes becomes 1 and
			// shows "1 kB", while 499 bytes rounds to 0 and shows "499 b".
			int kilobytesLoaded = (bytesLoaded + 500) / 1000;
			if(kilobytesLoaded > 0) {
				aStatus = kilobytesLoaded + " kB";
			} else {
				aStatus = bytesLoaded + " b";
			}
		} else {
			// While the overlay is visible the status is blanked so it does not compete with the
			// overlay's content.
			aStatus = (visible ? "" : status);
		}
		String aHint   = hint;
		String post = "";
		
		int centerX = x + getAngle() / 2;
		int sRight = centerX - font.stringWidth(aStatus) / 2;
		int tLeft = x + 6;
		
		int tWidth = font.stringWidth(aTitle) + 6;
		// Cuts the title one character at a time until title plus "... " plus 6 px ends left of
		// where the status starts, or the title is empty.
		if(tWidth > sRight) post = "... ";
		while(tWidth > sRight && aTitle.length() > 0) {
			aTitle = aTitle.substring(0, aTitle.length() - 1);
			tWidth = font.stringWidth(aTitle + post) + 6;
		}
		
		// This equals zIndex/2 plus the font's height minus its baseline, which shifts the
		// baseline below the vertical middle.
		int y = (zIndex / 2) - (font.getBaselinePosition() - font.getHeight());
		graphics.setColor(0xF0F0FF);
		Gui.drawShadowedString(graphics, aTitle + post, tLeft, y, Graphics.BASELINE | Graphics.LEFT);
		Gui.drawShadowedString(graphics, aStatus, sRight, y, Graphics.BASELINE | Graphics.LEFT);
		Gui.drawShadowedString(graphics, aHint, x + getAngle() - 6, y, Graphics.BASELINE | Graphics.RIGHT);
		
		// This centres the overlay vertically, clamped to 0 when the overlay is taller. The
		// translation is undone afterwards so the origin is unchanged for later painting.
		int rdy = Math.max((zIndex - content.zIndex) / 2, 0);
		graphics.translate(content.x, rdy);
		content.paint(graphics);
		graphics.translate(-content.x, -rdy);
	}
	
	public final void setDefaultStatus(String text) {
		defaultStatus = text;
	}
	
	public final void setStatus(String text) {
		if(text != null) {
			status = text;
		} else {
			// A null text restores the default status, which setDefaultStatus sets.
			status = defaultStatus;
		}
	}
	
    public final void setTitle(String text) { title = text; }
	public final void setHint(String text)  { hint  = text;  }
	
	public final void markActivity() {
		lastActivityTime = System.currentTimeMillis();
	}
	
	public final String getTitle() { return title; }
	public final String getHint()  { return hint;  }
	
	public final void error(Object o1, Object o2, Object o3, String o4) {}
	public final synchronized void event(Object eventType, Object o2, Object o3, Object param) {
		// These branches compare references, so an event id matches only when the sender passes
		// the identical string object, such as the same interned literal.
		if(eventType == "GPS location update event") {
			gpsFix = (param != null);
		} else if(eventType == "GPS activated event" || eventType == "GPS deactivated event") {
			// Unused
		} else if(eventType == "Bluetooth search started event") {
			bluetoothSearching = true;
		} else if(eventType == "Bluetooth search finished event") {
			bluetoothSearching = false;
		} else if(eventType == "Bluetooth device found event") {
			// Unused
		} else if(eventType == "Bluetooth device connecting event") {
			String s = o2.toString();
			connectingDevices.addElement(s);
		} else if(eventType == "Bluetooth device disconnected event") {
			String s = o2.toString();
			connectingDevices.removeElement(s);
		} else if(eventType == "GPS device") {
			String s = o2.toString();
			if(!gpsDevices.contains(s)) gpsDevices.addElement(s);
		}
		// A repaint is requested after every event, including ids that match no branch.
		canvas.repaint();
	}
	
}
