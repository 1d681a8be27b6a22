/*
 * Holds coordinate arrays sized for four and two points, and forwards triangle fills to the
 * graphics of the target Painter.
 */
package unnamed;

public final class TriangleBuffer {
	int count;
	int[] yPoints;
	int[] xPoints;
	int[] ys;
	int[] xs;
	Painter target;
	public TriangleBuffer(Painter target) {
		count = 0;
		yPoints = new int[4];
		xPoints = new int[4];
		ys = new int[2];
		xs = new int[2];
		this.target = target;
	}

	final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		target.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	private TriangleBuffer() {

	}
}
