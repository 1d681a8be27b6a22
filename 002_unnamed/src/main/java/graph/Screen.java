package graph;

import javax.microedition.lcdui.Displayable;

/**
 * Hooks for screens shown by ScreenNavigator; most implementations leave both empty.
 */
public interface Screen {
	/**
	 * Called when the screen is shown.
	 */
	public void onShow(Displayable dialog);

	/**
	 * Called when the screen is hidden.
	 */
	public void onHide();
}
