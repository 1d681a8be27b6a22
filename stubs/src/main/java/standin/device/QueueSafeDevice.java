/*
 * Stand-in device for the tests and 004's window (not part of any program): MicroEmulator's J2SE
 * device, whose event queue retries a put that lost the queue's race. EventDispatcher.put reads
 * the scheduled paint event twice, while the event thread clears it outside the queue's lock; a
 * thread that repainted at that moment got a NullPointerException, which ended an app task (a tile
 * load, a folder listing) halfway. The retry finds the paint event cleared and queues a new one.
 * Its forms show the focused item's commands on the soft keys too: MicroEmulator's Form merges
 * them (Form.getCommands, as item commands that its display hands to the item's listener), but
 * its form screen gave the soft keys the form's own commands only, so an editor whose OK and
 * Cancel are item commands could not be left. They are the commands of the item focused when
 * the form is shown (the app's text editor has one field on this host). A key's release is
 * handed on only after its press: the press of a soft key that ran a command never comes to the
 * queue, and its release went to the screen the command had shown (Cancel in the text editor was
 * also Back on the page under it).
 * Chosen with the emulator argument --device standin.device.QueueSafeDevice.
 */
package standin.device;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.device.impl.ui.CommandImplUI;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.ui.J2SEFormUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class QueueSafeDevice extends J2SEDevice {
    private UIFactory factory;

    public UIFactory getUIFactory() {
        final UIFactory ui = super.getUIFactory();
        if (factory == null) {
            factory = new UIFactory() {
                public EventDispatcher createEventDispatcher(Display display) {
                    EventDispatcher queue = new EventDispatcher() {
                        private final Set<Object> pressed = new HashSet<Object>();

                        public void put(Event event) {
                            if (event.getClass().getName().equals(Display.class.getName() + "$KeyEvent")) {
                                // type 0: pressed, 1: released
                                Object key = hidden(event, "keyCode"), type = hidden(event, "type");
                                synchronized (pressed) {
                                    // The set holds key codes, so a second press before the
                                    // release adds nothing and one release clears it; key events
                                    // of any other type go to the queue unchecked.
                                    if (type.equals((short) 0)) {
                                        pressed.add(key);
                                    } else if (type.equals((short) 1) && !pressed.remove(key)) {
                                        return;
                                    }
                                }
                            }
                            try {
                                super.put(event);
                            } catch (NullPointerException raced) {
                                super.put(event);
                            }
                        }
                    };
                    Thread thread = new Thread(queue, EventDispatcher.EVENT_DISPATCHER_NAME);
                    thread.setDaemon(true);
                    thread.start();
                    return queue;
                }

                public AlertUI createAlertUI(Alert alert) { return ui.createAlertUI(alert); }
                public CanvasUI createCanvasUI(Canvas canvas) { return ui.createCanvasUI(canvas); }
                public CommandUI createCommandUI(Command command) { return ui.createCommandUI(command); }
                public FormUI createFormUI(Form form) { return new ItemCommandsUI(form); }
                public ListUI createListUI(List list) { return ui.createListUI(list); }
                public TextBoxUI createTextBoxUI(TextBox box) { return ui.createTextBoxUI(box); }
            };
        }
        return factory;
    }

    /** A field that MicroEmulator keeps to its package. */
    static Object hidden(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form's screen whose soft keys take the form's commands and its focused item's. */
    static final class ItemCommandsUI extends J2SEFormUI {
        ItemCommandsUI(Form form) {
            super(form);
        }

        public void showNotify() {
            Vector commands;
            try {
                Method merged = Displayable.class.getDeclaredMethod("getCommands");
                merged.setAccessible(true);
                commands = (Vector) merged.invoke(displayable);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Vector ui = new Vector();
            for (int i = 0; i < commands.size(); i++) {
                ui.addElement(new CommandImplUI((Command) commands.elementAt(i)));
            }
            CommandManager.getInstance().updateCommands(ui);
            MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
        }
    }
}
