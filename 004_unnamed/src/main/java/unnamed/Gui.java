/*
 * Full-screen canvas that owns the application's view stacks and routes painting, keys, pointer
 * input and callbacks to whichever view is on top. Screens and dialogs sit on two stacks. A
 * dialog, when present, receives all input and is painted over the top screen, and each pushed
 * dialog saves the title bar's title and hint so they can be restored when it closes. A single
 * instance is created through create() and registered with EventDispatcher. It also keeps a minute
 * clock in the status bar and a list of recent text field entries that persists through
 * DeviceUtils settings. While a Form is shown through setForm, painting and size changes on the
 * canvas are skipped.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Gui extends Canvas implements Listener {

    /**
     * Text field names, most recently stored first and capped at 20; entries are saved in this
     * order.
     */
    private final Vector recentKeys = new Vector();
    /**
     * Maps each text field name in recentKeys to its entries joined with '|'.
     */
    private final Hashtable textFieldValues = new Hashtable();
    private final StyleStack state = new StyleStack();
    private final LoadingOverlay menu;
    private final StatusBar titleBar;
    private final MIDlet midlet;
    private final Stack screenStack = new Stack();
    /**
     * Dialogs shown over the top screen; dialogStateStack holds one saved {title, hint} pair per
     * dialog, and the two stacks are pushed and popped together.
     */
    private final Stack dialogStack = new Stack();
    private final Stack dialogStateStack = new Stack();
    private final Hashtable handlers = new Hashtable();
    private final Timer timer = new Timer();
    /**
     * Starts true and the constructor leaves it so, so paint and sizeChanged do nothing until
     * setForm, pushHandler, popHandler, pushDialog or closeDialog switches to the canvas.
     */
    private boolean formShown = true;
    /**
     * View that was current when the last key or pointer press arrived; later release, repeat and
     * drag events go only to that same view.
     */
    private ViewHandler pressedTarget = null;
    private static Image shadowImage;
    /**
     * Event tags are compared by identity in event(), so only these exact objects match.
     */
    private static final Object clockEvent = "update clock event";
    private static final Object restoreEvent = "restore textfield entries event";
    private static Gui instance;

    /**
     * Tiles the 30x30 translucent image over a band that starts at yOffset and is height pixels
     * tall, drawing each tile maxAlpha times so the alpha adds up. For width 240 that is 9 columns
     * (270 px), and the clip cuts off the overhang. The caller's clip and origin are restored
     * afterwards, and with no shadow image nothing is drawn.
     */
    public static void drawShadow(Graphics g, int yOffset, int width, int height, int maxAlpha) {
        if (shadowImage == null) {
            return;
        }

        int[] cr = saveClip(g);
        g.setClip(0, yOffset, width, height);
        g.translate(0, yOffset);

        int xCount = width / 30 + 1;
        int yCount = height / 30 + 1;

        // each extra pass darkens the shadow further
        for (int x = 0; x < xCount; x++) {
            for (int y = 0; y < yCount; y++) {
                for (int i = 0; i < maxAlpha; i++) {
                    g.drawImage(shadowImage, x * 30, y * 30,
                      Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        g.translate(0, -yOffset);
        restoreClip(g, cr);
    }

    /**
     * Returns {x, y, width, height} of the current clip, the layout restoreClip expects.
     */
    public static int[] saveClip(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        return new int[]{x, y, width, height};
    }

    public static void restoreClip(Graphics g, int[] r) {
        g.setClip(r[0], r[1], r[2], r[3]);
    }

    /**
     * Draws the text in gray one pixel right and down, then in the caller's color on top, leaving
     * the caller's color set.
     */
    public static void drawShadowedString(Graphics g, String text, int x, int y, int anchor) {
        int color = g.getColor();
        g.setGrayScale(75);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    static {
        // Builds the shared shadow tile once per class load; if the image can't be created,
        // shadowImage stays null and drawShadow becomes a no-op.
        try {
            String[] imageRefs = new String[]{"/info.png", "/warning.png", "/question.png"};
            int SHADOW_SIZE = 30;
            int[] rgb = new int[SHADOW_SIZE * SHADOW_SIZE];
            for (int y = 0; y < SHADOW_SIZE; y++) {
                for (int x = 0; x < SHADOW_SIZE; x++) {
                    // translucent black
                    rgb[y * SHADOW_SIZE + x] = 0x22000000;
                }
            }
            shadowImage = Image.createRGBImage(rgb, SHADOW_SIZE, SHADOW_SIZE, true);
        } catch (Throwable t) {
            Logger.logWarning("failed to create shadow image");
            shadowImage = null;
        }
    }

    /**
     * Replaces the shared instance; getInstance and getCanvas return null until this has run.
     */
    public static Gui create(MIDlet midlet) {
        instance = new Gui(midlet);
        return instance;
    }

    public static Gui getInstance() {
        return instance;
    }

    public static Canvas getCanvas() {
        return instance;
    }

    private Gui(MIDlet midlet) {
        setFullScreenMode(true);

        this.midlet = midlet;
        menu = new LoadingOverlay(this);
        titleBar = new StatusBar(this, menu);
        layout(getWidth(), getHeight());

        // Saved text field entries are loaded later, when the queued restoreEvent reaches event(),
        // not inside the constructor.
        DelayedCallback.enqueue(this, restoreEvent, null, null, null);

        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 16 are
        // HH:mm and 17 to 19 are the seconds.
        String dateString = new Date().toString();
        titleBar.setDefaultStatus(dateString.substring(11, 16));

        // first clock update right after the next full minute, then every minute
        int seconds = Integer.parseInt(dateString.substring(17, 19));
        // Example: at 45 seconds the delay is (60 - 45 + 1) * 1000 = 16000 ms, one second into the
        // next minute, so the shown minute has already changed.
        long delay = (60 - seconds + 1) * 1000;
        TimerEventTask task = new TimerEventTask(this, clockEvent);
        timer.scheduleAtFixedRate(task, delay, 60 * 1000);

        EventDispatcher.setListener(this);
    }

    /**
     * While a Form is current the new size is not applied; the bar keeps its old layout until a
     * later size change arrives with the canvas shown.
     */
    protected final void sizeChanged(int w, int h) {
        if (formShown) {
            return;
        }

        layout(w, h);
    }

    /**
     * Places the status bar as a full-width row at the bottom and centers the menu overlay in it.
     * Row height is the largest of the bar's row height, menu.zIndex and a share of the screen:
     * height / 10 on touch screens taller than 320, otherwise height / 17. For example, height 400
     * with touch gives 40, and height 320 gives 18.
     */
    private void layout(int width, int height) {
        int titleHeight = hasPointerEvents() && height > 320 ? height / 10 : height /
          17;
        int barHeight = StatusBar.computeRowHeight();
        int menuRowHeight = menu.zIndex;
        int rowHeight = Math.max(Math.max(barHeight, menuRowHeight), titleHeight);

        titleBar.setAngle(width);
        titleBar.setZIndex(rowHeight);
        titleBar.x = 0;
        titleBar.y = height - rowHeight;
        titleBar.setTitle(Messages.getMessage(39));
        titleBar.setHint(Messages.getMessage(15));

        int menuX = width / 2 - menu.getWidth() / 2;
        // Centers the menu vertically in the row: with a row of 40 and menu.zIndex 20, the menu
        // starts 10 below the bar's top.
        int menuY = titleBar.y + (titleBar.zIndex - menu.zIndex) / 2;
        menu.x = menuX;
        menu.y = menuY;
    }

    public final void registerHandler(String id, ViewHandler handler) {
        handlers.put(id, handler);
    }

    /**
     * Returns null when no view is shown; otherwise the selection of the current view, where a
     * dialog takes precedence over the top screen.
     */
    public final PageView getActiveMenu() {
        if (currentHandler() == null) {
            return null;
        }
        return currentHandler().getSelection();
    }

    public final LoadingOverlay getMenu() {
        return menu;
    }

    public final StatusBar getTitleBar() {
        return titleBar;
    }

    public final StyleStack getSettings() {
        return state;
    }

    /**
     * Writes every recent key with its value, in recentKeys order. With no keys nothing is
     * written, so earlier saved entries stay. A failed save is dropped silently.
     */
    public final void saveTextFieldEntries() {
        if (recentKeys.size() == 0) {
            return;
        }

        PropSet ps = new PropSet();
        for (int i = 0; i < recentKeys.size(); i++) {
            String key = (String) recentKeys.elementAt(i);
            String value = (String) textFieldValues.get(key);
            ps.append(key, new StringValue(value));
        }

        try {
            DeviceUtils.saveSettings("TextFieldEntries", ps);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each key is appended to recentKeys, keeping the saved order; a missing value becomes "".
     */
    private void restoreTextFieldEntries() {
        PropSet ps = DeviceUtils.loadSettings("TextFieldEntries", (PropSet) null);
        if (ps == null) {
            return;
        }

        for (int i = 0; i < ps.size; i++) {
            String key = ps.keys[i];
            String value = ps.getString(key, "");
            textFieldValues.put(key, value);
            recentKeys.addElement(key);
        }
    }

    /**
     * Appends the stored entries for name to values without clearing it, skipping blank pieces;
     * for example "a||b| " adds "a" and "b". Nothing is added for unknown names or empty strings.
     */
    public final void loadEntries(String name, Vector values) {
        String packedEntries = (String) textFieldValues.get(name);
        if (packedEntries == null || packedEntries.length() == 0) {
            return;
        }

        // entries are stored separated by '|'
        int start = 0;
        for (int i = 0; i < packedEntries.length(); i++) {
            char c = packedEntries.charAt(i);
            if (c != '|') {
                continue;
            }
            String entry = packedEntries.substring(start, i);
            if (entry.trim().length() > 0) {
                values.addElement(entry);
            }
            start = i + 1;
        }
        String entry = packedEntries.substring(start, packedEntries.length());
        if (entry.trim().length() > 0) {
            values.addElement(entry);
        }
    }

    /**
     * Moves name to the front of recentKeys; when there are more than 20 keys, the least recent
     * one and its value are dropped. Values are joined with '|', so a value that itself contains
     * '|' comes back from loadEntries as several entries.
     */
    public final void storeTextFieldEntry(String name, Vector values) {
        recentKeys.removeElement(name);
        recentKeys.insertElementAt(name, 0);
        if (recentKeys.size() > 20) {
            String key = (String) recentKeys.lastElement();
            textFieldValues.remove(key);
            recentKeys.removeElement(key);
        }

        StringBuffer packedEntries = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                packedEntries.append('|');
            }
            packedEntries.append(values.elementAt(i));
        }

        textFieldValues.put(name, packedEntries.toString());
    }

    /**
     * null returns to this canvas; full screen mode is on only for the canvas. It is set before
     * the canvas is shown again: a page shown at the smaller size would reload and lose its
     * field values.
     */
    public final void setForm(Form form) {
        Display display = Display.getDisplay(midlet);
        formShown = form != null;
        setFullScreenMode(form == null);
        display.setCurrent(formShown ? form : this);
    }

    public final boolean isFormShown() {
        return formShown;
    }

    /**
     * Every info dialog uses the same id, which event() checks when a reply comes back; either
     * option reply closes the top dialog.
     */
    public final void showInfoDialog(int iconType, String[] body, int buttonType) {
        String qid = "info dialog id";
        String title = Messages.getMessage(iconType);
        Hashtable dialog = DialogScreen.createDialog(qid, title, body, buttonType, 18, 39);
        pushDialog(new DialogScreen(titleBar, dialog, this));
    }

    /**
     * A non-null param becomes a second body line under the looked-up message text.
     */
    public final void showMessage(int msgType, int errorId, String param,
      int buttonType) {
        String[] body;
        int title = msgType;
        int body_text = errorId;
        String body_param = param;
        int button_code = buttonType;
        String s = Messages.getMessage(body_text);
        if (body_param == null) {
            body = new String[]{s};
        } else {
            body = new String[]{s, body_param};
        }
        showInfoDialog(title, body, button_code);
    }

    /**
     * Dispatches on the identity of type. The strings compared with == here are literals, which
     * Java interns, so they match only when the sender passes the same literal or constant.
     */
    public final void event(Object type, Object source, Object dest, Object arg) {
        if (type == "Dialog reply event") {
            if (source != "info dialog id") {
                Logger.logErrorMessage(new StringBuffer().append(
                  "Gui: unexpected dialog reply ").append(source).toString());
                return;
            }
            // Only the two option replies close the dialog; any other reply from it is ignored.
            if (arg == "first option reply" || arg == "second option reply") {
                closeDialog();
            }
            return;
        }

        if (type == clockEvent) {
            String dateString = new Date().toString();
            titleBar.setDefaultStatus(dateString.substring(11, 16));
            repaint();
            return;
        }

        if (type == DataLoader2.PROGRESS_EVENT) {
            menu.handleLoadingEvent(type, source, arg);
            return;
        }

        // After loading finishes, a one-shot clock event is scheduled, so the default status is
        // rewritten with the current time 3 s later.
        if (type == DataLoader2.PROGRESS_DONE_EVENT) {
            menu.handleLoadingEvent(type, source, arg);
            titleBar.markActivity();
            timer.schedule(new TimerEventTask(this, clockEvent), 3000);
            return;
        }

        if (type == TileLoader.BUSY_EVENT) {
            menu.handleLoadingEvent(type, source, arg);
            return;
        }

        if (type == EventDispatcher.sentinel) {
            repaint();
            return;
        }

        if (type == restoreEvent) {
            restoreTextFieldEntries();
            return;
        }

        Logger.logErrorMessage(new StringBuffer().append("Gui: unexpected callback ")
          .append(type).toString());
    }

    public final void error(Object type, Object source, Object dest, String error) {
        Logger.logErrorMessage(new StringBuffer().append(
          "Gui: unexpected error callback ").append(type).toString());
    }

    /**
     * Replaces each "[PARAM]" in turn with params[index], params[index + 1] and so on, recursing
     * on the rest of the message; tokens beyond the last param stay as they are. Example: "from
     * [PARAM] to [PARAM]" with {"A"} gives "from A to [PARAM]".
     */
    public static String fillParams(String message, String[] params, int index) {
        if (params == null || index >= params.length) {
            return message;
        }

        String paramToken = "[PARAM]";
        int pos;
        if ((pos = message.indexOf(paramToken)) == -1) {
            return message;
        }

        String prefix = message.substring(0, pos);
        String param = params[index];
        String suffix = message.substring(pos + paramToken.length());

        return new StringBuffer().append(prefix).append(param).append(fillParams(
          suffix, params, index + 1)).toString();
    }

    /**
     * Paints the top screen, then the top dialog over it; a dialog alone is not painted while the
     * screen stack is empty.
     */
    public final synchronized void paint(Graphics g) {
        if (formShown) {
            return;
        }
        if (screenStack.empty()) {
            return;
        }
        drawHandler(g, topOf(screenStack));
        drawHandler(g, topOf(dialogStack));
    }

    /**
     * Catches anything a view's paint throws, so a failing view is logged and the other view is
     * still painted.
     */
    private static void drawHandler(Graphics g, ViewHandler handler) {
        try {
            if (handler != null) {
                handler.paint(g);
            }
        } catch (Throwable t) {
            Logger.logError(new StringBuffer().append("Gui.draw ").append(handler)
              .toString(), t);
        }
    }

    protected final synchronized void keyPressed(int code) {
        handleKey(code, "key pressed event");
    }

    protected final synchronized void keyReleased(int code) {
        handleKey(code, "key released event");
    }

    protected final synchronized void keyRepeated(int code) {
        handleKey(code, "key repeated event");
    }

    /**
     * A press records the current view as pressedTarget, and releases and repeats are delivered
     * only while that view is still current. So a key that opens or closes a dialog does not send
     * its release to the new view.
     */
    private void handleKey(int code, String type) {
        int action = getGameAction(code);
        ViewHandler handler = currentHandler();
        int keyCode = code;
        if (type == "key pressed event") {
            pressedTarget = handler;
            if (keyCode == Canvas.KEY_NUM3) {
                AutomationLoader.getAutomation();
            } else {
                AutomationLoader.getAutomation();
            }
        }
        // only deliver keys to the view that received the press
        if (pressedTarget != handler) {
            return;
        }
        try {
            String keyName = "";
            // getKeyName throws IllegalArgumentException for codes that aren't valid keys; the
            // name then stays empty and no soft key mapping applies.
            try {
                keyName = getKeyName(keyCode);
            } catch (IllegalArgumentException e) {
            }
            // map device soft keys to -6 / -7; soft keys that are also game actions are dropped
            if (keyName != null && keyName.toLowerCase().startsWith("soft")) {
                if (keyName.indexOf("1") != -1) {
                    keyCode = -6;
                } else if (keyName.indexOf("2") != -1) {
                    keyCode = -7;
                } else if (action != 0 && (keyCode == -6 || keyCode == -7)) {
                    keyCode = 0;
                }
            } else if (action != 0 && (keyCode == -6 || keyCode == -7)) {
                keyCode = 0;
            }
            currentHandler().drawText(type, keyCode, action);
        } catch (Throwable t) {
            Logger.logError(new StringBuffer().append(handler).append(" ").append(
              type).append(" ").append(code).toString(), t);
        }
        // Repaints even when the view threw, since the catch only logs.
        repaint();
    }

    /**
     * A press always goes to the current view and makes it the only target for the drag and
     * release events that follow.
     */
    protected final void pointerPressed(int x, int y) {
        ViewHandler target;
        pressedTarget = target = currentHandler();
        dispatchPointer(target, "pointer pressed event", x, y);
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        ViewHandler target = currentHandler();
        if (pressedTarget != target) {
            return;
        }
        dispatchPointer(target, "pointer released event", x, y);
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        ViewHandler target = currentHandler();
        if (pressedTarget != target) {
            return;
        }
        dispatchPointer(target, "pointer dragged event", x, y);
        repaint();
    }

    /**
     * Only Exception is caught here; errors thrown by the view propagate to the caller.
     */
    private static void dispatchPointer(ViewHandler target, String type, int x, int y) {
        try {
            target.drawLabel(type, x, y);
        } catch (Exception e) {
            Logger.logError(new StringBuffer().append(target).append(" ").append(
              type).toString(), e);
        }
    }

    public final void show(String handlerId) {
        switchTo(getHandler(handlerId));
    }

    public final synchronized ViewHandler getHandler(String id) {
        return (ViewHandler) handlers.get(id);
    }

    /**
     * Switching to the view that is already current only clears its state. Otherwise every screen
     * is released and popped, and dest becomes the only screen. The dialog stack is left as it is.
     */
    public final synchronized void switchTo(ViewHandler dest) {
        if (dest == currentHandler()) {
            dest.clearState();
            return;
        } else {
            while (!screenStack.empty()) {
                ViewHandler top = (ViewHandler) screenStack.pop();
                top.release();
            }
        }
        pushHandler(dest);
    }

    /**
     * currentHandler includes dialogs, so with a dialog open it is the dialog, not the top screen,
     * that gets release(). The new screen then stays covered by that dialog.
     */
    public final synchronized void pushHandler(ViewHandler view) {
        setForm(null);
        if (currentHandler() != null) {
            currentHandler().release();
        }

        AutomationLoader.getAutomation();
        view.toString();
        screenStack.push(view);

        view.clearState();
        repaint();
    }

    /**
     * Precondition: at least one screen, since Stack.pop throws EmptyStackException otherwise. The
     * view that becomes current has its state cleared.
     */
    public final synchronized void popHandler() {
        setForm(null);
        screenStack.pop();
        ViewHandler next = currentHandler();
        if (next != null) {
            AutomationLoader.getAutomation();
            currentHandler().toString();
            currentHandler().clearState();
        }
        repaint();
    }

    /**
     * Pops without refresh, so the view underneath is neither cleared nor repainted before the new
     * dialog takes its place. The title and hint restored by the pop are then saved again for the
     * new dialog.
     */
    public final synchronized void replaceDialog(ViewHandler newDialog) {
        popDialog(false);
        pushDialog(newDialog);
    }

    public final synchronized void pushDialog(ViewHandler dialog) {
        setForm(null);

        // remember the title bar texts so they can be restored when the dialog closes
        String[] titleState = new String[]{titleBar.getTitle(), titleBar.getHint()};
        // dialogStateStack must stay at the same depth as dialogStack, because popDialog pops both
        // together.
        dialogStateStack.push(titleState);
        dialogStack.push(dialog);

        AutomationLoader.getAutomation();
        dialog.toString();

        dialog.clearState();
        repaint();
    }

    public final synchronized void closeDialog() {
        setForm(null);
        popDialog(true);
    }

    /**
     * Precondition: a dialog is open, since popping from the empty stacks throws
     * EmptyStackException. With refresh, the view that becomes current has its state cleared and
     * the canvas is repainted.
     */
    private synchronized void popDialog(boolean refresh) {
        dialogStack.pop();
        String[] titleState = (String[]) dialogStateStack.pop();
        titleBar.setTitle(titleState[0]);
        titleBar.setHint(titleState[1]);

        if (currentHandler() != null) {
            AutomationLoader.getAutomation();
            currentHandler().toString();
            if (refresh) {
                currentHandler().clearState();
            }
        }

        if (refresh) {
            repaint();
        }
    }

    /**
     * Dialogs take precedence: the top dialog if any, else the top screen, else null.
     */
    private synchronized ViewHandler currentHandler() {
        if (!dialogStack.isEmpty()) {
            return (ViewHandler) dialogStack.peek();
        } else if (!screenStack.empty()) {
            return (ViewHandler) screenStack.peek();
        }
        return null;
    }

    private synchronized ViewHandler topOf(Stack stack) {
        if (!stack.isEmpty()) {
            return (ViewHandler) stack.peek();
        }
        return null;
    }

    public final void showMenu(PageView pageView, int x, int y, Listener responseListener) {
        if (currentHandler() != null) {
            currentHandler().drawItem(pageView, x, y, responseListener);
        } else {
            Logger.logErrorMessage("unhandled show menu request");
        }

        repaint();
    }

    public final void menuReply(String label) {
        if (currentHandler() != null) {
            currentHandler().setTitle(label);
        } else {
            Logger.logErrorMessage(new StringBuffer().append("unhandled menu reply ")
              .append(label).toString());
        }

        repaint();
    }

    /**
     * Compares by identity: 0 for the pressed literal, 1 for the released literal, 2 for anything
     * else, drags included.
     */
    public static int pointerEventType(String type) {
        return type == "pointer pressed event" ? 0 : type == "pointer released event" ?
          1 : 2;
    }

    /**
     * Logs the failed page and shows its name. For GetDoc requests the name is the id parameter
     * passed through PathPoint.urlDecode. Otherwise it is the text after the last escape sequence,
     * up to the next '&'. Only the part after the last '/' goes into the message.
     */
    public final void showLoadError(Object url_) {
        String url = url_.toString();
        String reportedUrl;
        int getDocStart = url.indexOf("GetDoc");
        if (getDocStart != -1) {
            // document request: report the decoded id parameter
            int end;
            int start = url.indexOf("id=", getDocStart) + 3;
            if ((end = url.indexOf("&", start)) == -1) {
                end = url.length();
            }
            reportedUrl = url.substring(start, end);
            reportedUrl = PathPoint.urlDecode(reportedUrl);
        } else {
            // otherwise take the part after the last escape sequence, up to the next '&'
            int lastHexStart = url.lastIndexOf('%');
            // A '%' without two characters after it does not count; a '%' at index 0 is also
            // ignored by the > 0 test below.
            if (url.length() < lastHexStart + 3) {
                lastHexStart = -1;
            }
            // Example: "x%2Fpage.xml&y=1" has '%' at 1, so the text from index 4 is
            // "page.xml&y=1", which is then cut at '&' to "page.xml".
            reportedUrl = lastHexStart > 0 ? url.substring(lastHexStart + 3) : url;

            int stopPos = reportedUrl.indexOf('&');
            if (stopPos > 0) {
                reportedUrl = reportedUrl.substring(0, stopPos);
            }
        }
        Logger.logErrorMessage(new StringBuffer().append("Failed to load page ")
          .append(reportedUrl).toString());
        String urlNameOnly = reportedUrl != null ? reportedUrl.substring(
          reportedUrl.lastIndexOf('/') + 1) : "";
        showMessage(2, 6, urlNameOnly, 1);
    }
}
