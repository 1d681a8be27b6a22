/*
 * Turns the node's stored coordinates into two-dimensional points: draw fills a PointArray, and
 * the other methods build on it to record a point count, compute bounds, or pick one
 * representative point.
 */
package unnamed;

final class SegmentEncoder extends AbstractRenderer {
	public final void drawWithContext(PointArray points, IntArrayList ordinates) {
		this.draw(points);
		ordinates.ensureCapacity(1);
		// Slot 0 receives the number of points draw produced: one for a single point, or the run
		// length otherwise.
		ordinates.values[0] = points.size();
	}


	public final void blit(int[] min, int[] max) {
		final PointArray map = new PointArray();
		this.draw(map);
		map.getBounds(min, max);
	}


	public final void draw(PointArray map) {
		map.setDimension(2);

		int i = 0;
		final TypeDescriptor token = this.getNode();
		final short index = token.endIndex;
		// Depth 7 reads one x,y pair from consecutive int slots; depths 8 and 9 copy a run of
		// points from two arrays, beginning at the stored start offset.
		switch (token.depth) {
			//A single point
			case 7:
				final int x = this.getIntAt(index);
				final int y = this.getIntAt((short) (index + 1));

				map.setSize(1);
				map.setX(0, x);
				map.setY(0, y);
				return;

			case 8:
			case 9:
				final int start = this.getStartAt(index);
				final int length = this.getSizeAt(index);
				map.setSize(length);

				int[] indexed = (int[]) this.getObject(index);
				int[] yarr = (int[]) this.getObject((short) (index + 1));
				for (i = 0; i < length; i++) {
					map.setX(i, indexed[i + start]);
					map.setY(i, yarr[i + start]);
				}
				return;

			default:
				//Invalid token given for render type
				throw new IllegalStateException();
		}
	}


	public final void processPixels(int[] map) {
		final TypeDescriptor token = this.getNode();
		final short index = token.endIndex;
		switch (token.depth) {
			case 7:
				map[0] = this.getIntAt(index);
				map[1] = this.getIntAt((short) (index + 1));
				return;

			case 8:
			case 9:
				//Take the middle point
				int length = this.getStartAt(index) + (this.getSizeAt(index) / 2);
				map[0] = ((int[]) this.getObject(index))[length];
				map[1] = ((int[]) this.getObject((short) (index + 1)))[length];
				return;

			default:
				//Invalid token given for render type
				throw new IllegalStateException();
		}
	}
}
