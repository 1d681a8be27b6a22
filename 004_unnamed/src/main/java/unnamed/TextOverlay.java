package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An overlay that draws an optional image and text.
 *
 * Drawn text should be centered on the origin x,y.
 */
public final class TextOverlay implements Listener, ViewHandler {

    /**
     * Stays null until the requested image arrives through event.
     */
    private CanvasImage image = null;
    //Text to draw.
    public String text = null;

    private int x, y;
    private int color;
    public FontStyle font;

    public TextOverlay() {
        this.x = 0;
        this.y = 0;
        this.color = 0xFF000000;
        this.font = new FontStyle();
    }

    public final void renderTo(Painter rasterizer, GeoMap view) {
        int mx, my, textY, rx;
        int imgWidth;
        int[] pos = new int[2];

        pos[0] = x;
        pos[1] = y;
        // Projects in place; the same array is source and destination.
        view.projection.projectPoint(pos, pos);
        mx = pos[0];
        my = pos[1];

        if (image == null) {
            imgWidth = 0;
        } else {
            imgWidth = image.image.getWidth();
            rasterizer.drawImage(image, mx, my, Graphics.HCENTER | Graphics.VCENTER);
        }

        rx = pos[0];
        // Text starts below the point by half the image width, or at the point when there is no
        // image.
        textY = pos[1] + imgWidth / 2;

        if (text != null && font != null) {
            //For multiline texts.
            int start = 0, end;

            rasterizer.setFont(font);
            rasterizer.setColor(color);

            // Each '\n' starts a new line one font height lower; a trailing newline draws an empty
            // last line.
            while ((end = text.indexOf('\n', start)) != -1) {
                drawText(rasterizer, text.substring(start, end), rx, textY);
                start = end + 1;
                textY += font.font.getHeight();
            }
            //The last part of the text.
            drawText(rasterizer, text.substring(start), rx, textY);
        }
    }

    private void drawText(Painter r, String text, int x, int y) {
        r.setColor(color);
        r.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void transform(int[] p1Store, int[] p2Store, GeoMap view) {
        int offWidth, offHeight;

        if (image == null) {
            // Without an image an 8 by 8 pixel box is used.
            offWidth = 8;
            offHeight = 8;
        } else {
            /* The image drawn is centered at the given position.  (based on renderTo) 
             * So the TL and BR corners are the position -/+ half the width or height
             */
            offWidth = image.image.getWidth();
            offHeight = image.image.getHeight();
        }

        // Converts the pixel size into position units using the view size, scale and tile size.
        offWidth = (int) (offWidth * view.viewWidth / view.scale) / view.tileWidth;
        offHeight = (int) (offHeight * view.viewHeight / view.scale) / view.tileHeight;

        // The box is centred on the position, like the drawn image.
        p1Store[0] = x - offWidth / 2;
        p1Store[1] = y - offHeight / 2;
        p2Store[0] = p1Store[0] + offWidth;
        p2Store[1] = p1Store[1] + offHeight;
    }

    /**
     * Set the position in Geospace.
     */
    public final void setPosition(int latitude, int longitude) {
        // x holds latitude and y longitude; renderTo projects them in that order.
        this.x = latitude;
        this.y = longitude;
    }

    public final void request(String image) {
        // Requests are dropped while the loader is not running.
        if (!DataLoader2.isRunning()) return;
        ImageCache.getInstance().requestImage(image, image, (byte) 3, this, null);
    }

    public final void event(Object source, Object type, Object info, Object data) {
        if (source == DataLoader2.IMAGE_EVENT) {
            image = (CanvasImage) data;
            EventDispatcher.notifyListener();
        }
    }

    /**
     * Failed loads are ignored; the overlay then draws text only.
     */
    public final void error(Object source, Object type, Object info, String data) {
    }
}
