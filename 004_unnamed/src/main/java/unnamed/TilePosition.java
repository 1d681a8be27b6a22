/*
 * Marks a point on a route as a segment row, a point column within that row and a progress from 0
 * to 10000 through that point's step. next moves point by point across rows and finally sets
 * progress to 10000 at the last point. The time, type, extent, height and name getters read the
 * current segment's columns at that point. getFeature caches the computed point until the position
 * changes.
 */
package unnamed;

public final class TilePosition {
   final Route route;
   private PathPoint cachedFeature = null;
   int row;
   int column;
   int progress;

   public TilePosition(Route route) {
      this.route = route;
      this.setPosition(0, 0, 0);
   }

   TilePosition(TilePosition position) {
      this.route = position.route;
      this.setPosition(0, 0, 0);
      this.copyFrom(position);
   }

   /**
    * Ready only while the route has a segment for the current row.
    */
   public final boolean isReady() {
      return null != this.rowAt(this.row);
   }

   public final void copyFrom(TilePosition self) {
      this.setPosition(self.row, self.column, self.progress);
   }

   /**
    * Every move goes through here or next, which both drop the cached feature so getFeature
    * recomputes it.
    */
   public final void setPosition(int row, int column, int progress) {
      this.cachedFeature = null;
      this.row = row;
      this.column = column;
      this.progress = progress;
   }

   /**
    * Resets progress to 0, then moves to the next column, or to column 0 of the next row. On the
    * last point of the last row it sets progress to 10000.
    */
   final boolean next() {
      if (!this.isReady()) {
         return false;
      } else {
         this.cachedFeature = null;
         this.progress = 0;
         if (this.column + 1 < this.currentRow().getPointCount()) {
            ++this.column;
         } else if (this.row < this.route.getBound(0) - 1) {
            this.column = 0;
            ++this.row;
         } else if (this.progress < 10000L) {
            this.progress = 10000;
         }

         return this.isReady();
      }
   }

   private RoutePart currentRow() {
      RoutePart seg;
      if (null == (seg = this.rowAt(this.row))) {
         throw new IllegalStateException("Position is not ready.");
      } else {
         return seg;
      }
   }

   private RoutePart rowAt(int row) {
      return this.route.getSegment(0, row, true);
   }

   /**
    * Returns -1 when not ready; otherwise it reads the short from value column 3 at the current
    * point.
    */
   public final short getTypeCode() {
      if (!this.isReady()) {
         return -1;
      } else {
         RoutePart seg = this.currentRow();
         int pos = this.column;
         return ((short[]) seg.values.values[3])[pos];
      }
   }

   public final String getName() {
      RoutePart seg = this.currentRow();
      int pos = this.column;
      return seg.values.cursor(pos + 1, 6, null).getString();
   }

   /**
    * True only on the last row and last point with progress exactly 10000.
    */
   public final boolean isLast() {
      if (this.row < this.route.getBound(0) - 1) {
         return false;
      } else if (this.column < this.currentRow().getPointCount() - 1) {
         return false;
      } else {
         return this.progress == 10000L;
      }
   }

   public final boolean isStart() {
      return this.row == 0 && this.column == 0 && this.progress == 0;
   }

   /**
    * Adds the accumulated time up to the previous row, the times of earlier points in this row,
    * and the share of the current point's time given by progress. For example, a time of 200 at
    * progress 2500 adds 50.
    */
   public final int getCumulativeOffset() {
      int time = this.row == 0 ? 0 : this.route.readAccTime(this.row - 1);
      RoutePart seg = this.currentRow();

      for(int i = 0; i < this.column; ++i) {
         time += seg.getTime(i);
      }

      time = (int)(time + seg.getTime(this.column) * this.progress / 10000L);
      return time;
   }

   final int getExtent() {
      RoutePart seg = this.currentRow();
      int pos = this.column;
      return ((short[]) seg.values.values[4])[pos];
   }

   public final int getHeight() {
      RoutePart seg = this.currentRow();
      int pos = this.column;
      return ((short[]) seg.values.values[5])[pos];
   }

   /**
    * Throws when not ready; otherwise computes the point once and reuses it until the position
    * changes.
    */
   public final PathPoint getFeature() {
      if (!this.isReady()) {
         throw new IllegalStateException("Position not ready.");
      } else {
         if (this.cachedFeature == null) {
            this.cachedFeature = PathPoint.pointAlong(this.route, this.row, this.column, this.progress);
         }

         return this.cachedFeature;
      }
   }

   public final String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(this.row);
      sb.append(", ");
      sb.append(this.column);
      sb.append(", ");
      sb.append(this.progress);
      sb.append(", ");
      sb.append(this.getExtent());
      sb.append(", ");
      sb.append(this.getHeight());
      return sb.toString();
   }
}
