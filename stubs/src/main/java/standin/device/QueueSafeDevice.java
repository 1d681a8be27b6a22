/*
 * Stand-in device for the tests (not part of any program): MicroEmulator's J2SE device, whose
 * event queue retries a put that lost the queue's race. EventDispatcher.put reads the scheduled
 * paint event twice, while the event thread clears it outside the queue's lock; a thread that
 * repainted at that moment got a NullPointerException, which ended an app task (a tile load, a
 * folder listing) halfway. The retry finds the paint event cleared and queues a new one.
 * Chosen with the emulator argument --device standin.device.QueueSafeDevice.
 */
package standin.device;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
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
                        public void put(Event event) {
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
                public FormUI createFormUI(Form form) { return ui.createFormUI(form); }
                public ListUI createListUI(List list) { return ui.createListUI(list); }
                public TextBoxUI createTextBoxUI(TextBox box) { return ui.createTextBoxUI(box); }
            };
        }
        return factory;
    }
}
