package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementations are drawn by MapComponent2.drawFrame through render(Painter), one per child in
 * list order, on top of the map back buffer.
 */
public interface ViewHandler {
	void clearState();

	void release();

	void drawItem(PageView pane, int x, int y, Listener listener);

	void setTitle(String value);

	void paint(Graphics g);
	
	void drawText(String text, int x, int y);
	
	void drawLabel(String text, int x, int y);

    PageView getSelection();

	void notifyChanged();

	int indexOf(ViewHandler other);

	void handle(Route route);
	void onError(Exception error);
	
	void renderTo(Painter painter, GeoMap map);

	void transform(int[] input, int[] output, GeoMap view);
	
	boolean isSupported(int attrBit);
	
	boolean accepts(int attrBit);

	boolean contains(int x, int y);

	boolean overlaps(int x, int y);

	boolean isInside(int x, int y);

	void render(Painter painter);

	String resolve(String token);

    void execute(BitStream input, int key) throws DataException;

	boolean isReady();

	int compare(ViewHandler other);

}
