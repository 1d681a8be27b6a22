/*
 * A form field drawn either as a framed button or as inline link text. Links can span lines:
 * locate splits the text and creates a continuation Button that shares the first one's items, font
 * and colour. setSelected passes the selection state along that chain. rebuildMenu sizes the field
 * from its text and padding, onEvent places it on the line, and onUpdate opens the popup menu when
 * there are items or else fires the action.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Button extends Field {
   public String text = "";
   public boolean isLink = false;
   private int paddingX = 4;
   private int paddingY = 2;
   private int linkColor;
   private Font font;
   private Button nextPart = null;

   public Button(Listener eventListener, StyleStack atts) {
      super(eventListener, atts);
      this.paddingY = Field.computeOffset(2);
      this.paddingX = Field.computeOffset(4);
      this.selectItemByName("false");
   }

   /**
    * Continuation for a wrapped link: it copies the first part's style, shares its items list,
    * sizes itself from its own text and starts unfocused.
    */
   private Button(Button first, String text, StyleStack atts) {
      super(first, atts);
      this.paddingY = Field.computeOffset(2);
      this.paddingX = Field.computeOffset(4);
      this.selectItemByName("false");
      this.text = text;
      this.isLink = first.isLink;
      this.font = first.font;
      this.linkColor = first.linkColor;
      this.items = first.items;
      this.rebuildMenu(atts);
      this.setFocused(false);
   }

   public final void rebuildMenu(StyleStack atts) {
      super.rebuildMenu(atts);
      int lastStackDepth = 0;
      // The link style is pushed only for links and popped back to the saved depth below, so the
      // caller's StyleStack ends at the depth it had.
      if (this.isLink) {
         // Links use a fixed padding of 2 by 0, which replaces the values computed in the
         // constructor.
         this.paddingX = 2;
         this.paddingY = 0;
         lastStackDepth = atts.getStackDepth();
         atts.restoreLink("link");
      }

      this.linkColor = atts.getTextColor();
      this.font = atts.getFont();
      // The width is derived only when it is unset, so a width already fixed by locate or onEvent
      // is kept; for example, text 30 pixels wide with paddingX 4 gives 38.
      if (this.getWidth() == 0) {
         this.setWidth(atts.stringWidth(this.getDisplayText()) + (this.paddingX << 1));
      }

      // A font height of 12 with paddingY 2 gives a height of 16, and the baseline margin sits
      // paddingY below the baseline.
      this.setHeight(atts.getFontHeight() + (this.paddingY << 1));
      this.setMargin(atts.getBaseline() + this.paddingY);
      if (this.isLink) {
         atts.popStyles(lastStackDepth);
      }

   }

   public final void onUpdate() {
      if (this.hasItems()) {
         this.showPopupMenu();
      } else {
         super.handleAction(null);
         Gui.getCanvas().repaint();
      }

   }

   public final void paint(Graphics g, int x, int y) {
      super.paint(g, x, y);
      if (!this.isLink) {
         UiPainter.drawFrame(g, x + this.offsetX - this.paddingX + 1, y, this.getWidth() - 2, this.getHeight(), this.isSelected());
      }

      String szText = this.getDisplayText();
      Font font = this.font;
      // Links keep their own colour; buttons draw white text when selected and colour 0 otherwise.
      int color = this.isLink ? this.linkColor : (this.isSelected() ? UiPainter.WHITE : 0);
      this.drawText(g, x, y, 0, szText, font, color);
      this.paintFocus(g, x, y, !this.isLink);
   }

   public final Element locate(int x, StyleStack atts, boolean force) {
      if (!this.isLink) {
         return super.locate(x, atts, force);
      } else {
         String[] splitText;
         // When wrapText returns null, no split is made and null is returned. Otherwise this part
         // keeps the first piece and is narrowed to fit it, and the remainder becomes the next
         // part, which is returned for placement.
         if ((splitText = Element.wrapText(this.text, x, this.paddingX, atts, force)) == null) {
            return null;
         } else {
            this.text = splitText[0];
            this.setWidth(atts.stringWidth(this.text) + (this.paddingX << 1));
            this.nextPart = new Button(this, splitText[1], atts);
            return this.nextPart;
         }
      }
   }

   public final void onEvent(int width, int baseline, int lineTop) {
      this.offsetX = this.paddingX;
      this.offsetY = lineTop;
      // Clamps the width to the space the line offers.
      if (width < this.getWidth()) {
         this.setWidth(width);
      }

   }

   public final String getDisplayText() {
      // Button text is padded with a space on each side, and rebuildMenu measures this same
      // string, so the padding counts toward the width.
      return this.isLink ? this.text : new StringBuffer().append(" ").append(this.text).append(" ").toString();
   }

   public final void setSelected(boolean selected) {
      super.setSelected(selected);
      if (this.nextPart != null) {
         this.nextPart.setSelected(selected);
      }

   }

   public final void handleAction(DataObject data) {
      super.handleAction(data);
   }
}
