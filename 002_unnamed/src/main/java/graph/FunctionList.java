/*
 * Lists insertable expression fragments in five categories and writes the chosen one into a
 * caller's TextField at its caret. Categories 0 and 1 are top menus whose last three entries open
 * categories 2, 3 and 4. Those submenus replace the list contents in place, and back returns from
 * them to category 0 instead of leaving. Inserting a fragment closes the list through
 * ScreenNavigator.goBack.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import unnamed.Strings;

/**
 * Shows a list of available operators, trigonometric functions, mathematical
 * functions and constants the user can use to compose a function. Selecting
 * an item inserts the corresponding String into a given text field at the cursor
 * position.
 */
public final class FunctionList extends List 
    implements Screen, CommandListener {
  
  private Command helpCommand;
  private Command selectCommand;
  private TextField targetField;
  /**
   * Index into categories, 0 to 4; categorySize and every menu check in commandAction read it, so
   * it has to match the items shown, which showCategory keeps together.
   */
  private int category;
  
  private static String[] operatorItems = new String[]
    {"+", "-", "*", "/()", "^()", "sqrt()", "exp()", "log(x)", "ln(x)", Strings.goniometricFunctions, Strings.otherFunctions, Strings.constants};
  /**
   * Same as operatorItems except the log and ln entries, which insert empty parentheses instead of
   * an x argument.
   */
  private static String[] operatorPlainItems = new String[]
    {"+", "-", "*", "/()", "^()", "sqrt()", "exp()", "log()", "ln()", Strings.goniometricFunctions, Strings.otherFunctions, Strings.constants};
  private static String[] trigItems = new String[]
    {"sin(x)", "cos(x)", "tan(x)", "asin(x)", "acos(x)", "atan(x)", "sinh(x)", "cosh(x)", "tanh(x)", "asinh(x)", "acosh(x)", "atanh(x)", "deg(x)", "rad(x)", "x=tsin(t);y=tcos(t)"};
  private static String[] mathItems = new String[]
    {"abs()", "floor()", "ceil()", "frac()", "rnd", "%", "!", "P(2, 10)", "C(2, 10)", "D(x)", "I(0,3,x)", "f(1)"};
  private static String[] constantItems = new String[] 
    {"pi", "e", "A", "q", "h", "F", "G", "p", "m"};
  /**
   * The order fixes the category numbers used in commandAction: 0 and 1 are the top menus, 2
   * trigonometric, 3 other functions, 4 constants.
   */
  private static String[][] categories = new String[][] 
    {operatorItems, operatorPlainItems, trigItems, mathItems, constantItems};
  
  public FunctionList(final TextField field, final int category) {
    super(Strings.insert, IMPLICIT, operatorItems, null);
    this.selectCommand = new Command(Strings.insert, Command.ITEM, 0);
    this.helpCommand = new Command(Strings.help, Command.HELP, 0);
    // Set before showCategory so the field holds a valid index; the items passed to super are
    // replaced right after.
    this.category = 0;
    try {
      this.targetField = field;
      this.showCategory(category);
      this.setCommandListener(this);
      this.setSelectCommand(selectCommand);
      this.addCommand(ScreenNavigator.backCommand());
      this.addCommand(helpCommand);
    } 
    catch (final Exception e) {
      e.printStackTrace();
    }
  }
  
  private void showCategory(final int category) {
    this.category = category;
    this.deleteAll();
    final String[] items = categories[category];
    for (int i = 0; i < items.length; i++) {
      this.append(items[i], null);
    }
    // No category is empty, so index 0 exists and the first entry starts selected.
    this.setSelectedIndex(0, true);
  }
  
  private int categorySize() {
      return categories[category].length;
  }

  public void commandAction(final Command cmd, final Displayable disp) {
    if (cmd == selectCommand) {
      // Example for category 0 with 12 entries: index 9 opens trigonometric, 10 other functions,
      // 11 constants, and indices 0 to 8 fall through to insertion.
      if (category < 2 && this.getSelectedIndex() == categorySize()-3) {
        this.showCategory(2);
      }
      else if (category < 2 && this.getSelectedIndex() == categorySize()-2) {
        this.showCategory(3);
      }
      else if (category < 2 && this.getSelectedIndex() == categorySize()-1) {
        this.showCategory(4);
      }
      else {
        // Inserts the raw entry text, for example "sqrt()", at the caret, then leaves the list.
        targetField.insert(categories[category][this.getSelectedIndex()], targetField.getCaretPosition());
        ScreenNavigator.getInstance().goBack();
      }
      return;
    }
    if (cmd == helpCommand) {
      // In the top menus the help follows the selection: the three submenu entries show their own
      // help, and every other entry shows the basic functions help.
      if (category < 2) {
        if (this.getSelectedIndex() == categorySize()-3) {
          ScreenNavigator.getInstance().show(new InfoForm(Strings.goniometricFunctions, Strings.goniometricHelp));
        }
        else if (this.getSelectedIndex() == categorySize()-2) {
          ScreenNavigator.getInstance().show(new InfoForm(Strings.otherFunctions, Strings.otherFunctionsHelp));
        }
        else if (this.getSelectedIndex() == categorySize()-1) {
          ScreenNavigator.getInstance().show(new InfoForm(Strings.constants, Strings.constantsHelp));
        }
        else {
          ScreenNavigator.getInstance().show(new InfoForm(Strings.basicFunctions, Strings.basicFunctionsHelp));
        }
      }
      else if (category == 2) {
        ScreenNavigator.getInstance().show(new InfoForm(Strings.goniometricFunctions, Strings.goniometricHelp));
      }
      else if (category == 3) {
        ScreenNavigator.getInstance().show(new InfoForm(Strings.otherFunctions, Strings.otherFunctionsHelp));
      }
      else if (category == 4) {
        ScreenNavigator.getInstance().show(new InfoForm(Strings.constants, Strings.constantsHelp));
      }
      return;
    } 
    if (ScreenNavigator.isBackCommand(cmd)) {
      // Back from a submenu reloads category 0 rather than leaving, even when the list was opened
      // with category 1.
      if (category < 2) {
        ScreenNavigator.getInstance().handleCommand(cmd);
      }
      else {
        this.showCategory(0);
      }
      return;
    }
    ScreenNavigator.getInstance().handleCommand(cmd);
  }

  public void onHide() {}

  public void onShow(final Displayable previous) {}
}
