/*
 * Edits a list of equation text fields of variable length, along with four plot range fields and
 * four display options, and converts this form state to and from GraphSettings. buildLayout
 * creates the buttons and one equation field. addFunctionField and the remove branch of
 * commandAction then grow and shrink functionFields, and they must keep that array in step with
 * the form items that start at firstFunctionIndex. restoreState rebuilds the fields from saved
 * settings, and captureState reads them back, checking the ranges. Commands lead through
 * ScreenNavigator to the graph canvas, the calculator form, the saved-graph list, a save form or
 * the main menu.
 */
package graph;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.ExtremaView;
import unnamed.GraphSettings;
import unnamed.RgbColor;
import unnamed.Strings;

/**
 * A convenient place to edit a list of graphs and plot them.
 */
public final class FunctionEditor extends Form implements Screen, CommandListener, ItemCommandListener {
	/**
	 * Three separate plot commands serve the plot button, the second plot button below the options
	 * and the screen menu; commandAction treats all three the same.
	 */
	private Command plotCommand = new Command(Strings.plot, Command.SCREEN, 0);
	private Command plotFromEditorCommand = new Command(Strings.plot, Command.SCREEN, 0);
	private Command plotMenuCommand = new Command(Strings.plot, Command.SCREEN, 0);
	private Command mainMenuCommand = new Command(Strings.mainMenu, Command.SCREEN, 1);

	/**
	 * Each action has a screen-menu version and an ITEM version, and the ITEM version is the
	 * default command of the matching button.
	 */
	private Command addFunctionCommand = new Command(Strings.addEquationShort, Strings.addEquation, Command.SCREEN, 5);
	private Command addFunctionItemCommand = new Command(Strings.addEquationShort, Strings.addEquation, Command.ITEM, 5);
	private Command removeFunctionCommand = new Command(Strings.deleteEquation, Strings.deleteLastEquation, Command.SCREEN, 5);
	private Command removeFunctionItemCommand = new Command(Strings.deleteEquation, Strings.deleteLastEquation, Command.ITEM, 5);

	private Command resetCommand = new Command(Strings.newItem, Command.ITEM, 2);
	private Command editFunctionCommand = new Command(Strings.insert, Strings.insertFunction, Command.ITEM, 0);
	private Command saveFormCommand = new Command(Strings.save, Command.ITEM, 4);
	private Command calculatorCommand = new Command(Strings.calculator, Command.ITEM, 3);
	private Command loadCommand = new Command(Strings.load, Command.SCREEN, 3);
	private Command loadItemCommand = new Command(Strings.load, Command.ITEM, 3);

	/**
	 * The range fields start at -10 to 10, which matches the fallback in captureState, and each
	 * holds at most 10 decimal characters.
	 */
	private TextField xMinField = new TextField(Strings.xMinimum, "-10", 10, TextField.DECIMAL);
	private TextField xMaxField = new TextField(Strings.xMaximum, "10", 10, TextField.DECIMAL);
	/**
	 * The Y labels come from the X labels by replacing the uppercase character 'X' with 'Y'.
	 */
	private TextField yMinField = new TextField(Strings.xMinimum.replace('X', 'Y'), "-10", 10, TextField.DECIMAL);
	private TextField yMaxField = new TextField(Strings.xMaximum.replace('X', 'Y'), "10", 10, TextField.DECIMAL);
	private ChoiceGroup optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
	private StringItem resetItem = new StringItem("", Strings.newItem, Item.BUTTON);
	private StringItem loadItem = new StringItem("", Strings.load, Item.BUTTON);
	private StringItem saveItem = new StringItem("", Strings.save, Item.BUTTON);
	private StringItem plotItem = new StringItem("", Strings.plot, Item.BUTTON);
	private StringItem graphItem = new StringItem("", Strings.plot, Item.BUTTON);
	private StringItem addFunctionItem = new StringItem("", Strings.addEquationShort, Item.BUTTON);
	private StringItem removeFunctionItem = new StringItem("", Strings.deleteEquation, Item.BUTTON);

