/*
 * A text field drawn on the canvas that opens a separate form for editing, or a popup menu when it
 * has choice items. showEditor builds that form from the current value and, unless the field is
 * read-only, adds its earlier entries. The form's listener reads the labels table to learn which
 * field was used, then calls commit. commit stores the text, updates the history, closes the form
 * and fires the item's action. The history is loaded by field name in setName and saved again in
 * commit.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * An input field
 */
public final class TextInputItem extends Field {
    private final boolean readOnly;
    private final int textColor;
    private final Font font;
    private final Vector history;
    private final Hashtable labels;

    /**
     * These are static, so the scaled values are shared by every instance.
     */
    private static int MARGIN = 4;
    private static int PADDING = 2;

    public TextInputItem(Listener listener, StyleStack style, boolean readOnly) {
        super(listener, style);
        PADDING = Field.computeOffset(PADDING);
        MARGIN = Field.computeOffset(MARGIN);
        this.readOnly = readOnly;
        this.textColor = style.getTextColor();
        this.font = style.getFont();
        this.history = new Vector();
        this.labels = new Hashtable();
    }

    protected final void rebuildMenu(StyleStack style) {
        super.rebuildMenu(style);
        if (getWidth() == 0) {
            // Fit the widest text
            int t1 = style.stringWidth(hasItems() ? getDisplayValue() : getValue());
            if (hasItems()) {
                Button itemX;
                for (int index = 0; index < items.size; index++) {
                    t1 = Math.max(t1, style.stringWidth((itemX = (Button) items.items[index]).getDisplayText()));
                }
            }
            // Example with MARGIN 4 and a 50 pixel value and no items: width 58; with items,
            // another two MARGIN plus the font's size value is added to make room for the dropdown
            // mark.
            setWidth(t1 + (MARGIN << 1) + (hasItems() ? (MARGIN << 1) + font.getSize() : 0));
        }
        // Height and baseline always follow the style, even when a width was already set.
        setHeight(style.getFontHeight() + (PADDING << 1));
        setMargin(style.getBaseline() + PADDING);
    }

    /** Side of the dropdown triangle: the font height. */
    private int getIndicatorSize() {
        return font.getHeight();
    }

    public final void onUpdate() {
        if (hasItems()) {
            showPopupMenu();
        } else {
            showEditor(getName());
        }
    }

    private void addTextField(Form f, String value, String id, Command ok, Command cancel, ItemCommandListener l) {

        if (id == null) {
            id = "default";
        }
        int constraints = TextField.ANY;
        // The checks run in order, so "password" wins over everything else and an id containing
        // both "phone" and "number" gets the phone constraint; each field takes at most 200
        // characters.
        if (id.toLowerCase().indexOf("password") >= 0) {
            constraints = TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE;
        } else if (id.toLowerCase().indexOf("phone") >= 0) {
            constraints = TextField.PHONENUMBER;
        } else if (id.toLowerCase().endsWith("number") || id.toLowerCase().equals("x") || id.toLowerCase().equals("y") || id.toLowerCase().equals("scale")) {
            constraints = TextField.DECIMAL;
        } else if (id.toLowerCase().indexOf("mail") >= 0) {
            constraints = TextField.EMAILADDR;
        }
        Item item = new TextField(null, value, 200, constraints);
        item.addCommand(ok);
        item.addCommand(cancel);
        item.setDefaultCommand(ok);
        item.setItemCommandListener(l);
        f.append(item);
        // Maps the field to its id so that the form listener can tell which entry was confirmed.
        labels.put(item, id);

        AutomationLoader.getAutomation();
    }

