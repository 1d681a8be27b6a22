/*
 * Abstract Cursor subtype whose subclasses process pixel arrays, draw point arrays with or without
 * per-point colors, and blit one pixel array onto another.
 */
package unnamed;

public abstract class AbstractRenderer extends Cursor {

    AbstractRenderer() {
    }

    public abstract void processPixels(int[] pixels);

    public abstract void draw(PointArray points);

    public abstract void drawWithContext(PointArray points, IntArrayList colors);

    public abstract void blit(int[] src, int[] dst);
}
