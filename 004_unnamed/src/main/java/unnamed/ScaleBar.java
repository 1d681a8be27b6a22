/*
 * Draws a map scale bar in the bottom-right corner of the map. The constructor registers it with
 * the overlay container. render measures the ground length of the map's vertical centre line and
 * picks a round length that fits in three quarters of the width. It then draws the bar, its end
 * ticks and a metre or kilometre label.
 */
package unnamed;

public final class ScaleBar implements ViewHandler {
   private final OverlayContainer owner;
   private final int borderColor;
   private final int lineColor;
   private final int textColor;
   private final int lineWidth;
   private final FontStyle labelFont;
   private final int paddingX;
   private final int paddingY;

   public ScaleBar(OverlayContainer mapScreen) {
      this.owner = mapScreen;
      this.borderColor = -12303292;
      this.lineColor = -3355444;
      this.textColor = -16777216;
      this.lineWidth = 2;
      this.labelFont = new FontStyle();
      this.paddingX = 2;
      this.paddingY = 2;
      this.owner.addListener(this);
   }

   /**
    * A tick is 6 pixels high and 2 wide: a line-coloured column with a border-coloured column to
    * its right.
    */
   private void drawTick(Painter painter, int x, int y) {
      painter.setColor(this.lineColor);
      painter.fillRect(x, y, 1, 6);
      painter.setColor(this.borderColor);
      painter.fillRect(x + 1, y, 1, 6);
   }

   public final void render(Painter painter) {
      int width = this.owner.map.tileWidth;
      int height = this.owner.map.tileHeight;
      GeoMap map = this.owner.map;
      double[] top = new double[2];
      double[] bottom = new double[2];
      map.toGeo(map.tileWidth / 2, 0, top);
      map.toGeo(map.tileWidth / 2, map.tileHeight, bottom);
      double diffX;
      double diffY;
      if (map.maxCoord == 111111111) {
         // the x difference is scaled by the cosine of the mean y coordinate
         diffX = (bottom[0] - top[0]) * Math.cos(Math.toRadians((top[1] + bottom[1]) / 2.0));
         diffY = top[1] - bottom[1];
      } else {
         diffX = bottom[0] - top[0];
         diffY = top[1] - bottom[1];
      }

      // Ground length of that centre line, using the map's size and scale.
      int screenMeters = (int)(Math.sqrt(diffX * diffX + diffY * diffY) * map.size / map.scale / 1000.0);
      int screenPixels = map.tileHeight;
      int maxScaleBarWidth = width * 3 / 4;
      // The ground length covered by three quarters of the width, at the vertical metres per
      // pixel; long arithmetic keeps the product from overflowing. For example, 2000 m over 400
      // pixels with width 240 gives 2000 * 180 / 400 = 900.
      int maxBarMeters = screenPixels == 0 ? maxScaleBarWidth : (int)((long)screenMeters * (long)maxScaleBarWidth / (long)screenPixels);
      // Returning on zero also keeps the division further down from failing.
      if (maxBarMeters == 0) {
         return;
      }

      int barWidthMeters;
      // Below 10 m the bar is fixed at 10 m.
      if (maxBarMeters < 10) {
         barWidthMeters = 10;
      } else {
         // round down to 1, 2 or 5 times a power of ten
         int i;
         // i drops by tens to the largest power of ten not above maxBarMeters: 900 stops at 100,
         // and then 900 >= 500 picks 500.
         for(i = 100000000; maxBarMeters < i; i /= 10) {
         }

         if (maxBarMeters >= i * 5) {
            barWidthMeters = i * 5;
         } else if (maxBarMeters >= i << 1) {
            barWidthMeters = i << 1;
         } else {
            barWidthMeters = i;
         }
      }

      // Pixels for the chosen length: 500 * 180 / 900 = 100.
      int barWidthPix = (int)((long)barWidthMeters * (long)maxScaleBarWidth / (long)maxBarMeters);
      int barStartX = width - barWidthPix - this.paddingY;
      int barStartY = height - 6 - this.paddingX;
      this.drawTickRow(painter, barStartX, barStartY, barWidthPix);
      // Lengths of 1000 m or more are shown in whole kilometres, so 2000 becomes "2 km".
      String szBarLen = barWidthMeters < 1000 ? new StringBuffer().append(Integer.toString(barWidthMeters)).append(" m").toString() : new StringBuffer().append(Integer.toString(barWidthMeters / 1000)).append(" km").toString();
      int textY = barStartY + 3;
      painter.setFont(this.labelFont);
      painter.setColor(this.textColor);
      painter.drawString(szBarLen, barStartX + barWidthPix / 2, textY, 33);
   }

   private void drawTickRow(Painter painter, int barStartX, int barStartY, int barWidthPix) {
      painter.setColor(this.lineColor);
      // The bar is two 1-pixel rows, line colour over border colour, starting lineWidth / 2 above
      // the middle of the 6-pixel tick height.
      painter.fillRect(barStartX, barStartY + 3 - this.lineWidth / 2, barWidthPix, 1);
      painter.setColor(this.borderColor);
      painter.fillRect(barStartX, barStartY + 3 - this.lineWidth / 2 + 1, barWidthPix, 1);
      this.drawTick(painter, barStartX, barStartY);
      this.drawTick(painter, barStartX + barWidthPix - this.lineWidth, barStartY);
   }
}
