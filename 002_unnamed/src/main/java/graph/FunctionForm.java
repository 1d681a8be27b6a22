/*
 * A calculator form where the user enters a formula and an x value and triggers evaluation from
 * either the screen command or the calculate button. The parsed function's value at x is then
 * shown in the result label. The insert item command on the formula field opens a FunctionList
 * bound to that field. Every other item command is routed to the Displayable handler, which passes
 * commands it does not know to the ScreenNavigator. Field limits and constraints are set in the
 * constructor after each field is appended.
 */
package graph;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.ExpressionParser;
import unnamed.Function;
import unnamed.Settings;
import unnamed.Strings;

public final class FunctionForm extends Form implements Screen,
		CommandListener, ItemCommandListener {

	private StringItem resultLabel = new StringItem(Strings.result, "0", Item.PLAIN);
	/**
	 * Package-visible; created with a 50-character limit that the constructor raises to 150.
	 */
	TextField expressionField = new TextField(Strings.formula, "", 50,
			TextField.ANY);
	private TextField valueField = new TextField(Strings.xValue, "0", 50,
			TextField.ANY);
	private Command evaluateCommand = new Command(Strings.calculate, Command.SCREEN, 1);
	private Command evaluateItemCommand = new Command(Strings.calculate,
			Command.ITEM, 1);
	private Command insertCommand = new Command(Strings.insert,
			Strings.insertFunction, Command.ITEM, 0);

	/**
	 * A button item whose default command is evaluateItemCommand, so pressing it evaluates just
	 * like the screen command.
	 */
	StringItem calculateItem = new StringItem("", Strings.calculate,
			Item.BUTTON);

	public FunctionForm() {

		super(Strings.calculator);
		try {
			setCommandListener(this);
			addCommand(ScreenNavigator.backCommand());
			addCommand(evaluateCommand);
			append(resultLabel);
			resultLabel.setText("0");
			resultLabel.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			append(expressionField);
			expressionField.setMaxSize(150);
			// This replaces the ANY constraint given at construction, leaving free text input with
			// the non-predictive modifier.
			expressionField.setConstraints(TextField.NON_PREDICTIVE);
			expressionField.addCommand(insertCommand);
			expressionField.setItemCommandListener(this);
			append(calculateItem);
			calculateItem.setDefaultCommand(evaluateItemCommand);
			calculateItem.setItemCommandListener(this);
			append(valueField);
			valueField.setConstraints(TextField.DECIMAL);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == evaluateCommand || c == evaluateItemCommand) {
			try {
				String expr = expressionField.getString();
				// A leading "y=" is stripped, so "y=x*2" and "x*2" parse the same.
				if (expr.startsWith("y=")) {
					expr = expr.substring(2);
				}
				final Function f = (ExpressionParser.parseExpression(expr));

				// A formula for which the parser returns null shows 0 rather than an error
				// message.
				if (f == null) {
					resultLabel.setText("0");
					return;
				}
				// Parsed only after the formula; an empty or non-numeric x throws
				// NumberFormatException and shows the invalid x message.
				final double x = Double.parseDouble(valueField.getString());
				// Full precision is turned on for the evaluate call and turned off after
				// it returns normally.
				Settings.setFullPrecision(true);
				// Evaluated at the parsed x with 0.0 as the second argument; for "x*2" at x 2 the
				// label shows "4.0" from Double.toString.
				final double y = f.evaluate(x, 0.0);
				Settings.setFullPrecision(false);
				resultLabel.setText(Double.toString(y));
			} catch (final NumberFormatException nfe) {
				resultLabel.setText(Strings.error
						+ ": " + Strings.invalidXValue);
			} catch (final Exception e) {
				resultLabel.setText(Strings.error
						+ ": " + e.getMessage());
			}

		} else
			ScreenNavigator.getInstance().handleCommand(c);
	}

	public final void commandAction(final Command c, final Item item) {
		// Only insertCommand on a TextField opens the function picker, and the 1 is passed through
		// unchanged. Other item commands, including evaluateItemCommand from the button, go to the
		// Displayable handler with this form.
		if (c.equals(insertCommand) && item instanceof TextField) {
			ScreenNavigator.getInstance().show(
					new FunctionList((TextField) item, 1));
		} else
			commandAction(c, this);

	}

	/**
	 * The form needs no work on show or hide; its fields keep their contents between visits.
	 */
	public final void onShow(final Displayable previousScreen) {

	}

	public final void onHide() {

	}

}
