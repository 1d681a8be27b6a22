/*
 * Returns to the file browser when this listener's own back command fires, then asks the VM to
 * collect the screen just left; any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackToListListener implements CommandListener
{
	private final FileExplorerScreen browser;
	private final Command backCommand;
	
	BackToListListener(final FileExplorerScreen _browser, final Command _backCommand)
	{
		browser = _browser;
		backCommand = _backCommand;
	}
	
	public final void commandAction(final Command command, final Displayable screen)
	{
		// The comparison is by identity, so only the exact Command instance given to the
		// constructor triggers the return.
		if (command == backCommand)
		{
			FileExplorerScreen.getDisplay(browser).setCurrent(browser);
			System.gc();
		}
	}
}