	/**
	 * After every operation this must equal functionFields.length; its starting value of 1 makes
	 * buildLayout create one equation field.
	 */
	private int functionCount = 1;
	private TextField[] functionFields;

	/**
	 * Form index of the first function field.
	 */
	private int firstFunctionIndex = 3;

	/**
	 * Creates the form objects and adds them to the layout.
	 */
	private void buildLayout() {
		// The form listens for its own screen commands, and each button below also registers it as
		// the item command listener.
		setCommandListener(this);

		setTitle(Strings.equations);

		append(resetItem);
		resetItem.setDefaultCommand(resetCommand);
		resetItem.setItemCommandListener(this);

		append(loadItem);
		loadItem.setDefaultCommand(loadItemCommand);
		loadItem.setItemCommandListener(this);

		append(saveItem);
		saveItem.setDefaultCommand(saveFormCommand);
		saveItem.setItemCommandListener(this);

		// At construction this creates a single field with the sample equation "y=xsin(x)".
		functionFields = new TextField[functionCount];
		for (int i = 0; i < functionCount; ++i) {
			// Labels are numbered from 1, and the colour name cycles through the standard palette
			// by index modulo its length.
			functionFields[i] = new TextField(Strings.equation + " " + (i + 1) + " ("
					+ RgbColor.getStandardColors()[i % RgbColor.getStandardColors().length].getLabel() + ")", "y=xsin(x)", 150, TextField.ANY);
			// NON_PREDICTIVE alone keeps the ANY input mode, whose value is zero, and turns off
			// predictive text.
			functionFields[i].setConstraints(javax.microedition.lcdui.TextField.NON_PREDICTIVE);
			append(functionFields[i]);
			functionFields[i].setDefaultCommand(editFunctionCommand);
			functionFields[i].addCommand(calculatorCommand);
			functionFields[i].setItemCommandListener(this);
		}

		// The delete and add buttons sit right after the function fields, so inserting at
		// firstFunctionIndex + count places a new field just before the delete button.
		append(removeFunctionItem);
		removeFunctionItem.setDefaultCommand(removeFunctionItemCommand);
		removeFunctionItem.setItemCommandListener(this);

		append(addFunctionItem);
		addFunctionItem.setDefaultCommand(addFunctionItemCommand);
		addFunctionItem.setItemCommandListener(this);

		append(plotItem);
		plotItem.setDefaultCommand(plotCommand);
		plotItem.setItemCommandListener(this);

		append(optionsGroup);
		optionsGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
		// Option indices 0 to 3 (zeros, f', f'', integral) must match those in restoreState and
		// captureState. Only zeros starts checked.
		optionsGroup.append(Strings.showNullPoints, null);
		optionsGroup.setSelectedIndex(0, true);
		optionsGroup.append(Strings.showDerivative, null);
		optionsGroup.setSelectedIndex(1, false);
		optionsGroup.append(Strings.showSecondDerivative, null);
		optionsGroup.setSelectedIndex(2, false);
		optionsGroup.append(Strings.showIntegral, null);
		optionsGroup.setSelectedIndex(3, false);

		// A second plot button sits below the options, so the user can plot without scrolling back
		// up.
		append(graphItem);
		graphItem.setDefaultCommand(plotFromEditorCommand);
		graphItem.setItemCommandListener(this);

		append(xMinField);
		append(xMaxField);
		append(yMinField);
		append(yMaxField);

		// These are screen-menu commands, handled by commandAction(Command, Displayable).
		addCommand(plotMenuCommand);
		addCommand(ScreenNavigator.backCommand());
		addCommand(mainMenuCommand);
		addCommand(loadCommand);
		addCommand(addFunctionCommand);
		addCommand(removeFunctionCommand);
	}

