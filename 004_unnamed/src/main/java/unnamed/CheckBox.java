/*
 * A boolean form field whose value is kept as the item name "true" or "false". selectItemByName
 * folds any other name into one of those two, and rebuildMenu sizes the field and re-applies the
 * current value. onUpdate flips the value and fires the action, and paint draws a square box with
 * a two-stroke check mark beside the label.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CheckBox extends Field {
   private final int textColor;
   private final Font font;
   private final int boxSize;
   String text;

   public CheckBox(Listener eventListener, StyleStack atts) {
      super(eventListener, atts);
      // textColor holds the text colour, and paint uses it as the label colour.
      this.textColor = atts.getTextColor();
      this.font = atts.getFont();
      // The box side is 3 less than the baseline, so a baseline of 11 gives an 8-pixel box.
      this.boxSize = atts.getBaseline() - 3;
   }

   protected final void rebuildMenu(StyleStack atts) {
      if (this.getWidth() == 0) {
         // The width is the label width plus 12 plus the box side: a 40-pixel label with baseline
         // 11 gives 40 + 12 + 8 = 60.
         this.setWidth(atts.stringWidth(this.text) + 12 + atts.getBaseline() - 3);
      }

      this.setHeight(atts.getFontHeight() + 4);
      this.setMargin(atts.getBaseline() + 2);
      // Re-selecting normalises a value such as "TRUE" to the exact name "true".
      this.selectItemByName(this.getValue().equalsIgnoreCase("true") ? "true" : "false");
   }

   public final void onUpdate() {
      Gui.getCanvas().hasPointerEvents();
      boolean checked = this.getValue() == "true";
      // Flips the state, then reports it through handleAction.
      this.selectItemByName(checked ? "false" : "true");
      this.handleAction(null);
   }

   public final void paint(Graphics g, int x, int y) {
      g.setColor(UiPainter.GRAY_DARK);
      g.drawRect(x + this.offsetX, y + this.offsetY - this.boxSize, this.boxSize, this.boxSize);
      this.drawText(g, x, y, 4 + this.boxSize, this.text, this.font, this.textColor);
      if (this.getValue() == "true") {
         // check mark: a short stroke down to the middle, then a long stroke up to the right
         int x1 = x + this.offsetX - 1;
         int y1 = y + this.offsetY - 5;
         int midX = x + this.offsetX + this.boxSize / 2 - 1;
         int midY = y + this.offsetY - 1;
         int x2 = x1 + this.boxSize + 2;
         int y2 = y + this.offsetY - this.boxSize - 1;
         g.drawLine(x1, y1, midX, midY);
         g.drawLine(x1, y1, midX, midY - 1);
         g.drawLine(midX, midY, x2, y2);
         g.drawLine(midX - 1, midY - 1, x2, y2);
      }

      // Focus is painted 4 pixels left of the box, which onEvent places 4 pixels into the field.
      this.paintFocus(g, x + this.offsetX - 4, y, false);
   }

   public final void onEvent(int width, int baseline, int lineTop) {
      this.offsetX = 4;
      this.offsetY = lineTop;
      if (width < this.getWidth()) {
         this.setWidth(width);
      }

   }

   public final void selectItemByName(String itemName) {
      // Only "false" and "0" mean unchecked; any other name means checked.
      if (!itemName.equals("false") && !itemName.equals("0")) {
         super.selectItemByName("true");
      } else {
         super.selectItemByName("false");
      }

   }

   public final void setSelected(boolean selected) {
      super.setSelected(selected);
   }
}
