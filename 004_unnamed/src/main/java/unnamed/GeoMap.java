/*
 * Holds a map view state: a center, a visible height and width in geo units, tile size, rotation
 * and zoom limits. It also holds a CoordinateMapper that updateTiles sets from the visible
 * rectangle, converted to integer coordinates by dividing by scale. Each setter marks the map
 * dirty only when the value changes, which bumps revision, and then recomputes the width and the
 * mapper. toPixel, toGeo, toProjected and getCorners convert through that mapper and scale. copyTo
 * pushes one state into another, and the static helpers classify points on the edges of a
 * rectangle or subdivision.
 */
package unnamed;

import java.util.Vector;

public final class GeoMap {
	public double centerX;
	public double centerY;

	public Vector layers;
	public int maskColor;

	public int maxZoom;

	public int minZoom;
	public boolean perspective;
	public double perspectiveScale;
	public int revision;
	public int rotation;
	public double scale;
	public int size;
	public int tileWidth;
	public int tileHeight;
	public double viewHeight;
	public double viewWidth;
	BoundingBoxTransform projection;
	public int maxCoord;
	boolean dirty;
	private int zoomScale;

	public GeoMap(final byte flag) {
		this.viewHeight = 0.0;
		this.viewWidth = 0.0;
		this.tileWidth = 100;
		this.tileHeight = 100;
		this.perspectiveScale = 1.0;
		this.zoomScale = 300;
		this.perspective = false;
		this.rotation = 0;
		this.revision = 0;
		this.minZoom = 0;
		this.maxZoom = Integer.MAX_VALUE;
		this.maskColor = 0xFFFFFF;
        this.maxCoord = 111111111;
        this.scale = 250.0 / this.maxCoord;
        this.size = (int)(this.maxCoord * this.scale);
		this.layers = new Vector();
		this.projection = new CoordinateMapper();
	}

	// shares the coordinate system and the layer list of the given map
	GeoMap(final GeoMap obj) {
		this(obj,new CoordinateMapper());
	}

	private GeoMap(final GeoMap obj, final BoundingBoxTransform view) {
		this.viewHeight = 0.0;
		this.viewWidth = 0.0;
		this.tileWidth = 100;
		this.tileHeight = 100;
		this.perspectiveScale = 1.0;
		this.zoomScale = 300;
		this.perspective = false;
		this.rotation = 0;
		this.revision = 0;
		this.minZoom = 0;
		this.maxZoom = Integer.MAX_VALUE;
		this.maskColor = 0xFFFFFF;
		this.scale = obj.scale;
        this.maxCoord = obj.maxCoord;
        this.size = obj.size;
		// The layers Vector is the same object as the source's, so a layer added to either map
		// shows in both.
		this.layers =  obj.layers;
		this.projection = view;
	}

	/**
	 * The angle is stored negated; updateTiles negates it again, so the mapper receives the
	 * caller's angle.
	 */
	public final void setRotation(final int angle) {
        if(this.rotation != -angle) {
            setDirty(true);
        }
		this.rotation = -angle;
		this.updateTiles();
	}

	/**
	 * Treats centerY as a latitude in degrees. If the visible band crosses 0, the latitude is 0;
	 * otherwise it is the edge nearer 0, with its magnitude capped at 65. For example, an edge at
	 * 60 gives 1/cos = 2.0.
	 */
	public final void updatePerspective() {
		double latitude;
		if ((this.centerY - this.viewHeight / 2.0) * (this.centerY + this.viewHeight / 2.0) < 0.0) {
			latitude = 0.0;
		}
		else {
			latitude = ((this.centerY < 0.0) ? (this.centerY + this.viewHeight / 2.0) : (this.centerY - this.viewHeight / 2.0));
		}
		if (Math.abs(latitude) > 65.0) {
			latitude = 65.0;
		}
		this.perspectiveScale = 1.0 / Math.cos(latitude * 3.141592653589793 / 180.0);
	}

	/**
	 * With the default zoomScale 300 and tileHeight 100, the numerator is level*3000. computeLevel
	 * multiplies back by size*1000/(300*100)/scale, so it returns the level set here, up to
	 * truncation.
	 */
	public final void setZoom(final int level) {
		final long numerator = level * (this.zoomScale / 10L * this.tileHeight);
        final long denominator = this.size * 100L;
        this.setViewHeight(numerator * this.scale / denominator);
	}

	public final int computeLevel() {
		return (int)(this.viewHeight * this.size * 1000.0 / (this.zoomScale * this.tileHeight) / this.scale);
	}

