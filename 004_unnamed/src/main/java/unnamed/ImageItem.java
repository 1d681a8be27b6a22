/*
 * Shows an image that it requests itself during paint, through the environment's connection, with
 * itself as the listener for the result. paint starts a load when none is pending and fewer than
 * three attempts have been made. event receives the loaded image, takes on its size and lays out
 * the item's line in the layout again. error clears the image and the pending flag so that a later
 * paint retries. Until an image arrives a 1x1 blank is drawn; after a failure a red crossed box is
 * drawn, or nothing when keepEmpty is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that displays an image loaded from a source.
 */
public final class ImageItem extends Field implements Listener {
    private final LineLayout tileIndex;
    private final boolean keepEmpty;

    /**
     * Starts as the shared 1x1 blank rather than null, so the red placeholder box appears only
     * after error sets the image to null.
     */
    private Image image = BLANK;
    private int m_height;
    private String source = null;
    private volatile int loadAttempts = 0;
    private volatile boolean loading = false;
    private static final Image BLANK = Image.createImage(1, 1);

    /**
     * Constructs a new ImageItem object.
     *
     * @param listener  the parent listener
     * @param actionId  the initial width
     * @param tileIndex the layout whose line is laid out again when the image is loaded
     * @param style     the associated style
     * @param keepEmpty if true, nothing is painted while the image is missing
     */
    public ImageItem(Listener listener, int actionId, LineLayout tileIndex, StyleStack style, boolean keepEmpty) {
        super(listener, style);
        this.keepEmpty = keepEmpty;
        this.tileIndex = tileIndex;
        // The constructor's actionId argument becomes the initial width.
        this.setWidth(actionId);
    }

    public final void setSource(String url) {
        this.source = url;
        // Clearing the flag lets the next paint request the new source; the attempt count is not
        // reset, so loads for a new source still count toward the limit of three.
        loading = false;
    }

    public final void rebuildMenu(StyleStack style) {
        super.rebuildMenu(style);
        if (getLabel().length() == 0) {
            setFocused(false);
        }
    }

    public final void onEvent(int valueIndex, int containerHeight, int itemOffset) {

        // Kept as the height available to paint for vertically aligning an image that is shorter
        // than the container.
        this.m_height = containerHeight;
        super.onEvent(valueIndex, containerHeight, itemOffset);
    }

    public final void onUpdate() {
        if (hasItems()) {
            showPopupMenu();
        } else {
            selectItemByName("true");
            handleAction((DataObject) null);
            Gui.getCanvas().repaint();
        }
    }

    public final void paint(Graphics g, int x, int y) {

        super.paint(g, x, y);
        // Start a load unless one is pending or three attempts were made
        if (!loading && loadAttempts < 3) {
            // mark as loading
            loading = true;
            loadAttempts++;
            // Unsized or large images load with mode 3, others with mode 1
            byte cacheMode;
            // Example: a 100x60 item has area 6000, above 5000, so it gets mode 3; a 40x40 item
            // has area 1600 and gets mode 1; an unsized width or height gives area 0 and also mode
            // 3.
            if (getWidth() * getHeight() == 0 || (getWidth() * getHeight()) > 5000) {
                cacheMode = 3;
            } else {
                cacheMode = 1;
            }
            int canvasWidth = Gui.getCanvas().getWidth();
            int canvasHeight = Gui.getCanvas().getHeight();
            // A width or height of zero or less requests the full canvas size; otherwise the
            // item's size is capped at the canvas size.
            int width = getWidth() > 0 ? Math.min(getWidth(), canvasWidth) : canvasWidth;
            int height = getHeight() > 0 ? Math.min(getHeight(), canvasHeight) : canvasHeight;

            Environment.instance.connection.loadImage(source, this, source, cacheMode, width, height, Environment.instance.session.sessionId);
        }

        if ((image == null) && keepEmpty) {
            return;
        } else if (!"false".equals(getValue())) {
            selectItemByName("false");
        }

        if (image != null) {
            // Mode 0 keeps the image at the top; with m_height 40 and an image height of 20, mode
            // 1 moves it down by 10 and any other mode moves it down by 20.
            if (m_height > image.getHeight() && getMode() != 0) {
                if (getMode() == 1) {
                    // centered
                    y += (m_height - image.getHeight()) / 2;
                } else {
                    // bottom aligned
                    y += m_height - image.getHeight();
                }
            }
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(255, 0, 0);
            // Draw a box (full width/height)
            g.drawRect(x,y,getWidth()-1,getHeight()-1);
            g.drawLine(x+5,y+5,x+getWidth()-5,y+getHeight()-5);;
            g.drawLine(x+5,y+getHeight()-5,x+getWidth()-5,y+5);
        }
        paintFocus(g, x, y, false);
    }

    public final void event(Object source, Object data, Object target, Object message) {
        if (source == DataLoader2.IMAGE_EVENT) {
            image = ((CanvasImage) message).image;
            int lineIndex = tileIndex.findItemLine(this);
            // The blank placeholder keeps the current size, and so does an item that is not found
            // in any line of the layout.
            if (lineIndex >= 0 && image != ImageItem.BLANK) {
                setWidth(image.getWidth());
                setHeight(image.getHeight());

                int h = image.getHeight();
                // The line is laid out again only when the image is taller than the line, or the
                // line holds at most one item.
                if (h > tileIndex.lineHeights[lineIndex] || tileIndex.getLineLength(lineIndex) <= 1) {
                    m_height = getHeight();
                    tileIndex.lineHeights[lineIndex] = h;
                    int[] dim = new int[3];
                    tileIndex.measureLine(lineIndex, dim);
                    // The line takes the larger of the image height and the measured height of its
                    // items, then is laid out again across the layout's full width.
                    tileIndex.lineHeights[lineIndex] = Math.max(tileIndex.lineHeights[lineIndex], dim[0]);
                    tileIndex.layoutLine(lineIndex, tileIndex.getLineLength(lineIndex) - 1, dim[2], 0, tileIndex.maxWidth, dim[0], dim[1]);
                    tileIndex.notifySizeChanged();
                }
            }
            AutomationLoader.getAutomation();
            new StringBuffer().append("idoc image loaded: ").append(data).toString();
        } else {
            super.event(source, data, target, message);
        }
    }

    public final void error(Object source, Object data, Object optional, String reason) {
        // With image null, paint draws the red box, or nothing when keepEmpty is set; clearing
        // loading lets paint retry while fewer than three attempts have been made.
        image = null;
        loading = false;
    }
}