	/**
	 * Adds a function text field to the end of the list. The label is generated automatically.
	 */
	private void addFunctionField() {
		// An array cannot grow, so the fields are copied into an array one larger; the form item
		// is inserted separately, and the two must be kept in step.
		final TextField[] oldFunctionFields = functionFields;
		++functionCount;
		functionFields = new TextField[functionCount];
		for (int i = 0; i < oldFunctionFields.length; ++i) {
			functionFields[i] = oldFunctionFields[i];
		}

		// The new field is initialized to this expression
		int ct = functionCount - 1;
		// Example: with firstFunctionIndex 3 and functionCount now 2, index is 4, right after the
		// first field at 3 and before the delete button.
		int index = firstFunctionIndex + functionCount - 1;
		// The label number uses the 1-based functionCount and the colour uses the 0-based ct, the
		// same pairing as i + 1 and i in buildLayout.
		functionFields[ct] = new TextField(Strings.equation + " " + functionCount + " ("
				+ RgbColor.getStandardColors()[ct % RgbColor.getStandardColors().length].getLabel() + ")", "y=x", 150, TextField.ANY);
		functionFields[ct].setConstraints(javax.microedition.lcdui.TextField.NON_PREDICTIVE);
		// insert shifts every later item down by one, including the buttons, the options and the
		// range fields.
		insert(index, functionFields[ct]);
		functionFields[ct].setDefaultCommand(editFunctionCommand);
		functionFields[ct].addCommand(calculatorCommand);
		functionFields[ct].setItemCommandListener(this);
	}

	/**
	 * Resets the form to a state saved in s.
	 */
	public final void restoreState(GraphSettings s) {
		// Remove original function fields
		for (int i = 0; i < this.functionCount; ++i) {
			// Deleting the same index again and again works because each deletion moves the next
			// function field into that slot.
			this.delete(this.firstFunctionIndex);
		}
		// Starting from zero lets addFunctionField build both the array entry and the form item
		// for each saved equation.
		functionCount = 0;
		functionFields = new TextField[functionCount];
		int len = s.equations.length;
		for (int i = 0; i < len; ++i) {
			addFunctionField();
			// Each new field starts as "y=x" and is then overwritten with the saved equation.
			functionFields[i].setString(s.equations[i]);
		}
		// Concatenating with "" formats the double through Double.toString, so -10 shows as
		// "-10.0".
		xMinField.setString("" + s.xMin);
		xMaxField.setString("" + s.xMax);
		yMinField.setString("" + s.yMin);
		yMaxField.setString("" + s.yMax);
		// Indices 0 to 3 follow the order in which buildLayout appends the options.
		optionsGroup.setSelectedIndex(0, s.showNullPoints);
		optionsGroup.setSelectedIndex(1, s.showDerivative);
		optionsGroup.setSelectedIndex(2, s.showSecondDerivative);
		optionsGroup.setSelectedIndex(3, s.showIntegral);
	}

	/**
	 * Returns a snapshot of the form's current state.
	 */
	public final GraphSettings captureState() {
		// The equations keep their field order, so equation i keeps colour index i.
		String[] exprs = new String[functionCount];
		for (int i = 0; i < functionCount; ++i) {
			exprs[i] = functionFields[i].getString();
		}
		// Carefully parse all fields
		double xMin = -10;
		double xMax = 10;
		double yMin = -10;
		double yMax = 10;
		// One try covers all four parses. If xMin is "-5" and xMax is "abc", the result is -5, 10,
		// -10, 10, because parsing stops at the first failure.
		try {
			xMin = Double.parseDouble(xMinField.getString());
			xMax = Double.parseDouble(xMaxField.getString());
			yMin = Double.parseDouble(yMinField.getString());
			yMax = Double.parseDouble(yMaxField.getString());
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}

		// Fall back to defaults if necessary
		if (xMin >= xMax || yMin >= yMax) {
			xMin = -10;
			xMax = 10;
			yMin = -10;
			yMax = 10;
		}

		boolean nullPoints = optionsGroup.isSelected(0);
		boolean derivative = optionsGroup.isSelected(1);
		boolean secondDerivative = optionsGroup.isSelected(2);
		boolean integral = optionsGroup.isSelected(3);

		// The name is left empty; SaveGraphForm fills it in before it stores the settings.
		return new GraphSettings("", exprs, xMin, xMax, yMin, yMax, nullPoints, derivative, secondDerivative, integral);
	}

