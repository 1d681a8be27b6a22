/*
 * Static helpers that start the app in the headless emulator and then drive it as a user would,
 * through key presses, taps, text editing and menu choices. They also read back the top screen,
 * dialog, page and the requests the server logged. start creates the AppServer and keeps it in
 * server, which requests and awaitRequest read. launch alone only points the app at an address.
 * The awaiting helpers poll through Emu.await, since the app's answers to input and replies come
 * later.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import standin.server.AppServer;

/**
 * Test helper for the app jobs: the app started in the headless emulator against the stand-in
 * app server (stubs/server-data), with a JAD when attributes are given; then its keys, screens,
 * dialogs and page fields. One app per JVM.
 */
final class ServerApp {
    /**
     * Key codes passed to key(), in the form Gui.keyPressed receives them.
     */
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static AppServer server;

    static MIDlet start(String... jadAttributes) throws Exception {
        server = new AppServer(0, new File("../stubs/server-data"));
        return launch("http://localhost:" + server.getPort(), jadAttributes);
    }

    /** Starts the app against the server at this address. */
    static MIDlet launch(String serverUrl, String... jadAttributes) throws Exception {
        // Set before Emu.start so the app finds the address when it starts.
        System.setProperty("locago.server", serverUrl);
        String[] options = {};
        if (jadAttributes.length > 0) {
            File jad = File.createTempFile("app", ".jad");
            FileWriter w = new FileWriter(jad);
            // The JAD names the MIDlet class, name and vendor; each given attribute string is then
            // written as its own line.
            w.write("MIDlet-1: Locago, , com.mivalor.app.MyMidlet\nMIDlet-Name: Locago\nMIDlet-Vendor: test\n");
            for (String a : jadAttributes) {
                w.write(a + "\n");
            }
            w.close();
            // Without attributes no JAD is written and the emulator starts with no options.
            options = new String[] { "--propertiesjad", jad.getPath() };
        }
        Emu.start("com.mivalor.app.MyMidlet", options);
        // Returns only once Gui has an instance, so the helpers below can use it.
        Emu.await("the app", () -> Gui.getInstance() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    static void key(int code) {
        Gui.getInstance().keyPressed(code);
        Gui.getInstance().keyReleased(code);
    }

    /** The name of the top screen ("Layer mode", "Page mode", ...). */
    static String screen() throws Exception {
        Stack<?> s = (Stack<?>) Emu.field(Gui.getInstance(), "screenStack");
        return s.isEmpty() ? null : String.valueOf(s.peek());
    }

    static void awaitScreen(final String name) throws Exception {
        Emu.await("screen " + name, () -> name.equals(screen()));
    }

    /** The text of the open dialog, or null when none is open. */
    static String dialog() throws Exception {
        Stack<?> d = (Stack<?>) Emu.field(Gui.getInstance(), "dialogStack");
        // An open dialog without a page yields "" rather than null, which awaitDialog does not
        // accept.
        Page p = d.isEmpty() ? null : ((ViewHandler) d.peek()).getSelection().getPage();
        return d.isEmpty() ? null : p == null ? "" : text(p);
    }

    static String awaitDialog() throws Exception {
        // Waits for non-empty text, so a dialog whose page has no text yet doesn't end the wait.
        Emu.await("a dialog", () -> dialog() != null && dialog().length() > 0);
        return dialog();
    }

    /** The page shown (the dialog's when one is open). */
    static Page page() {
        // Null when no page view is active.
        PageView v = Gui.getInstance().getActiveMenu();
        return v == null ? null : v.getPage();
    }

    static Page awaitPage(final String title) throws Exception {
        Emu.await("page " + title, () -> page() != null && title.equals(page().title));
        return page();
    }

    /** A page's texts and button labels, one space between. */
    static String text(Page p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.layout.lineCount; i++) {
            for (int j = 0; j < p.layout.getLineLength(i); j++) {
                Element e = p.layout.getItem(i, j);
                // Text lines and button labels are kept; other elements add nothing but the space.
                sb.append(e instanceof TextLine ? Emu.field(e, "text") : e instanceof Button ? ((Button) e).text : "");
                sb.append(' ');
            }
        }
        // Runs of whitespace become one space, so a text "Hi" and a button "OK" give "Hi OK ".
        return sb.toString().replaceAll("\\s+", " ");
    }

    /** The field of the shown page with this id, or the button with this label. */
    static Field field(String name) {
        LineLayout l = page().layout;
        for (int i = 0; i < l.lineCount; i++) {
            for (int j = 0; j < l.getLineLength(i); j++) {
                Element e = l.getItem(i, j);
                // A Button matches by its label, any other Field by getName; the first match in
                // reading order wins.
                if (e instanceof Button && name.equals(((Button) e).text)
                    || e instanceof Field && name.equals(((Field) e).getName())) {
                    return (Field) e;
                }
            }
        }
        // Fails with the page title, so a wrong page shows in the message.
        throw new AssertionError("no field " + name + " on " + page().title);
    }

    /** Runs the action of the button with this label, as the fire key on it does. */
    static void press(String label) {
        field(label).onUpdate();
    }

    /** The screen MicroEmulator shows (the app's canvas, or a form such as a text editor). */
    static Object shown() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The soft key whose command has this label, or null. */
    static SoftButton softKey(String label) {
        for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
            Command c = ((SoftButton) o).getCommand();
            if (c != null && label.equals(c.getLabel())) {
                return (SoftButton) o;
            }
        }
        return null;
    }

