/*
 * Turns a Subdivision node's geometry into points: processPixels gives one point, draw and
 * drawWithContext append outlines to a PointArray, and blit gives a bounding box. Each method
 * switches on getNode().depth from 1 to 6, and any other depth throws IllegalStateException. Row,
 * cell and value ids count from one, and 0 means none.
 */
package unnamed;

/**
<p>Renderer node that computes points, outlines and bounds of its node's geometry.</p>
 */
final class ResultNode extends AbstractRenderer {
  /**
   * result must hold at least childCount() values. Depths 1, 2, 3, 5 and 6 choose a cursor whose
   * coordinates at offset 1 are read after the switch, while the other branches write result
   * directly and return.
   */
  public final void processPixels(int[] result) {
    int i;
    Cursor renderer = this;
    switch (getNode().depth) {
    case 1:
      break;
    case 2:
      renderer = childInto(new ResultNode());
      break;
    case 3:
      Cursor branch0;
      if ((branch0 = withOffset(0)).getSize() == 0) {
        // When the first branch has no entries, the point is the middle of the node's box, with
        // Geometry adding max and min and dividing by 2. For example, max {10, 20} and min {0, 4}
        // give {5, 12}.
        final int[] center = Geometry.divideVector(Geometry.addVectors(((QuadNode) strings).getMaxCoords(), ((QuadNode) strings).getMinCoords()), 2);
        for (i = 0; i < center.length; i++) {
          result[i] = center[i];
        }
        return;
      }
      renderer = branch0.advance(0).descendInto(new ResultNode()).childInto(new ResultNode());
      break;
    case 4:
      final int valueIndex = getInt();
      // A value id of 0 means there is no value, so result is left unchanged.
      if (valueIndex == 0) {
        return;
      }
      final ClassTable colData = ((Subdivision)strings).leftData;
      for (i = 0; i < ((QuadNode) strings).childCount(); i++) {
        // Column 0 of leftData is skipped: dimension i reads column i + 1 at row valueIndex - 1.
        result[i] = ((int[]) colData.values[i + 1])[valueIndex - 1];
      }
      return;
    case 5:
      Cursor branch;
      if ((branch = childInto(new ResultNode())) != null) {
        renderer = branch.childInto(new ResultNode());
        break;
      }
      // With no child, every coordinate gets Integer.MIN_VALUE as a no-point marker.
      for (i = 0; i < ((QuadNode) strings).childCount(); i++) {
        result[i] = Integer.MIN_VALUE;
      }
      return;
    case 6:
      branch0 = withOffset(0);
      final ResultNode nodeLoc = new ResultNode();
      if (branch0.getSize() > 0) {
        // This descends two levels through first entries; if the inner level is empty, the code
        // falls back to the box middle as depth 3 does.
        final Cursor branch1 = branch0.advance(0).descendInto(nodeLoc).withOffset(0);
        if (branch1.getSize() == 0) {
          final int[] center = Geometry.divideVector(Geometry.addVectors(((QuadNode) strings).getMaxCoords(), ((QuadNode) strings).getMinCoords()), 2);
          for (i = 0; i < center.length; i++) {
            result[i] = center[i];
          }
          return;
        }
        renderer = branch1.advance(0).descendInto(nodeLoc).childInto(nodeLoc);
        break;
      }
      for (i = 0; i < ((QuadNode) strings).childCount(); i++) {
        result[i] = Integer.MIN_VALUE;
      }
      return;
    default:
      throw new IllegalStateException();
    }
    final Cursor vertexCursor = renderer.withOffset(1);
    for (short s = 0; s < ((QuadNode) strings).childCount(); s++) {
      result[s] = vertexCursor.getIntAt(s);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void draw(PointArray buffer) {
    buffer.setDimension(((QuadNode) strings).childCount());
    // nodes carrying a record are not drawn
    if (owner != null)
      return;
    switch (getNode().depth) {
    case 1:
      buffer.setSize(1);
      final int[] tmp = new int[buffer.getDimension()];
      final Cursor heightDataCursor = withOffset(1);
      for (short i = 0; i < tmp.length; i++) {
        tmp[i] = heightDataCursor.getIntAt(i);
      }
      buffer.setPoint(0, tmp);
      return;
    case 2:
      buffer.setSize(0);
      encodeBlock(buffer, (Subdivision) strings, this, false, false);
      return;
    case 3:
      buffer.setSize(0);
      encodeSegments(buffer, this, (Subdivision) strings);
      return;
    case 4:
      buffer.setSize(1);
      final int[] pixelBuffer = new int[buffer.getDimension()];
      processPixels(pixelBuffer);
      buffer.setPoint(0, pixelBuffer);
      return;
    case 5:
      buffer.setSize(0);
      Cursor counterPartCallX;
      // The boolean read from this node decides whether the child's block is appended in reverse.
      if ((counterPartCallX = childInto(new ResultNode())) != null) {
      	final boolean dr = getBoolean();
        encodeBlock(buffer, (Subdivision) strings, counterPartCallX, dr, false);
        return;
      }
      break;
    case 6:
      buffer.setSize(0);
      final Cursor loopCursor = withOffset(0);
      if (loopCursor.getSize() > 0) {
        final Cursor normalCursor = loopCursor.advance(0).descendInto(new ResultNode());
        encodeSegments(buffer, normalCursor, (Subdivision) strings);
        return;
      }
      break;
    default:
        throw new IllegalStateException();
    }
  }

  /**
   * Appends one box corner: step 0 gives (min x, max y), 1 gives (min x, min y), 2 gives (max x,
   * min y) and 3 gives (max x, max y). Steps 0–3 therefore trace the box in order.
   */
  private static void encodeStep(final int step, final int[] maxCoord, final int[] minCoord, final PointArray segments) {
    segments.expand();
    if (step < 2) segments.setX(segments.size() - 1, minCoord[0]);
    else segments.setX(segments.size() - 1, maxCoord[0]);
    if (step > 0 && step < 3) segments.setY(segments.size() - 1, minCoord[1]);
    else segments.setY(segments.size() - 1, maxCoord[1]);
  }

  /**
   * Bridges cell start to cell stop by appending the subdivision's breakpoints in circular order.
   * A zero id or a cell that lookupCell cannot find adds nothing.
   */
  private static void encodeDelta(final PointArray array, final Subdivision subdivision, final int start, final int stop) {
    if (start == 0 || stop == 0) return;
    final int startNdx = subdivision.lookupCell(start);
    final int stopNdx = subdivision.lookupCell(stop);
    if (startNdx == Integer.MAX_VALUE || stopNdx == Integer.MAX_VALUE) return;
    int i;
    final int[] breakpoint;
    final int count = (breakpoint = subdivision.breakpoints).length;
    int fromBreak = 0, toBreak = 0;
    // fromBreak becomes the first i from 1 whose breakpoint exceeds startNdx, or stays 0 if none
    // does. No bridge is needed when stopNdx lies at or after startNdx inside that same interval.
    loop: for (i = 1; i < count; i++)
      if (startNdx >= breakpoint[i]) continue;
      else {
        fromBreak = i;
        if (i > 0 && stopNdx >= startNdx && stopNdx < breakpoint[i] && stopNdx > breakpoint[i - 1]) return;
        break loop;
      }

    for (i = 1; i < count; i++) {
      if (stopNdx < breakpoint[i]) {
        toBreak = i;
        break;
      }
    }
    // When both cells share an interval but stop comes before start, the bridge must go all the
    // way round. After toBreak += count, no index modulo count can equal toBreak, so all count
    // breakpoints are appended.
    if (fromBreak == toBreak) {
      if (stopNdx >= startNdx) return; // no segment
      toBreak += count;
    }

    final PointArray breakpoints = subdivision.breakStore;
    // The walk starts at fromBreak and wraps modulo count until it reaches toBreak. For example,
    // with count 4, fromBreak 3 and toBreak 1, it appends breakpoints 3 and 0.
    for (i = 0; i < count; i++) {
      if ((fromBreak + i) % count == toBreak) break;
      array.append(breakpoints.getX((fromBreak + i) % count), breakpoints.getY((fromBreak + i) % count));
    }
  }

  /**
   * Appends one loop's outline. A loop without rows becomes the node's box. Otherwise each row's
   * block is appended in order, with a bridge wherever a block's start differs from the previous
   * end, and a final bridge back to the first start.
   */
  private static void encodeSegments(final PointArray array, final Cursor elbow, final Subdivision subdivision) {
    final Cursor trunk;
    final int steps = (trunk = elbow.nestInto(elbow)).getSize();
    if (steps == 0) {
      encodeStep(0, subdivision.getMaxCoords(), subdivision.getMinCoords(), array);
      encodeStep(1, subdivision.getMaxCoords(), subdivision.getMinCoords(), array);
      encodeStep(2, subdivision.getMaxCoords(), subdivision.getMinCoords(), array);
      encodeStep(3, subdivision.getMaxCoords(), subdivision.getMinCoords(), array);
      return;
    }

    // Row ids and reverse flags are objects 0 and 1 of the nested cursor, indexed from its start
    // offset.
    final int[] indices = (int[]) trunk.getObject((short) 0);
    final int offset = trunk.getStart();
    final boolean[] interpolations = (boolean[]) trunk.getObject((short) 1);
    int prev = 0;
    int first = 0;
    Cursor stem = null;
    int i;
    if (steps > 0)
      stem = new Cursor();
    for (i = 0; i < steps; i++) {
        final ClassTable colData = subdivision.colData;
        final int rowNdx = indices[offset + i];
        final Cursor tmp = stem;
        // A single Cursor is re-pointed at each row in turn, so values read from it are valid only
        // until the next assign.
        tmp.assign(colData, subdivision, (short) 0, rowNdx - 1, (short) 0, null); // rowNdx counted from one
        stem = tmp;
        final int left = stem.getIntAt((short) 0);
        final int right = stem.getIntAt((short) 1);
        final int l, r;
        // A reversed row runs from right to left, so l and r are the row's ends in traversal
        // order.
        if (interpolations[offset + i]) {
          l = right;
          r = left;
        } else {
          l = left;
          r = right;
        }
        boolean useColumn0 = true;
        // useColumn0 stays true only when the block continues from the previous end, which lets
        // encodeBlock skip the shared point. On the first row, prev is 0, so no bridge is drawn.
        if (l != prev) {
          useColumn0 = false;
          if (prev != 0) {
            // we need to add a connecting segment
            encodeDelta(array, subdivision, prev, l);
          }
          }
        encodeBlock(array, subdivision, stem, interpolations[offset + i], useColumn0);
        prev = r;
        if (i == 0) {
          first = l;
        }
    }
    if (first != prev) {
      encodeDelta(array, subdivision, prev, first);
    }
  }

  /**
   * Appends the left endpoint, then steps points rebuilt as midpoints[j] + (value >> depth), then
   * the right endpoint. For example, midpoint 1000, value 96 and depth 3 give 1012. With
   * interpolate set, the appended run is then reversed.
   */
  private static void encodeBlock(final PointArray output, final Subdivision node, final Cursor stem, final boolean interpolate, final boolean doOutliers) {
    final int left = stem.getIntAt((short) 0);
    final int right = stem.getIntAt((short) 1);
    final int steps = stem.getSizeAt(2);
    int current = output.size();

    final int oldsize = output.size();
    int offset = oldsize;
    // Capacity is reserved for one slot per endpoint that is written; doOutliers drops one
    // endpoint, hence 1 instead of 2.
    final int newsize = offset + steps + (doOutliers ? 1 : 2);
    output.ensureCapacity(newsize, newsize * 3 / 2 + 3);

    int i;
    final int[] pnt = new int[node.childCount()];
    // doOutliers drops the point shared with the previous block: the left endpoint for a forward
    // block, and the right one for a reversed block, which would come first after the reversal.
    if (!doOutliers || interpolate) {
      copyColumn(left, node, pnt);
      output.setPoint(offset++, pnt);
    }
    short j;
    final int pntSize = node.childCount();
    final int shift = node.depth;
    final int start = stem.getStartAt(2);
    for (j = 0; j < pntSize; j++) {
      int base = node.midpoints[j];
      int[] pts = (int[]) stem.getObject((short) (j + 2));
      for (i = 0; i < steps; i++) {
        output.setCoordinate(offset + i, j, base + (pts[i + start] >> shift));
      }
    }
    if (!interpolate || !doOutliers) {
      copyColumn(right, node, pnt);
      output.setPoint(output.size() - 1, pnt);
    }
    // interpolated blocks are stored in reverse order
    if (interpolate)
      output.reverse(current, output.size() - current);
    }

  private static void copyColumn(final int valueNdx, final Subdivision node, final int[] pnt) {
    final ClassTable colData = node.leftData;
    for (short i = 0; i < pnt.length; i++) {
      pnt[i] = ((int[]) colData.values[i + 1])[valueNdx - 1]; // valueNdx counted from one
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void drawWithContext(final PointArray output, final IntArrayList contourIndexes) {
    // For depth 6, every loop is outlined, and values[i] records the output size after loop i.
    // Loop i therefore ends where its entry says and starts at the previous entry.
    output.setDimension(((Subdivision) strings).childCount());

    if (getNode().depth == 6) {
      // Owner flag bit 2 suppresses all output, and output and contourIndexes keep their old
      // contents.
      if (owner != null && (owner.flag & 2) > 0) return;
      output.setSize(0);

      final Cursor loopCursor = withOffset(0);
      final int loopCount = loopCursor.getSize();
      contourIndexes.ensureCapacity(loopCount);
      final ResultNode rgnRenderer = new ResultNode();
      for (int i = 0; i < loopCount; i++) {
        final Cursor renderer;
        // A loop without a store discards everything appended so far and reports a single empty
        // contour.
        if (!(renderer = loopCursor.advanceInto(i, rgnRenderer).descendInto(rgnRenderer)).hasStore()) {
          output.setSize(0);
          contourIndexes.ensureCapacity(1);
          contourIndexes.values[0] = 0;
          return;
        }
        final Cursor normalCursor = renderer;
        encodeSegments(output, normalCursor, (Subdivision) strings);
        final int size = output.size();
        contourIndexes.values[i] = size;
      }
      return;
    }
    // Other depths draw one shape, reported as a single contour that ends at the output size.
    draw(output);
    contourIndexes.ensureCapacity(1);
    final int size = output.size();
    contourIndexes.values[0] = size;
  }

  /**
   * Computes the union of the cell ranges listed in object 0 of stem; the row's flag bits may then
   * replace coordinates with edges of the node's box.
   */
  private static void bound(final Cursor stem, final int[] min, final int[] max) {
    final int[] side = (int[]) stem.getObject((short) 0);
    final int offset = stem.getStartAt(0);
    final int n = stem.getSizeAt(0);
    final Subdivision node = (Subdivision) stem.strings;
    if (n > 0) {
      node.getRange(side[offset], min, max);
      for (int i = 1; i < n; i++) {
        node.widenRange(side[offset + i], min, max);
      }
      byte flags;
      final int index = stem.index;
      if ((flags = node.flags[index + 1 - 1]) != 0) {
        // flag bits pin coordinates of the range to the node's bounds
        if ((flags & 1) != 0) {
          max[0] = node.getMinCoords()[0];
          min[1] = node.getMaxCoords()[1];
        }
        if ((flags & 2) != 0) {
          max[0] = node.getMinCoords()[0];
          max[1] = node.getMinCoords()[1];
        }
        if ((flags & 4) != 0) {
          min[0] = node.getMaxCoords()[0];
          max[1] = node.getMinCoords()[1];
        }
        if ((flags & 8) != 0) {
          min[0] = node.getMaxCoords()[0];
          min[1] = node.getMaxCoords()[1];
        }
      }
      return;
    }
    // With no cells, min gets the box maximum and max gets the box minimum, which gives an
    // inverted range.
    for (int i = 0; i < min.length; i++) {
      min[i] = node.getMaxCoords()[i];
      max[i] = node.getMinCoords()[i];
    }
  }

  /**
   * Reads one point into domain and copies it into range, which yields a box of zero size.
   */
  private static void apply(final Cursor elbow, final int[] domain, final int[] range) {
    ((Subdivision) elbow.strings).readValues(elbow, domain);
    for (int i = 0; i < range.length; i++) {
      range[i] = domain[i];
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void blit(final int[] min, final int[] max) {
    Cursor renderer;
    // A node with an owner returns before computeBounds and leaves min and max unchanged.
    if (owner != null)
      return;

    ((Subdivision) strings).computeBounds();
    switch (getNode().depth) {
    case 1:
      apply(this, min, max);
      break;
    case 2:
      ((Subdivision) strings).getRange(index + 1, min, max);
      break;
    case 3:
      bound(this, min, max);
      break;
    case 4:
      apply(childInto(new ResultNode()), min, max);
      break;
    case 5:
      if ((renderer = childInto(new ResultNode())) != null) {
        ((Subdivision) strings).getRange(renderer.index + 1, min, max);
        break;
      }
      // With no child, both corners get Integer.MIN_VALUE, the same marker processPixels uses.
      for (int i = 0; i < ((QuadNode) strings).childCount(); i++) {
        min[i] = max[i] = Integer.MIN_VALUE;
      }
      break;
    case 6:
      if ((renderer = nestInto(new ResultNode())).getSize() > 0) {
        renderer = renderer.advanceInto(0, renderer).descendInto(renderer);
        bound(renderer, min, max);
        break;
      }
      for (int i = 0; i < ((QuadNode) strings).childCount(); i++) {
        min[i] = max[i] = Integer.MIN_VALUE;
      }
      break;
    default:
        throw new IllegalStateException();
    }
  }
}