	public final void setCenterX(final double centerX) {
        if(this.centerX != centerX) {
            setDirty(true);
		}
        this.centerX = centerX;
		this.updateViewWidth();
		this.updateTiles();
	}

	public final void setCenterY(final double centerY) {
        if(this.centerY != centerY) {
            setDirty(true);
        }
		this.centerY = centerY;
		this.updateViewWidth();
		this.updateTiles();
	}

	public final void setViewHeight( double viewHeight) {
        if(this.viewHeight != viewHeight) {
            setDirty(true);
		}
        this.viewHeight = viewHeight;
		if (this.tileWidth == 0) {
			this.viewWidth = this.viewHeight;
		}
		else {
            this.updateViewWidth();
		}
		this.updateTiles();
	}

	private void updateViewWidth() {
		if (this.tileWidth == 0) {
			this.viewWidth = this.viewHeight;
			return;
		}
		if (this.perspective) {
			this.updatePerspective();
		}
        // With 100x100 tiles and no perspective, the width equals the height.
        this.viewWidth = this.perspectiveScale / this.tileHeight * (this.viewHeight * this.tileWidth);
	}

	public final void getCorners(final double[] start, final double[] end) {
		final int[] bounds;
		(bounds = new int[4])[0] = 0;
		bounds[1] = 0;
		bounds[2] = 0;
		bounds[3] = 0;
		this.projection.applyOffset(bounds);
		this.projection.computeBounds(bounds);
		start[0] = bounds[0] * this.scale;
		start[1] = bounds[1] * this.scale;
		end[0] = bounds[2] * this.scale;
		end[1] = bounds[3] * this.scale;
	}

	/**
	 * toGeo and toPixel are inverse steps. Pixels map back through the mapper and are then
	 * multiplied by scale, while geo values are divided by scale, truncated to int and then
	 * projected.
	 */
	public final void toGeo(final int x, final int y, final double[] geo) {
		final int[] point = {x, y};
        this.projection.projectPointInverse(point, point);
        geo[0] = point[0] * this.scale;
		geo[1] = point[1] * this.scale;
	}

	public final void toPixel(final double x, final double y, final int[] pixel) {
		pixel[0] = (int)(x / this.scale);
		pixel[1] = (int)(y / this.scale);
		this.projection.projectPoint(pixel, pixel);
	}

	public final void toProjected(final int x, final int y, final int[] point) {
		point[0] = x;
		point[1] = y;
		this.projection.projectPointInverse(point, point);
	}

	public final void addLayer(final Widget obj) {
		this.layers.addElement(obj);
	}

	public final Widget getLayer(final int index) {
		return (Widget)this.layers.elementAt(index);
	}

	public final void updateTiles() {
		final int left = (int)((this.centerX - this.viewWidth  / 2.0) / this.scale);
        final int top = (int)((this.centerY - this.viewHeight / 2.0) / this.scale);
        final int right = (int)((this.centerX + this.viewWidth  / 2.0) / this.scale);
        final int bottom = (int)((this.centerY + this.viewHeight / 2.0) / this.scale);
		((CoordinateMapper)this.projection).setTransform(left, top, right, bottom, this.tileWidth, this.tileHeight, -this.rotation);
	}

	/**
	 * Reuses the given mapper when it is a CoordinateMapper and otherwise makes a new one. The
	 * view rectangle is multiplied by factorX and factorY rather than divided by scale, so the
	 * caller chooses the unit.
	 */
	final BoundingBoxTransform getViewport(final BoundingBoxTransform obj, final double factorX, final double factorY) {
        final CoordinateMapper coordinateMapper;
        if (obj != null && obj instanceof CoordinateMapper) {
            coordinateMapper = (CoordinateMapper) obj;
        }
        else {
            coordinateMapper = new CoordinateMapper();
        }
        final double scaledX = this.centerX * factorX;
		final double scaledY = this.centerY * factorY;
		final double scaledWidth = this.viewWidth * factorX;
		final double scaledHeight = this.viewHeight * factorY;
        final int left = (int)(scaledX - scaledWidth / 2.0);
        final int top = (int)(scaledY - scaledHeight / 2.0);
        final int right = (int)(scaledX + scaledWidth / 2.0);
        final int bottom = (int)(scaledY + scaledHeight / 2.0);
        coordinateMapper.setTransform(left, top, right, bottom, this.tileWidth, this.tileHeight, -this.rotation);
		return coordinateMapper;
	}

