/*
 * Parses one skin icon spec into a layer name and a box, and copies its image region onto the
 * screen when drawn for that layer.
 */
package zalvaza.MPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * One skin icon: a region of /skin/0/MyIcons.PNG drawn on one layer of the player screen.
 * Spec "layer,x,y,w,h,srcX,srcY"; x and y take the skin's H/V/R/B prefixes. Layers: BG (under
 * the bar), L1 (over the texts), GQ/GC (under/over the lyrics), TP (top), B1 (into the background).
 */
public final class IconItem {
	private PlayerCanvas owner;
	private String layer;
	private int[] box;

	public IconItem(PlayerCanvas owner, String spec) {
		this.owner = owner;
		int c = spec.indexOf(',');
		layer = spec.substring(0, c);
		box = owner.parseRect(spec.substring(c + 1), 6);
	}

	public void draw(Graphics g, String onLayer) {
		if (!layer.equals(onLayer) || owner.iconImage == null) return;
		// By drawRegion's argument order box holds x, y, w, h, srcX, srcY; without the owner's
		// icon image nothing is drawn.
		g.drawRegion(owner.iconImage, box[4], box[5], box[2], box[3], 0, box[0], box[1], Graphics.TOP | Graphics.LEFT);
	}
}
