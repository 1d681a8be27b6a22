import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This final class dismisses an alert providing information on the drive that
 * was not accessible.
 */

final class AlertDismissListener2 implements CommandListener {

	/**
	 * The file explorer screen object.
	 */

	private final FileExplorerScreen owner;

	/**
	 * The OK command.
	 */

	private final Command command;

	/**
	 * Constructs an instance of this dismiss listener with a specified owner
	 * and command.
	 * 
	 * @param owner
	 *            the file explorer screen
	 * @param command
	 *            the command
	 */

	AlertDismissListener2(FileExplorerScreen owner, Command command) {

		super();
		this.owner = owner;
		this.command = command;

	}

	/**
	 * Returns to the file explorer screen when the command has been chosen.
	 */

	public final void commandAction(Command c, Displayable d) {

		// Only the OK command registered with this alert returns to the explorer. Any other
		// command is ignored.
		if (c == command) {

			FileExplorerScreen.getDisplay(owner).setCurrent(owner);
			// The alert is no longer current, so collection is requested to reclaim it on
			// memory-limited devices.
			System.gc();

		}

	}

}
