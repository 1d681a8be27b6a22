/*
 * Places a text label along a polyline and decides whether it fits. apply scores the segment: it
 * picks a stretch of the path long enough for the label, measures how far inner points stray from
 * that chord, and stores a priority in layer. handleEvent then tries to place the label, either
 * directly on a straight enough chord or by using trySplice to extend the chord across touching
 * segments with the same label. prev and next hold those links, and closed marks segments absorbed
 * during a splice. propagateVisited sets visible across the linked chain once placement succeeds
 * or fails.
 */
package unnamed;

public final class RouteSegment extends PrioritizedItem {
	private PointArray path;
	/**
	 * Set on a neighbour while trySplice absorbs it; propagateVisited clears it along the chain.
	 */
	private boolean closed;
	/**
	 * Squared distance between the path's first and last points. apply sets it and handleEvent
	 * checks it.
	 */
	private int lengthSq;
	/**
	 * Largest squared perpendicular distance of any inner point of the chosen stretch from its
	 * chord.
	 */
	private int maxDeviation;
	private RouteSegment prev;
	private RouteSegment next;
	public RouteSegment(PointArray path, short x, short y, String label, short style, MoveTable handler) {
		closed = false;
		this.path = path;
		super.x = x;
		super.y = y;
		this.label = label;
		super.style = style;
		super.handler = handler;
	}

	public final void apply(LabelPlacer placer) {
		// super.x is treated as the needed span, and the search aims for 90% of it. For example, x
		// = 50 gives r1 = 45 and r1Sq = 2025, which is then compared against squared distances.
		int r1 = (super.x * 9) / 10;
		int r1Sq = r1 * r1;
		int[] range = new int[2];
		int[] abAnchor = range;
		PointArray route = path;
		int bestIndex = 0;
		int bestDistSq = 0;
		// Find the longest single step of the path
		for(int i = 1; i < route.size(); i++) {
			int currentDist;
			if((currentDist = pointDistanceSq(route, i - 1, i)) > bestDistSq) {
				bestDistSq = currentDist;
				bestIndex = i - 1;
			}
		}

		int endIndex;		
		int startIndex = bestIndex;
		endIndex = bestIndex + 1;
		int currentLength = pointDistanceSq(path, startIndex, endIndex);

		// Widen the step until it is long enough for the label
		while(currentLength < r1Sq && (endIndex < path.size() - 1 || startIndex > 0)) {
			// Each pass first extends the end by one point, then, if the stretch is still short
			// and the start can move, extends the start. The stretch therefore grows on both sides
			// of the longest step until it reaches r1Sq or covers the whole path.
			if(endIndex < path.size() - 1) {
				endIndex++;
				currentLength = pointDistanceSq(path, startIndex, endIndex);
			}

			if(currentLength >= r1Sq || startIndex == 0) {
				break;
			}

			startIndex--;
			currentLength = pointDistanceSq(path, startIndex, endIndex);
		}

		abAnchor[0] = startIndex;
		abAnchor[1] = endIndex;
		startIndex = range[0];
		endIndex = range[1];
		// The chord's ends go into x2/y2 and width/height, which here serve as the second endpoint
		// rather than a size. The swap below orders them so that x2 ≤ width.
		super.x2 = path.getX(range[0]);
		super.y2 = path.getY(range[0]);
		width = path.getX(range[1]);
		height = path.getY(range[1]);
		if(width < super.x2) {
			int temp = width;
			width = super.x2;
			super.x2 = temp;
			temp = height;
			height = super.y2;
			super.y2 = temp;
		}
		
		maxDeviation = 0;
		for(bestIndex = startIndex + 1; bestIndex < endIndex; bestIndex++) {
			int pointX = path.getX(bestIndex);
			int pointY = path.getY(bestIndex);
			int nStartX = path.getX(startIndex);
			int nStartY = path.getY(startIndex);
			int nEndX = path.getX(endIndex);
			int nEndY = path.getY(endIndex);
			// Squared distance of the point from the chord, via the chord's normal
			int normalX = -(nEndY - nStartY);
			int normalY = nEndX - nStartX;
			int normalLenSq = normalX * normalX + normalY * normalY;
			int offsetX = pointX - nStartX;
			int offsetY = pointY - nStartY;
			int deviation;
			if(normalLenSq == 0) {
				deviation = offsetX * offsetX + offsetY * offsetY;
			} else {
				int cross = normalX * offsetX + normalY * offsetY;
				// cross² / |normal|² is the squared perpendicular distance. For example, chord
				// (0,0)–(10,0) and point (5,3) give normal (0,10), cross 30 and deviation 900 /
				// 100 = 9. A zero-length chord falls back to the squared distance from its start.
				deviation = cross * cross / normalLenSq;
			}
			
			if(deviation > maxDeviation) {
				maxDeviation = deviation;
			}
		}

		int lastIndex = path.size() - 1;
		int dx = path.getX(lastIndex) - path.getX(0);
		int dy = path.getY(lastIndex) - path.getY(0);
		lengthSq = dx * dx + dy * dy;
		// This is the squared end-to-end length as a percentage of x². For example, ends 100 apart
		// with x = 50 give 10000·100/2500 = 400. Five times the deviation is then subtracted, so
		// long, straight paths score highest.
		int maxLengthSq = (super.x > 0 ? (lengthSq * 100) / (super.x * super.x) : 0);
		super.layer = maxLengthSq - 5 * maxDeviation;
		if(!placer.disabled) {
			if(placer.isOutside(super.x2, super.y2) || placer.isOutside(width, height)) {
				// An endpoint outside the placer's area cancels the length bonus.
				super.layer -= maxLengthSq;
			}

		}
	}

