/*
 * Draws a start-up screen: a light grey background, three spinners whose rotation depends on time
 * since construction, an optional logo, and the text gathered by appendMessage. The text is
 * scrolled so its newest lines fit below the logo. Each paint call re-reads the clock and the
 * text, so the animation only advances as often as the canvas is repainted. The remaining
 * ViewHandler methods do nothing, except setTitle, which logs an error.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LaunchScreen implements ViewHandler {
	private final Canvas canvas;
	private Image logo;
	/**
	 * paint measures elapsed milliseconds from this moment to turn the spinners.
	 */
	private long startTime;
	private String message;

	public LaunchScreen(Canvas canvas) {
		message = "";
		startTime = System.currentTimeMillis();
		this.canvas = canvas;
		// If this is null, paint leaves out the logo and starts the text higher.
		logo = DeviceUtils.loadImage("/res/locago.png");
		
	}

	public final PageView getSelection() {
		return null;
	}

	// Menu replies are not expected during launch
	public final void setTitle(String title) {
		Logger.logErrorMessage("unexpected menu reply during application launch");
	}
	public final void notifyChanged() {
		
	}
	// Draws one arm of the spinner (three triangles) at the given angle in degrees.
	private static void drawSpinnerArm(Graphics g, int cx, int cy, int maxRadius, double angle) {
		// The angle arrives in degrees and is converted to radians. The arm tip sits maxRadius
		// from the center along that direction.
		double cosA = Math.cos((angle * 2.0 * Math.PI) / 360.0);
		double sinA = Math.sin((angle * 2.0 * Math.PI) / 360.0);
		int armTipX = (int)(cx + maxRadius * cosA);
		int armTipY = (int)(cy + maxRadius * sinA);
		// The two base corners lie 2.5 × maxRadius from the tip, at 45 degrees to either side of
		// the arm's direction, so the tip triangle points back toward the center.
		double sideAngle = (2.0 * Math.PI * (angle - 45.0)) / 360.0;
		int baseLeftX = (int)(armTipX + maxRadius * 2.5 * Math.cos(sideAngle));
		int baseLeftY = (int)(armTipY + maxRadius * 2.5 * Math.sin(sideAngle));
		sideAngle = (2.0 * Math.PI * (angle + 45.0)) / 360.0;
		int baseRightX = (int)(armTipX + maxRadius * 2.5 * Math.cos(sideAngle));
		int baseRightY = (int)(armTipY + maxRadius * 2.5 * Math.sin(sideAngle));
		// The base edge is pushed another 5 × maxRadius outward along the arm. The last two
		// triangles fill that quadrilateral to form the arm's stem.
		int shadowOffsetX = (int)(maxRadius * 5 * cosA);
		int shadowOffsetY = (int)(maxRadius * 5 * sinA);
		int shadowLeftX = baseLeftX + shadowOffsetX;
		int shadowLeftY = baseLeftY + shadowOffsetY;
		int shadowRightX = baseRightX + shadowOffsetX;
		int shadowRightY = baseRightY + shadowOffsetY;
		g.fillTriangle(armTipX, armTipY, baseLeftX, baseLeftY, baseRightX, baseRightY);
		g.fillTriangle(shadowLeftX, shadowLeftY, baseLeftX, baseLeftY, baseRightX, baseRightY);
		g.fillTriangle(baseRightX, baseRightY, shadowRightX, shadowRightY, shadowLeftX, shadowLeftY);
	}

	public static void drawSpinner(Graphics g, int cx, int cy, int maxRadius, int color, double angle) {
		int previousColor = g.getColor();
		g.setColor(color);
		// Draws four arms 90 degrees apart, then restores the previous color so the caller's color
		// is unchanged.
		drawSpinnerArm(g, cx, cy, maxRadius, angle + 45.0);
		drawSpinnerArm(g, cx, cy, maxRadius, angle + 135.0);
		drawSpinnerArm(g, cx, cy, maxRadius, angle + 225.0);
		drawSpinnerArm(g, cx, cy, maxRadius, angle + 315.0);
		g.setColor(previousColor);
	}

	public final void paint(Graphics g) {
		int viewWidth = canvas.getWidth();
		int viewHeight = canvas.getHeight();
		int centerX = viewWidth / 2;
		g.setGrayScale(0xf5);
		g.fillRect(0, 0, viewWidth, viewHeight);
		double scaleX = ((double)canvas.getWidth()) / 240.0;
		double scaleY = ((double)canvas.getHeight()) / 320.0;
		// Radii are designed for a 240×320 view and scaled by the smaller ratio. For example, a
		// 480×640 canvas gives scale 2 and radii 70, 34 and 14.
		double minScale = Math.min(scaleX, scaleY);
		int spinnerRadius1 = (int)(minScale * 35.0);
		int spinnerRadius2 = (int)(minScale * 17.0);
		int spinnerRadius3 = (int)(minScale * 7.0);
		double elapsedMs = (System.currentTimeMillis() - startTime);
		// Five degrees per second, wrapped to [0, 360).
		double rotationAngle = ((elapsedMs * 5.0) / (double)1000);
		// Example: after 100 s the raw angle is 500, and 500 − 360·1 = 140.
		rotationAngle -= (360 * Math.floor(rotationAngle / (double)360));
		drawSpinner(g, 40, this.canvas.getHeight() - 40, spinnerRadius1, 0xE0E0E0, rotationAngle);
		// The two smaller spinners turn 2.5 and 5 times as fast as the first.
		drawSpinner(g, 10, 20, spinnerRadius2, 0xD5D5D5, rotationAngle * 2.5);
		drawSpinner(g, this.canvas.getWidth() - 25, 100, spinnerRadius3, 0xD0D0D0, rotationAngle * 5.0);
		int messageX = centerX;
		int messageY = 10 + (viewHeight / 3);
		if(logo != null) {
			// Logo is centered horizontally, its bottom edge just below the upper third.
			int logoX = (viewWidth - 4 - logo.getWidth()) / 2;
			int logoY = messageY + logo.getHeight();
			// Anchor 40 is BOTTOM | RIGHT. Placing the right edge at viewWidth − logoX puts the
			// left edge at (viewWidth + 4 − width) / 2, so the logo sits 2 pixels right of true
			// center.
			g.drawImage(logo, viewWidth - logoX, logoY, 40);
			messageY = logoY;
		}
		messageY += 30;
		g.setColor(0);
		// Auto-scrolls to show the last n lines.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String[] lines = LinkedNode.split(message, '\n');
		int lineHeight = g.getFont().getHeight() - 2;
		int totalLines = lines.length;
		int availableLines = (this.canvas.getHeight() - messageY) / lineHeight;
		int startLine = Math.max(totalLines - availableLines, 0);

		for(int i = startLine; i < lines.length; i++) {
			g.drawString(lines[i], messageX, messageY + lineHeight * (i + 1 - startLine), Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/**
	 * No separator is added, so callers must include '\n' themselves for paint to show separate
	 * lines.
	 */
	public final void appendMessage(String msg) {
		message = message + msg;
	}

	public final void drawText(String text, int size, int color) {

	}

	public final void drawLabel(String label, int value, int action) {

	}

	public final void drawItem(PageView item, int alignment, int padding, Listener listener) {

	}

	public final void clearState() {

	}

	public final void release() {

	}

	public final String toString() {
		return "Launch mode";
	}
}
