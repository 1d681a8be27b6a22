package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * Listener bound to a text input; commits the text field's value to the input item when a command is invoked.
 */
final class FormFieldListener implements ItemCommandListener {
    private final Form form;
    private final TextInputItem screen;


    FormFieldListener(final TextInputItem inputListener, Form frm) {
        this.screen = inputListener;
        this.form = frm;
    }

    public final void commandAction(Command command, Item source) {
        // The source must be a TextField.
        TextField t = (TextField)source;

        AutomationLoader.getAutomation();
        TextInputItem.getLabels(this.screen).get(t);
        t.getString();
        // The last argument is true only for an OK-type command; every other command commits with
        // false.
        TextInputItem.commit(this.screen, this.form, t.getString(), (command.getCommandType() == Command.OK));
    }
}
