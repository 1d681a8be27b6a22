/*
 * Builds menu trees: each item holds a command string, a label that is never null and a child
 * array that add grows.
 */
package unnamed;

/** One row of the player's popup menu: a command sent to the listener, its label, and sub-items. */
public final class MenuItem {
	public String command;
	public String label;
	public boolean checked = false;
	public boolean enabled = true;
	public boolean hasSubmenu = false;
	public MenuItem[] children = null;

	public MenuItem(String command, String label) {
		this.command = command;
		this.label = label == null ? "" : label;
	}

	/** Appends a sub-item; an item with sub-items opens as a submenu. */
	public void add(MenuItem item) {
		hasSubmenu = true;
		// The array is copied one longer per add, keeping insertion order.
		MenuItem[] a = new MenuItem[children == null ? 1 : children.length + 1];
		if (children != null) System.arraycopy(children, 0, a, 0, children.length);
		a[a.length - 1] = item;
		children = a;
	}
}
