package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One name for several roles (screen, overlay, comparator, route callback, hit-test item, property
 * resolver, byte source, step job); each implementer overrides the members of its own role, the
 * others do nothing.
 * Implementations are drawn by MapComponent2.drawFrame through render(Painter), one per child in
 * list order, on top of the map back buffer.
 */
public interface ViewHandler {
	default void clearState() {}

	default void release() {}

	default void drawItem(PageView pane, int x, int y, Listener listener) {}

	default void setTitle(String value) {}

	default void paint(Graphics g) {}
	
	default void drawText(String text, int x, int y) {}
	
	default void drawLabel(String text, int x, int y) {}

	default PageView getSelection() { return null; }

	default void notifyChanged() {}

	default int indexOf(ViewHandler other) { return 0; }

	default void handle(Route route) {}
	default void onError(Exception error) {}
	
	default void renderTo(Painter painter, GeoMap map) {}

	default void transform(int[] input, int[] output, GeoMap view) {}
	
	default boolean isSupported(int attrBit) { return false; }
	
	default boolean accepts(int attrBit) { return false; }

	default boolean contains(int x, int y) { return false; }

	default boolean overlaps(int x, int y) { return false; }

	default boolean isInside(int x, int y) { return false; }

	default void render(Painter painter) {}

	default String resolve(String token) { return null; }

	default void execute(BitStream input, int key) throws DataException {}

	default boolean isReady() { return false; }

	default int compare(ViewHandler other) { return 0; }

}