    /** Taps the field of the shown page with this id, as a click on it in the window does. */
    static void tap(String name) {
        PageView v = Gui.getInstance().getActiveMenu();
        LineLayout l = v.getPage().layout;
        int top = 0;
        // top adds up the heights of the lines above, giving each line's y offset within the view.
        for (int i = 0; i < l.lineCount; top += l.lineHeights[i++]) {
            for (int j = 0; j < l.getLineLength(i); j++) {
                if (l.getItem(i, j) == field(name)) {
                    // Two pixels in from the element's index and the line's top, offset by the
                    // view's position. Every element equal to the field is tapped.
                    int x = v.x + l.getItem(i, j).getIndex() + 2, y = v.y + top + 2;
                    Gui.getInstance().pointerPressed(x, y);
                    Gui.getInstance().pointerReleased(x, y);
                }
            }
        }
    }

    /**
     * Taps the page field with this id, types the text into its editor and leaves the editor with
     * the soft key labelled so, pressed and released as a click on it in the window does.
     */
    static void edit(String field, String text, final String key) throws Exception {
        tap(field);
        // The tap opens an LCDUI Form editor; its first item is the TextField that receives the
        // text.
        Emu.await("the editor", () -> shown() instanceof Form);
        ((TextField) ((Form) shown()).get(0)).setString(text);
        // Awaited, since the form's commands may not be on the soft keys yet.
        Emu.await("the soft key " + key, () -> softKey(key) != null);
        J2SEButton soft = (J2SEButton) softKey(key);
        J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // Pressed and released through the input method, as the emulator window does for a click.
        keys.buttonPressed(soft, '\0');
        keys.buttonReleased(soft, '\0');
        Emu.await("the editor closed", () -> !(shown() instanceof Form));
        // the release goes out 50 ms later, to the event queue: wait until the queue is past it
        Emu.await("the key released", () -> Boolean.FALSE.equals(Emu.field(keys, "eventAlreadyConsumed")));
        final boolean[] past = { false };
        // callSerially runs after the events already queued, so the flag means the queue has
        // handled the release before edit returns.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> past[0] = true);
        Emu.await("the event queue", () -> past[0]);
    }

    /** Opens the menu, moves down to the item with this label and fires it. */
    static void menu(String item) throws Exception {
        // The right soft key opens the menu of the top screen, whose defaultMenu page is then
        // read.
        key(SOFT_RIGHT);
        Stack<?> s = (Stack<?>) Emu.field(Gui.getInstance(), "screenStack");
        Page menu = ((PageView) Emu.field(s.peek(), "defaultMenu")).getPage();
        // At most 10 steps down. FIRE then activates whatever tile is current, which is the wanted
        // one if it was reached.
        for (int i = 0; i < 10 && !(menu.currentTile instanceof Button && item.equals(((Button) menu.currentTile).text)); i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    static List<String> requests(String part) {
        List<String> found = new ArrayList<String>();
        // Copies the matches in log order while holding the list's own lock.
        synchronized (server.requests) {
            for (String r : server.requests) {
                if (r.contains(part)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    static String awaitRequest(final String part) throws Exception {
        Emu.await("a request " + part, () -> !requests(part).isEmpty());
        List<String> r = requests(part);
        // The newest matching request, since the matches keep the log's order.
        return r.get(r.size() - 1);
    }
}
