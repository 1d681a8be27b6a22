/*
 * Shows a graph-table form with two plain text items and routes its commands. The settings command
 * opens a new SettingsForm, and every other command goes to the shared ScreenNavigator. When the
 * form is shown again after SettingsForm, it starts a background EvaluationTask on the current
 * graph that targets a new instance of this form.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import unnamed.Settings;
import unnamed.Strings;

    public final class AboutForm2 extends Form implements Screen, CommandListener {

        private Command okCommand;
        StringItem titleItem;
        StringItem valueItem;

        /**
         * Only okCommand is handled here; back and any other command pass to the navigator
         * unchanged.
         */
        public void commandAction(final Command command, final Displayable display) {
                if (command == okCommand) {
                        ScreenNavigator.getInstance().show(new SettingsForm());
                        return;
                }
                ScreenNavigator.getInstance().handleCommand(command);
        }

        public void onShow(final Displayable previous) {
                // Coming back from the settings evaluates again into a fresh form.
                if (!(previous instanceof SettingsForm)) return;
                // The task gets GraphCanvas.graph and a new AboutForm2 and runs on its own thread,
                // so this call returns without waiting for the evaluation.
                new Thread(new EvaluationTask(GraphCanvas.graph, new AboutForm2())).start();
        }

        public void onHide() {}

        public AboutForm2() {
                super("");
                okCommand = new Command(Strings.settings, Command.SCREEN, 10);
                valueItem = new StringItem("", Strings.table, Item.PLAIN);
                titleItem = new StringItem(Strings.note, "", Item.PLAIN);
                // Any exception while adding commands or items is printed, and the form stays
                // partly built instead of failing construction.
                try {
                        setCommandListener(this);
                        addCommand(ScreenNavigator.backCommand());
                        addCommand(okCommand);
                        setTitle(Strings.graphTable);

                        append(valueItem);
                        append(titleItem);

                        // Both items keep the default font when Settings.getFont returns null.
                        final Font f = Settings.getFont();
                        if (f != null) {
                                valueItem.setFont(f);
                                titleItem.setFont(f);
                        }
                }
                catch (final Exception e) {
                        e.printStackTrace();
                }
        }
}