	public final boolean handleEvent(int control, LabelPlacer placer, int offsetX) {
		if(offsetX == -1) {
			return false;
		} else {
			int lengthSq = super.x * super.x;
			int lengthSqActual;
			// Paths whose ends lie within 2 pixels of each other are never labelled.
			if((lengthSqActual = this.lengthSq) <= 4) {
				return false;
			} else {
				boolean should = false;
				// Direct placement needs the whole path to span at least x and the deviation to
				// stay under super.y. Otherwise both chord ends are offered to trySplice, and the
				// chord ends are replaced only if the splice succeeds.
				if(lengthSqActual >= lengthSq && maxDeviation < super.y) {
					should = true;
				} else {
					int[] start = new int[2];
					int[] end = new int[2];
					start[0] = super.x2;
					start[1] = super.y2;
					end[0] = width;
					end[1] = height;
					if(should = trySplice(placer, this, true, start, this, false, end)) {
						super.x2 = start[0];
						super.y2 = start[1];
						width = end[0];
						height = end[1];
					}
				}

				if(should) {
					int dx = width - x2;
					int dy = height - y2;
					int length;
					if((length = (int)Math.sqrt(dx * dx + dy * dy)) == 0) {
						length = 1;
					}

					// Moves each end inward by half the surplus. For example, chord length 100 and
					// x = 60 give lengthPct 20, which trims 20% of dx and dy from each side and
					// leaves about 60. A chord shorter than x gives a negative value and is
					// lengthened instead.
					int lengthPct = 100 * (length - super.x) / 2 / length;
					x2 += dx * lengthPct / 100;
					y2 += dy * lengthPct / 100;
					width -= dx * lengthPct / 100;
					height -= dy * lengthPct / 100;
					if(width < x2) {
						int swap = width;
						width = x2;
						x2 = swap;
						swap = height;
						height = y2;
						y2 = swap;
					}

					anchorX = (super.x2 + width) / 2;
					anchorY = (super.y2 + height) / 2;
					// Angle of the segment in tenths of a degree
					super.flags = (short)(int)(LineLayout.approxAtan2((double)(super.y2 - height), (double)(width - super.x2)) * 572.9577951308232);
					int deviationFactor = super.y / (placer.padding / 2);
					int maxDeviationSq = deviationFactor * deviationFactor;
					int dlx = width - super.x2;
					int dly = height - super.y2;
					int kMin = 1;

					while(true) {
						int sdx = dlx / kMin;
						int sdy = dly / kMin;
						// For a piece (a, b), a²b²/(a²+b²) is the squared distance from its step
						// corner to the piece, so the loop finds the fewest pieces, kMin, within
						// deviationFactor² and stores it in mode. Example: with dlx 30, dly 40 and
						// a limit of 25, kMin 1 to 4 give 576, 144, 62 and 32, and kMin 5 gives 6,
						// 8 and 23.
						if(sdx * sdx * sdy * sdy / (sdx * sdx + sdy * sdy) <= maxDeviationSq) {
							mode = (byte)kMin;
							if(placer.collidesWithPlaced(this)) {
								// On collision, the whole chain is released with visible false and
								// closed cleared, so its segments can be tried again.
								this.propagateVisited(false);
								return false;
							}

							this.propagateVisited(true);
							// propagateVisited(true) also marked this segment, so this line clears
							// its visible flag again before it is passed to placeLabel.
							visible = false;
							placer.hideDuplicates(control, label);
							placer.placeLabel(this);
							return true;
						}

						kMin++;
					}
				} else {
					return false;
				}
			}
		}
	}

	private void propagateVisited(boolean value) {
		RouteSegment segment = this;
		// Walks forward along next in a loop and recurses into prev. closed is cleared before each
		// step, so the walk never turns back, and apart from the start it reaches only segments
		// still marked closed.
		while(true) {
			segment.closed = false;
			segment.visible = value;
			if(segment.prev != null && segment.prev.closed) {
				segment.prev.propagateVisited(value);
			}

			if(segment.next == null || !segment.next.closed) {
				return;
			}

			segment = segment.next;
		}
	}

