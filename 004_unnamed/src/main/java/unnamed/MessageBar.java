/*
 * A message bar drawn across the top of the map canvas, holding word-wrapped text lines and an
 * optional icon. setMessage and setMessageWithTarget store the target and re-wrap the text. paint
 * fills the bar, draws a pointer from its lower edge to the target's pixel position on the map
 * view, and writes the lines. getContentHeight sets both the bar's fill and the pointer's base,
 * and event installs a loaded icon and repaints.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBar extends CanvasElement implements Listener {
   private static final Font defaultFont = Font.getDefaultFont();
   public static int textMargin = 0;
   private final Vector lines = new Vector();
   private Image icon;
   private double targetLat;
   private double targetLon;
   private boolean hasTarget = true;
   private final MapLoader host;
   private int lastY = 0;

   public MessageBar(Canvas canvas, MapLoader host) {
      super(canvas);
      this.host = host;
   }

   /**
    * Greedy word wrap: a word joins the current line while the indent, the line, a space and the
    * word stay under the canvas width less 20. Otherwise the line is flushed and the word starts
    * the next one. The last line is added after the loop, so every call adds at least one line.
    */
   private static void wrapText(String text, int indent, Vector lines) {
      StringBuffer currentLine = new StringBuffer();
      String[] words = LinkedNode.split(text, ' ');

      for(int i = 0; i < words.length; ++i) {
         if ((double)(indent + defaultFont.stringWidth(currentLine.toString()) + defaultFont.stringWidth(new StringBuffer().append(" ").append(words[i]).toString())) < (double)Gui.getCanvas().getWidth() - 20.0) {
            if (i > 0) {
               currentLine.append(" ");
            }

            currentLine.append(words[i]);
         } else {
            lines.addElement(currentLine.toString());
            currentLine.setLength(0);
            currentLine.append(words[i]);
         }
      }

      lines.addElement(currentLine.toString());
   }

   private void layoutLines(String str1, String str2, Image image) {
      // Text starts after the margin and, when there is an icon, after its width plus a 2-pixel
      // gap.
      int xAdvance = 2 + textMargin + (image != null ? image.getWidth() + 2 : 0);
      this.lines.removeAllElements();
      if (str1 != null) {
         wrapText(str1, xAdvance, this.lines);
      }

      if (str2 != null) {
         wrapText(str2, xAdvance, this.lines);
      }

   }

   public final void setMessage(String message1, String message2) {
      // Without a target the coordinates are zeroed, which also stops paint from drawing the
      // pointer triangle.
      this.hasTarget = false;
      this.targetLat = 0.0;
      this.targetLon = 0.0;
      this.icon = null;
      this.layoutLines(message1, message2, this.icon);
   }

   public final void setMessageWithTarget(String message1, String message2, Image icon, double targetLat, double targetLon) {
      this.hasTarget = true;
      this.targetLat = targetLat;
      this.targetLon = targetLon;
      this.icon = icon;
      this.layoutLines(message1, message2, this.icon);
   }

   public final void paint(Graphics g) {
      g.setFont(defaultFont);
      int height = this.getContentHeight();
      g.setColor(8947848);
      g.fillRect(0, 0, Gui.getCanvas().getWidth(), height);
      Gui.drawShadow(g, height + 1, Gui.getCanvas().getWidth(), 2, 1);
      Gui.drawShadow(g, height + 1, Gui.getCanvas().getWidth(), 3, 1);
      Gui.drawShadow(g, height + 1, Gui.getCanvas().getWidth(), 4, 1);
      int bottomY = this.getContentHeight();
      int textX = 2 + textMargin + (this.icon != null ? this.icon.getWidth() + 4 : 0);
      int trisectX = Gui.getCanvas().getWidth() / 3;
      int widenWidth = Gui.getCanvas().getWidth() / 24;
      int[] position = new int[2];
      // The target is projected through the host's map into pixels and shifted by the map view's
      // y, which puts it in canvas coordinates.
      this.host.getMapView().controller.map.toPixel(this.targetLat, this.targetLon, position);
      position[1] += ((CanvasElement)this.host.getMapView()).y;
      // If the pointer tip was inside the bar on the previous paint and this paint's clip starts
      // below the top, a full repaint is requested.
      if (g.getClipY() > 0 && this.lastY < height) {
         this.canvas.repaint();
      }

      this.lastY = position[1];
      g.setColor(8947848);
      // pointer from the bar down to the target position
      if (this.targetLat != 0.0 && this.targetLon != 0.0) {
         // Drawn only when both coordinates are non-zero; the base starts at one third of the
         // width and spans 1/24 of the width.
         g.fillTriangle(trisectX, bottomY, position[0], position[1], trisectX + widenWidth, bottomY);
      }

      if (this.icon != null) {
         g.drawImage(this.icon, 2 + textMargin, 4, 20);
      }

      g.setGrayScale(255);
      // With a target, the lower edge is broken around the pointer base and the pointer's two
      // sides are outlined; otherwise the edge is one full-width line.
      if (this.hasTarget) {
         g.drawLine(0, bottomY, trisectX, bottomY);
         g.drawLine(trisectX, bottomY, position[0], position[1]);
         g.drawLine(trisectX + widenWidth, bottomY, position[0], position[1]);
         g.drawLine(trisectX + widenWidth, bottomY, Gui.getCanvas().getWidth() - 1, bottomY);
      } else {
         g.drawLine(0, bottomY, Gui.getCanvas().getWidth() - 1, bottomY);
      }

      Font font = g.getFont();
      g.setGrayScale(255);

      for(int i = 0; i < this.lines.size(); ++i) {
         // Each line sits one font height below the previous one, starting 4 pixels from the top.
         Gui.drawShadowedString(g, this.lines.elementAt(i).toString(), textX, 4 + font.getHeight() * i, 20);
      }

   }

   public final void event(Object eventId, Object source, Object arg1, Object arg2) {
      if (eventId == DataLoader2.IMAGE_EVENT) {
         // Only an image loaded for this bar becomes the icon, but the canvas is repainted for any
         // image event.
         if (source == this) {
            this.icon = ((CanvasImage)arg2).image;
         }

         this.canvas.repaint();
      }

   }

   public final void error(Object source, Object arg1, Object arg2, String message) {
      Gui.getInstance().showMessage(2, 4, null, 1);
   }

   public final boolean hasTarget() {
      return this.hasTarget;
   }

   public final int getContentHeight() {
      // The bar is at least two line heights plus 8. A 14-pixel font with 3 lines gives 42, or the
      // icon's height if that is taller, and then 50 in all.
      return Math.max(defaultFont.getHeight() * Math.max(this.lines.size(), 2), this.icon != null ? this.icon.getHeight() : 0) + 8;
   }

   public final int getAngle() {
      return Gui.getCanvas().getWidth();
   }
}