	/**
	 * Each true call increments revision, even when the map is already dirty, so comparing
	 * revisions reveals any change; false only clears the flag.
	 */
	public final void setDirty(final boolean dirty) {
		if (dirty) {
			++this.revision;
		}
		this.dirty = dirty;
	}

	/**
	 * The fields that setViewHeight reads (tile size, perspective, centerY) are copied first, so
	 * its width recomputation uses the source values. dirty is then set to the source flag,
	 * although revision has already risen if the height differed. A coordinate system mismatch is
	 * only logged.
	 */
	final void copyTo(final GeoMap mapState) {
		if (this.scale != mapState.scale || maxCoord != mapState.maxCoord || size != mapState.size) {
			Logger.logWarning("updateCopy(): target GeoMap coordinate system differs from source");
		}
		mapState.perspectiveScale = this.perspectiveScale;
		mapState.tileWidth = this.tileWidth;
		mapState.tileHeight = this.tileHeight;
		mapState.centerX = this.centerX;
		mapState.centerY = this.centerY;
		mapState.rotation = this.rotation;
		mapState.perspective = this.perspective;
		mapState.zoomScale = this.zoomScale;
		mapState.maskColor = this.maskColor;
		mapState.setViewHeight(this.viewHeight);
		mapState.setDirty(this.dirty);
		mapState.updateTiles();
	}

	private GeoMap() {
	}

	/**
	 * The test is strict on each of the min.length axes: boxes that only touch, such as max 10
	 * against otherMin 10, do not overlap.
	 */
	public static boolean overlapsRect(final int[] min, final int[] max, final int[] otherMin, final int[] otherMax) {
		for (int i = 0; i < min.length; ++i) {
			if (max[i] <= otherMin[i] || min[i] >= otherMax[i]) {
				return false;
			}
		}
		return true;
	}

	// returns the edge (0 to 3) of the subdivision's bounds the node lies on, or -1
	private static int classifyEdge(final int node, final Subdivision subdivision) {
		final int x = subdivision.leftData.getInt(node, (short)1);
		final int y = subdivision.leftData.getInt(node, (short)2);
		return (y == subdivision.maxXY[1]) ? 0 : ((x == subdivision.maxXY[0]) ? 1 : ((y == subdivision.minXY[1]) ? 2 : ((x == subdivision.minXY[0]) ? 3 : -1)));
	}

	/**
	 * Gives each edge its own block of values: top from 0, right from 2^29, bottom from 2^30 and
	 * left from 3*2^29. Points on different edges therefore compare in edge order. A corner takes
	 * the first edge tested, and a point off the boundary gives Integer.MAX_VALUE.
	 */
	public static int perimeterPosition(final int x, final int y, final int[] min, final int[] max) {
		if (y == max[1]) {
			return x - min[0];
		}
		if (x == max[0]) {
			return y + 536870912 - min[1];
		}
		if (y == min[1]) {
			return 1073741824 + max[0] - x;
		}
		if (x == min[0]) {
			return 1610612736 + max[1] - y;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns 0 when either node is 0 or lies off the bounds. When both nodes are on the same
	 * edge, it returns 15 (all four bits) if from lies beyond to in that edge's direction;
	 * otherwise it returns 0, because the loop does not run.
	 */
	public static byte computeEdgeMask(final Subdivision subdivision, final int from, final int to) {
		if (from == 0 || to == 0) {
			return 0;
		}
		final int fromEdge = classifyEdge(from, subdivision);
		final int toEdge = classifyEdge(to, subdivision);
		if (fromEdge == -1 || toEdge == -1) {
			return 0;
		}
		byte mask = 0;
		if (fromEdge == toEdge) {
			final boolean less;
			switch (fromEdge) {
			case 0: {
				less = (subdivision.leftData.getInt(from, (short)1) > subdivision.leftData.getInt(to, (short)1));
				break;
			}
			case 1: {
				less = (subdivision.leftData.getInt(from, (short)2) > subdivision.leftData.getInt(to, (short)2));
				break;
			}
			case 2: {
				less = (subdivision.leftData.getInt(from, (short)1) < subdivision.leftData.getInt(to, (short)1));
				break;
			}
			case 3: {
				less = (subdivision.leftData.getInt(from, (short)2) < subdivision.leftData.getInt(to, (short)2));
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
			}
			if (less) {
				return 15;
			}
		}
		// set a bit for each edge passed going around from the first node to the second
		for (int edge = fromEdge; edge != toEdge; edge = (edge + 1) % 4) {
			// Example: from on edge 3 and to on edge 1 sets bits 3 and 0, giving 9.
			mask |= (byte)(1 << edge % 4);
		}
		return mask;
	}
}
