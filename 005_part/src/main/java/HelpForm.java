/*
 * Builds the help screen from a fixed array of heading and text StringItems that describe the
 * formula syntax, and attaches an Ok command with itself as the listener. show makes the form
 * current on XCalc.display. commandAction handles every command the same way by clearing the plot
 * cache.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener
{
    /**
     * OK command allows to accept and exit the form.
     */
    private static final Command okCommand =
                new Command("Ok", Command.OK, 1);

	/**
	 * The empty StringItems serve only as spacers between entries; the array is static, so every
	 * HelpForm receives the same item instances.
	 */
	private static final StringItem[] helpItems={
	new StringItem("+ - * / ^ ( )","Plus, minus, multiplication, division, exponentiation, grouping symbols. Multiplication sign * is not necessary and can be omitted. Example: PIecos(x"),
	new StringItem("",""),
	new StringItem("sqrt(arg) cbrt(arg)","Square root and cube root of argument (number or expression inside the parentheses)."),
   	new StringItem("",""),
	new StringItem("root(arg;index)","index-th root of argument. Example: root(fac(5);6) sixth root of factorial of 5"),
    new StringItem("",""),
	new StringItem("log(arg;base)","Logarithm base of argument."),
	new StringItem("",""),
    new StringItem("abs(arg)","Absolute value of argument."),
	new StringItem("",""),
	new StringItem("sgn(x)","1 for x > 0\n0 for x = 0\n-1 for x < 0"),
	new StringItem("",""),
	new StringItem("P(n;r)","Permutations fact(n)/fact(n-r)"),
	new StringItem("",""),
	new StringItem("C(n;k)","Combinations fact(n)/(fact(k)*fact(n-k))"),
	new StringItem("",""),
	new StringItem("Example Functions:","cos(PIx)/(-ln(2)x)\nsqrt(9-x^2)\n-sqrt(9-x^2)\n2^sin(x)+x\nsin(x)/x\nsin(x)*cos(y)\nsin(x^2)\nx^2+y^2"),
	new StringItem("",""),
	new StringItem("About:","Jordan Sample (jordan@mail.example)")
	};
    /**
     * Builds a manual-screen.
     */
    public HelpForm(){
    	// Form shows the items in array order.
    	super("Help",helpItems);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Switches display to this.
     */
    public final void show(){
        XCalc.display.setCurrent(this);
    }

    /**
     * Called when a command occurs.
     */
    public final void commandAction(final Command command,
                                final Displayable displayable)
    {
        // The handler ignores which command fired and only clears the plot cache; it does not
        // change the current screen itself.
        XCalc.plot.clearCache();
    }
}
