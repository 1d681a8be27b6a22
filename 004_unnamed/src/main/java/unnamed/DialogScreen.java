/*
 * Shows a modal dialog described by a Hashtable from the static createDialog factories, keyed by
 * the "dialog id", "dialog title", "dialog message", "dialog type" and two option-label-id
 * entries. paint lays out the message into a PageView whenever the canvas size changes, draws it
 * in a white panel above the owner status bar, and puts the option labels into the owner.
 * drawLabel and drawText turn pointer and key input into replies, which sendReply passes to the
 * listener as a "Dialog reply event" with the dialog id, the reply target and the reply text.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DialogScreen
implements ViewHandler
{
    private final StatusBar owner;
    private final Hashtable params;
    private final Listener listener;
    private final PageView layout;
    /**
     * Passed with every reply; null when the three-argument constructor is used.
     */
    private final Object replyTarget;

    /**
     * Canvas size of the last layout; the -1 values force a layout on the first paint.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    public DialogScreen(StatusBar owner, Hashtable params, Listener listener) {
        this(owner, params, listener, null);
    }

    public final void notifyChanged() {}

    public DialogScreen(StatusBar owner2, Hashtable params,
            Listener listener, Object replyTarget) {
        owner = owner2;
        this.params = params;
        this.listener = listener;
        this.replyTarget = replyTarget;
        layout = new PageView (null, 0, 0);
    }

    private int computeMinHeight() {
        // Panel height is the larger of the layout's zIndex and a third of the canvas height, e.g.
        // a 320 pixel canvas and zIndex 80 give 106.
        return Math.max (layout.zIndex, Gui.getCanvas().getHeight() / 3);
    }

    /**
     * Points at or below owner.y belong to the option bar, where only a release picks an option:
     * left half of owner.getAngle() gives the first, e.g. x 100 with getAngle 240. Other points
     * above the panel top reply "other key event" whatever the event type.
     */
    public final void drawLabel(String reserved, int globalX, int globalY) {
        // User tapped the option bar?
        if (globalY >= owner.y) {
            // Event names are compared by reference, so callers must pass these exact string
            // constants.
            if (reserved == "pointer released event") {
                sendReply(globalX < owner.getAngle() / 2 ? 
                        "first option reply" : "second option reply");
            }
            return;
        }
        // User tapped above the dialog area?
        final int minHeight = computeMinHeight();
        if (globalY < Gui.getCanvas().getHeight() - owner.zIndex - minHeight) {
            sendReply("other key event");
            return;
        }
        // User tapped layout?
        final int textX = globalX - layout.x;
        // Converts to layout-local coordinates: subtract the panel top, then the layout's own
        // offset inside the panel.
        final int textY = globalY - (Gui.getCanvas().getHeight() - owner.zIndex - minHeight)
            - layout.y;
        layout.handleEvent(Gui.pointerEventType(reserved), textX, textY);
    }

    public final PageView getSelection() {
        return layout;
    }

    /**
    @param keyCode raw key code.
    @param action game action of the key.
    */
    public final void drawText(String reserved, int keyCode, int action) {
        // Up, Down and Fire act only on the press and never send a reply.
        switch (action) {
        case Canvas.UP:
            if (reserved == "key pressed event") {
                layout.scrollToPrevious();
            }
            break;
        case Canvas.DOWN:
            if (reserved == "key pressed event") {
                layout.scrollToNext();
            }
            break;
        case Canvas.FIRE:
            if (reserved == "key pressed event") {
                layout.clearSelection();
            }
            break;
        default:
            // User pressed the first option button ?
            if (keyCode == -6) {
                // The option buttons reply only on release, so their press event is ignored here.
                if (reserved == "key released event") sendReply("first option reply");
            }
            // User pressed the second option button ?
            else if (keyCode == -7) {
                if (reserved == "key released event") sendReply("second option reply");
            }
            else {
                // Any other key, pressed or released, replies "other key event".
                sendReply("other key event");
            }
        }
    }

    private void sendReply(String reply) {
        // createDialog rejects a null id, so this lookup has a value for tables built there.
        listener.event("Dialog reply event", (params.get("dialog id")).toString(), replyTarget, reply);
    }

    public final String toString() {
        return "Dialog mode";
    }

    public final void drawItem(PageView g, int x, int y, Listener loader) {
    }

    public final void paint(Graphics g) {
        // Adapt to a potential orientation change.
        if (Gui.getCanvas().getWidth() != lastWidth 
          || Gui.getCanvas().getHeight() != lastHeight) {
            // Text rows get 10 pixels less than the canvas; the ad page is built with the full
            // canvas width.
            final int width = Gui.getCanvas().getWidth() - 10;
            final int minHeight = Gui.getCanvas().getHeight();
            final Page page;
            // Identity match with the constant that createAdDialog stores.
            if (params.get("dialog id") == "ad dialog id") {
                String[] adMessage = (String[]) params.get("dialog message");
                page = AdManager.getInstance().buildAdPage(adMessage, width + 10);
            }
            else {
                page = TextLinkBuilder.buildTextRows(null,
                    (String) params.get("dialog title"),
                    (String[]) params.get("dialog message"),
                    Gui.getInstance().getSettings(), width, -1);
            }
            layout.setPage(page);
            // The content height from countTiles is capped at the canvas height.
            final int height = Math.min(minHeight, page.countTiles());
            // Determine the horizontal span of the text centered on screen:
            final LineLayout textGraph = page.layout;
            // Width of the text is the span from the leftmost element index to the rightmost right
            // edge, e.g. elements at 5 width 100 and at 20 width 150 give 5 to 170, width 165.
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            for (int i = 0; i < textGraph.lineCount; i++) {
                for (int j = 0, len2 = textGraph.getLineLength(i); j < len2; j++) {
                    Element line = textGraph.getItem(i, j);
                    minX = Math.min(minX, line.getIndex());
                    maxX = Math.max(maxX, line.getIndex() + line.getWidth());
                }
            }
            layout.setSize(maxX - minX, height);
            // Centered horizontally on the canvas and vertically within the panel.
            layout.x = (Gui.getCanvas().getWidth() - layout.getAngle()) / 2;
            layout.y = (computeMinHeight() - layout.zIndex) / 2;
            lastWidth = Gui.getCanvas().getWidth();
            lastHeight = Gui.getCanvas().getHeight();
        }

        // The shadow covers the whole screen before the panel is painted over its lower part.
        Gui.drawShadow(g, 0, Gui.getCanvas().getWidth(), Gui.getCanvas().getHeight(),
            3);

        final int minHeight = computeMinHeight();
        g.setGrayScale(255);
        // Panel top sits just above the owner bar; translating there lets the panel draw in local
        // coordinates, and the reverse translate before painting the owner restores screen
        // coordinates.
        final int globalY = Gui.getCanvas().getHeight() - owner.zIndex - minHeight;
        g.translate(0, globalY);
        final int[] clip = Gui.saveClip (g);
        g.clipRect(0, 0, Gui.getCanvas().getWidth(), minHeight);
        g.fillRect(0, 0, Gui.getCanvas().getWidth(), minHeight);
        final int y = 15;
        final int radius = Gui.getCanvas().getWidth() / 40;
        final int rimColor = 0xFFDDDDDD;
        LaunchScreen.drawSpinner (g, y, y, radius, rimColor, 5.0);
        LaunchScreen.drawSpinner (g, Gui.getCanvas().getWidth() - 20, y * 2, 
            Gui.getCanvas().getWidth() / 20, 0xFFF5F5F5, 15.0);
        g.setGrayScale(0);
        paintChild(layout, g);
        g.drawLine(0, 0, Gui.getCanvas().getWidth(), 0);
        Gui.restoreClip (g, clip);
        g.translate(0, -globalY);
        // The owner texts are reset on every paint from the Integer label ids in the table.
        owner.setTitle(Messages.getMessage(
            ((Integer) params.get("dialog first option label id")).intValue()));
        owner.setHint(Messages.getMessage(
            ((Integer) params.get("dialog second option label id")).intValue()));
        owner.setStatus("");
        paintChild(owner, g);
    }

    /** Paints the child at its own position. */
    private static void paintChild(CanvasElement child, Graphics g) {
        g.translate(child.x, child.y);
        child.paint(g);
        g.translate(-child.x, -child.y);
    }

    public final void setTitle(String t) {}

    public final void clearState() {}

    public final void release() {}


    /**
    @param message message text id.
    */
    public static Hashtable createDialog(String dialogId, int message, int titleIcon,
      int firstOptionTitle, int secondOptionTitle) {
        return createDialog(dialogId, Messages.getMessage(message), titleIcon, firstOptionTitle, secondOptionTitle);
    }

    /**
    Creates an untitled dialog with a single message line.
    */
    public static Hashtable createDialog(String dialogId, String message, int titleIcon,
      int firstOptionTitle, int secondOptionTitle) {
        // Wraps the single line as a one-element message array with no title.
        return createDialog(dialogId, null, new String[] {
          message
        }, titleIcon, firstOptionTitle, secondOptionTitle);
    }

    public static Hashtable createAdDialog(PropSet dialog, boolean indirectClick) {
        // indirectClick picks which first-option label id the dialog uses.
        final int firstOptionLabel = indirectClick ? 87 : 84;
        String[] message = readAdMessages(dialog);
        return createDialog("ad dialog id",
            Messages.getMessage(74), message, 0, firstOptionLabel, 85);
    }

    /**
     * Builds the array that buildAdPage later receives: source, click URL, then each string of
     * "items" in order. Any exception is logged and yields an empty array.
     */
    private static String[] readAdMessages(PropSet dialog) {
        try {
            Vector v;
            (v = new Vector ()).addElement(dialog.getString("source", "unknown"));
            v.addElement(dialog.getString("clickUrl", ""));
            DataObject array = dialog.getEntry("items", DataObject.getInstance());
            String s;
            // Reading stops at the first index for which getStringByInt returns null.
            for (int i = 0; ((s = array.getStringByInt(i)) != null); i++) {
                v.addElement(s);
            }
            final String[] array2 = new String[v.size()];
            v.copyInto (array2);
            return array2;
        }
        catch (Exception ex) {
            Logger.logError("failed to read ad", ex);
            return new String[0];
        }
    }

    /**
    @param dialogId identifier of the dialog, must not be null.
    @param title title text or null.
    @param text message lines or null.
    @return The table describing the dialog.
    */
    public static Hashtable createDialog (String dialogId, String title, String[] text, int titleIcon,
      int firstOptionTitle, int secondOptionTitle) {
        if (dialogId == null) {
            throw new IllegalArgumentException ("id cannot be null");
        }
        final Hashtable dialog;
        (dialog = new Hashtable ()).put
          ("dialog id", dialogId);
        // A null title or text leaves its key out of the table entirely.
        if (title != null) {
            dialog.put("dialog title", title);
        }
        if (text != null) {
            dialog.put("dialog message", text);
        }
        dialog.put("dialog type", new Integer(titleIcon));
        dialog.put("dialog first option label id", new Integer(firstOptionTitle));
        dialog.put("dialog second option label id", new Integer(secondOptionTitle));
        return dialog;
    }
}
