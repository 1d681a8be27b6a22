package unnamed;

public final class OverlayContainer extends MapLayer {
   public OverlayContainer(MapViewport map, Listener eventListener) {
      super(map, eventListener);
   }

   /**
    * Duplicates are ignored. Later overlays sit at the end of the list, and the notify methods ask
    * the end first, so the newest overlay gets first chance at input.
    */
   public final void addListener(Overlay child) {
      if (!this.children.contains(child)) {
         this.children.addElement(child);
      }

   }

   /**
    * Walks from newest to oldest and stops at the first overlay whose handler returns true.
    * Overlays behind it then never see the key.
    */
   public final void notifyKeyPressed(int keyCode) {
      for(int i = this.children.size() - 1; i >= 0 && !((Overlay)this.children.elementAt(i)).keyPressed(keyCode); --i) {
      }

   }

   public final void notifyKeyReleased(int keyCode) {
      for(int i = this.children.size() - 1; i >= 0 && !((Overlay)this.children.elementAt(i)).keyReleased(keyCode); --i) {
      }

   }

   public final void notifyPointerPressed(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((Overlay)this.children.elementAt(i)).pointerPressed(x, y); --i) {
      }

   }

   public final void notifyPointerReleased(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((Overlay)this.children.elementAt(i)).pointerReleased(x, y); --i) {
      }

   }

   public final void notifyPointerDragged(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((Overlay)this.children.elementAt(i)).pointerDragged(x, y); --i) {
      }

   }
}