	private boolean trySplice(LabelPlacer placer, RouteSegment segment, boolean preferPrev, int[] point, RouteSegment other, boolean otherPreferPrev, int[] otherPoint) {
		RouteSegment candidate;
		// Picks the neighbour at the requested end. An existing link is used only if it is neither
		// visible nor closed; with no link, the label list is searched.
		findNeighbour: {
			int x;
			int y;
			if(preferPrev) {
				if(segment.prev != null) {
					candidate = !segment.prev.visible && !segment.prev.closed ? segment.prev : null;
					break findNeighbour;
				}

				x = segment.path.getX(0);
				y = segment.path.getY(0);
			} else {
				if(segment.next != null) {
					candidate = !segment.next.visible && !segment.next.closed ? segment.next : null;
					break findNeighbour;
				}

				x = segment.path.getX(segment.path.size() - 1);
				y = segment.path.getY(segment.path.size() - 1);
			}

			// Look for a free segment with the same label that touches this end
			RouteSegment found = null;
			for(int i = 0; i < placer.labelCount; i++) {
				RouteSegment item;
				// A match must be another segment that is not closed, dirty or visible, has an
				// equal label, and has a first or last point equal to this end.
				if(placer.labels.items[i] instanceof RouteSegment && (item = (RouteSegment) placer.labels.items[i]) != this && !item.closed && !item.dirty && !item.visible && item.label.equals(label) && (item.path.getX(0) == x && item.path.getY(0) == y || item.path.getX(item.path.size() - 1) == x && item.path.getY(item.path.size() - 1) == y)) {
					found = item;
					break;
				}
			}

			if(found != null) {
				if(preferPrev) {
					segment.prev = found;
				} else {
					segment.next = found;
				}

				// The back-link is set at whichever of found's ends touches this point.
				if(found.path.getX(0) == x && found.path.getY(0) == y) {
					found.prev = segment;
				} else {
					found.next = segment;
				}
			}

			candidate = found != null && (found.visible || found.closed) ? null : found;
		}

		RouteSegment neighbour = candidate;
		if(candidate == null) {
			boolean spliced;
			if(other == null) {
				spliced = false;
			} else {
				// With no neighbour here, the other end is tried once with the roles swapped.
				// Passing null as its other stops the recursion from bouncing back.
				spliced = trySplice(placer, other, otherPreferPrev, otherPoint, null, true, point);
			}

			// If that also fails and the ends are far enough apart (squared distance at least
			// x²/8), this end is pushed outward by a quarter of the gap. For example, point (0,0)
			// and otherPoint (40,0) with x = 50 give 1600 ≥ 312, so point becomes (−10,0).
			if(!spliced && distanceSq(point, otherPoint) >= (((super.x * super.x) << 1) / 16)) {
				int diffX = otherPoint[0] - point[0];
				int diffY = otherPoint[1] - point[1];
				point[0] -= diffX / 4;
				point[1] -= diffY / 4;
				spliced = true;
			}

			return spliced;
		} else {
			boolean linkedAtStart = candidate.prev == segment;
			int size = candidate.path.size();
			// A neighbour point is accepted only within y/2 of the current chord, which is the
			// squared bound y²/4. Each accepted point becomes the new end, and reaching a span of
			// x ends the splice with success.
			int maxStroke = super.y * super.y / 4;
			// Points are walked away from the shared end: forward when the neighbour's start
			// touches this segment, backward otherwise.
			if(linkedAtStart) {
				for(int j = 1; j < size; j++) {
					int x = neighbour.path.getX(j);
					int y = neighbour.path.getY(j);
					if(Geometry.squaredDistanceToSegment(x, y, super.x2, super.y2, width, height) > maxStroke) {
						neighbour = null;
						break;
					}

					point[0] = x;
					point[1] = y;
					if(distanceSq(point, otherPoint) >= super.x * super.x) {
						return true;
					}
				}
			} else {
				for(int j = size - 2; j >= 0; j--) {
					int x = neighbour.path.getX(j);
					int y = neighbour.path.getY(j);
					if(Geometry.squaredDistanceToSegment(x, y, super.x2, super.y2, width, height) > maxStroke) {
						neighbour = null;
						break;
					}

					point[0] = x;
					point[1] = y;
					if(distanceSq(point, otherPoint) >= super.x * super.x) {
						return true;
					}
				}
			}

			boolean spliced = neighbour != null || other != null;
			// The neighbour is marked closed even when its walk stopped early, so later searches
			// skip it.
			candidate.closed = true;
			if(spliced) {
				// With no other end pending, the splice continues from the neighbour's far end.
				// Otherwise it switches to the other end and carries the neighbour as the one to
				// resume later.
				if(other == null) {
					spliced = this.trySplice(placer, neighbour, !linkedAtStart, point, null, otherPreferPrev, otherPoint);
				} else {
					spliced = this.trySplice(placer, other, otherPreferPrev, otherPoint, neighbour, !linkedAtStart, point);
				}
			}

			return spliced;
		}
	}

	private static int distanceSq(int[] point, int[] otherPoint) {
		int differenceX = otherPoint[0] - point[0];
		int differenceY = otherPoint[1] - point[1];
		return differenceX * differenceX + differenceY * differenceY;
	}

	/**
	 * No square root is taken, so all comparisons stay in integers.
	 */
	private static final int pointDistanceSq(PointArray points, int from, int to) {
		int toX = points.getX(to);
		int toY = points.getY(to);
		int fromX = points.getX(from);
		int fromY = points.getY(from);
		return (fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY);
	}
}