    public final void showEditor(String id) {
        Form f = new Form("Input");

        f.setTitle("Enter text " + getName());
        Command ok = new Command(Messages.getMessage(18), Command.OK, 1);
        Command cancel = new Command(Messages.getMessage(19), Command.CANCEL, 1);
        FormFieldListener l = new FormFieldListener(this, f);

        addTextField(f, getValue(), id, ok, cancel, l);

        if (!readOnly && history.size() > 0) {
            StringItem historyItem = new StringItem(Messages.getMessage(65), null);
            // 0x4003 combines Item.LAYOUT_2 with Item.LAYOUT_CENTER.
            historyItem.setLayout(0x4003);
            f.append(historyItem);
            for (int n = 0; n < history.size(); n++) {
                // Each earlier entry gets its own editable field, with the id "previous_" plus its
                // position in the history, newest first.
                addTextField(f, (String) history.elementAt(n), "previous_" + n, ok, cancel, l);
            }
        }
        AutomationLoader.getAutomation();
        Gui.getInstance().setForm(f);
    }

    public final void paint(Graphics g, int x, int y) {
        if (isDisposed()) return;
        super.paint(g, x, y);

        // The box starts MARGIN to the left of the text offset; the filled inner area is inset by
        // 2 pixels on each side and also serves as the clip for the text.
        int bx = x + offsetX - MARGIN;
        int ax = bx + 2;
        int ay = y + 2;
        int aw = getWidth() - 4;
        int ah = getHeight() - 4;
        if (!isReadOnly()) {
            g.setColor(isSelected() ? UiPainter.BORDER_LIGHT : UiPainter.BACKGROUND);
            g.fillRect(ax, ay, aw, ah);
            g.setColor(isSelected() ? 255 : UiPainter.GRAY_MID);
            UiPainter.drawBorder(g, bx + 1, y + 1, getWidth() - 2, getHeight() - 2);
        }

// Display the text
        int[] clip = Gui.saveClip(g);
        g.clipRect(ax, ay, aw, ah);
        String value = getValue();
        // A field named "password", in any case, shows one star per character.
        if (getName().equalsIgnoreCase("password")) {
            String stars = "";
            for (int n = 0; n < value.length(); n++) {
                stars += "*";
            }
            value = stars;
        }
        drawText(g, x, y, 0, hasItems() ? getDisplayValue() : value, font, textColor);
        Gui.restoreClip(g, clip);

        if (hasItems()) {                    // Indicate a dropdown box

            int s = getIndicatorSize();
            g.setColor(0);
            // The triangle points down; its width is half the font height and its depth is 87
            // percent of that width. For font height 16 that gives width 8 and depth 6, with the
            // tip 16 pixels below the top.
            x = x + getWidth() - PADDING - (s / 2);
            y = y + s;
            int w = (s / 2), h = (w * 87) / 100;
            g.fillTriangle(x, y, x + w / 2, y - h, x - w / 2, y - h);
        }
    }

    public final void onEvent(int offset1, int offset2, int selectedIdx) {
        offsetX = MARGIN;
        offsetY = selectedIdx;
        // Only narrows the field; a larger offered width leaves the current width unchanged.
        if (offset1 < getWidth()) {
            setWidth(offset1);
        }
    }

    public final void setSelected(boolean flag) {
        super.setSelected(flag);
    }

    public final void setName(String format) {
        super.setName(format);
        // Fills history with the entries stored under this name.
        Gui.getInstance().loadEntries(format, history);
    }

    static Hashtable getLabels(TextInputItem item) {
        return item.labels;
    }

    static void commit(TextInputItem item, Form form, String oldValue, boolean value) {

        // On acceptance the text becomes the value and moves to the front of the history without
        // duplicates, which keeps at most eight entries; fields named "password" are never
        // recorded.
        if (value) {
            item.selectItemByName(oldValue);
            if (!item.getName().equalsIgnoreCase("password")) {
                item.history.removeElement(oldValue);
                item.history.insertElementAt(oldValue, 0);
                if (item.history.size() > 8) {
                    item.history.removeElementAt(item.history.size() - 1);
                }
                Gui.getInstance().storeTextFieldEntry(item.getName(), item.history);
            }
        }
        // The form is closed and emptied in every case; the action fires only after the form is
        // gone, and only on acceptance.
        Gui.getInstance().setForm(null);                // Exit the form
        Gui.getCanvas().repaint();
        item.labels.clear();
        form.deleteAll();
        System.gc();
        if (value) {
            item.handleAction((DataObject) null);
        }
    }

}