	public FunctionEditor() {
		// The title is empty here and is set to Strings.equations in buildLayout.
		super("");
		try {
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles navigation to other forms, adding and removing functions and restoring default form values.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == plotMenuCommand || c == plotCommand || c == plotFromEditorCommand) {
			// All three plot commands open the shared graph canvas held in GraphViewer.
			ScreenNavigator.getInstance().show(GraphViewer.graphCanvas);
		} else if (c == addFunctionCommand || c == addFunctionItemCommand) {
			addFunctionField();
		} else if (c == removeFunctionCommand || c == removeFunctionItemCommand) {
			// The last remaining field is never deleted, only reset, so functionFields[0] keeps
			// existing.
			if (functionCount <= 1) {
				// Reset rather than delete if there is only one function left
				functionFields[0].setString("y=x");
			} else {
				// The array shrinks by copying the first functionCount entries, which drops the
				// last field.
				final TextField[] oldFunctionFields = functionFields;
				--functionCount;
				functionFields = new TextField[functionCount];
				for (int i = 0; i < functionFields.length; ++i) {
					functionFields[i] = oldFunctionFields[i];
				}
				// After the decrement, functionCount + firstFunctionIndex is the form index of the
				// old last field. With three fields at 3 to 5, the count becomes 2 and item 5 is
				// deleted.
				delete(functionCount + firstFunctionIndex);
			}
		} else if (c == resetCommand) {
			// Reset reuses restoreState with the stored default settings.
			restoreState(GraphSettings.DEFAULT);
		} else if (c == mainMenuCommand || ScreenNavigator.isBackCommand(c)) {
			// Back goes straight to the main menu rather than to the navigator's generic handling.
			ScreenNavigator.getInstance().show(GraphViewer.mainMenu);
		} else if (c == loadCommand || c == loadItemCommand) {
			ScreenNavigator.getInstance().show(GraphViewer.samplesList);
		} else if (c == saveFormCommand) {
			// A new save form is created every time.
			ScreenNavigator.getInstance().show(new SaveGraphForm());
		} else {
			ScreenNavigator.getInstance().handleCommand(c);
		}
	}

	public final void commandAction(Command c, Item d) {
		if (c.equals(editFunctionCommand) && d instanceof TextField) {
			// Opens a FunctionList for this text field, passing 0 as its second argument.
			ScreenNavigator.getInstance().show(new FunctionList((TextField) d, 0));
		} else if (c.equals(calculatorCommand) && d instanceof TextField) {
			FunctionForm fnForm = GraphViewer.calculatorForm;
			String fn = ((TextField) d).getString();
			// Only the text after the first '=' is sent to the calculator, so "y=x*2" becomes
			// "x*2"; a string without '=' is sent whole.
			int bodyIndex = fn.indexOf('=');
			if (bodyIndex != -1) {
				fn = fn.substring(bodyIndex + 1);
			}
			fnForm.expressionField.setString(fn);
			// Focus moves to the calculator's calculate item.
			ScreenNavigator.getInstance().showItem(fnForm.calculateItem);
		} else {
			// The other item commands, mostly the buttons' default commands, are handled as screen
			// commands with this form as the displayable.
			commandAction(c, this);
		}
	}

	public final void showFirstFunction() {
		// Only valid while at least one function field exists.
		ScreenNavigator.getInstance().showItem(functionFields[0]);
	}

	public final void showPlotItem() {
		ScreenNavigator.getInstance().showItem(plotItem);
	}

	/**
	 * Shows the form after a graph was loaded into it, at its plot button.
	 */
	public final void refresh() {
		// The form is shown first, then focus moves to the plot button.
		ScreenNavigator.getInstance().show(this);
		showPlotItem();
	}

	/**
	 * Copies the ranges of e into the range fields.
	 */
	public final void restoreRanges(final ExtremaView e) {
		// Each range field gets the label string that ExtremaView produces for that bound, called
		// with argument 2.
		xMinField.setString(e.xMinLabel(2));
		xMaxField.setString(e.xMaxLabel(2));
		yMinField.setString(e.yMinLabel(2));
		yMaxField.setString(e.yMaxLabel(2));
	}

	public final void onShow(Displayable dialog) {
	}

	public final void onHide() {
	}
}
