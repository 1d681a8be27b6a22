package unnamed;

public abstract class PrioritizedItem extends Record implements ViewHandler {
    int layer;

	public abstract boolean handleEvent (int eventType, LabelPlacer servant, int element);

	public boolean isFocusable() { return false; }

    public abstract void apply(LabelPlacer servant);

    public int x2;
    
    public int y2;

	byte mode = 1;

	boolean dirty = false;
	
	public int width;

    public int height;
	
    /** Orders by descending style and layer, then ascending x, then descending x2 + y2. */
    public final int indexOf (ViewHandler obj) {
        PrioritizedItem obj2;
        if ((obj2 = (PrioritizedItem) obj).style != style) {
            return obj2.style - style;
        }
        
        if (obj2.layer != layer) {
            return obj2.layer - layer;
        }
        
        if (x != obj2.x) {
        	return super.x - obj2.x;
        }
        
        return obj2.x2 + obj2.y2 - (x2 + y2);
    }

	public MoveTable handler;

	/** Set once the placer has placed this label; suppressed hides a duplicate of a placed one. */
	boolean placed, suppressed;

	/** Where the label was placed: its left and bottom edge, or the middle of a line label. */
	int anchorX, anchorY;
}
