package unnamed;

public final class OverlayContainer extends MapComponent2 {
   /** Set by the panning controller while a drag pans the map. */
   public boolean dragging;
   /** Set by MapComponent when a frame finished with no redraw pending. */
   public boolean needsRedraw;

   public OverlayContainer(GeoMap map, Listener eventListener) {
      super(map, eventListener);
   }

   public final void addListener(Listener listener) {
      enqueue(listener);
   }

   public final void notifyRepaint() {
      requestRepaint();
   }

   /** Panning starts: the render thread keeps its buffer until the pan stops. */
   public final void notifyPanStart() {
      pause();
   }

   public final void notifyPanStop() {
      resume();
   }

   /** Input has stopped: render the map as it is now. */
   public final void notifyIdle() {
      refreshView();
   }

   /**
    * Duplicates are ignored. Later overlays sit at the end of the list, and the notify methods ask
    * the end first, so the newest overlay gets first chance at input.
    */
   public final void addListener(ViewHandler child) {
      if (!this.children.contains(child)) {
         this.children.addElement(child);
      }

   }

   /**
    * Walks from newest to oldest and stops at the first overlay whose handler returns true.
    * Overlays behind it then never see the key.
    */
   public final void notifyKeyPressed(int keyCode) {
      for(int i = this.children.size() - 1; i >= 0 && !((ViewHandler)this.children.elementAt(i)).isSupported(keyCode); --i) {
      }

   }

   public final void notifyKeyReleased(int keyCode) {
      for(int i = this.children.size() - 1; i >= 0 && !((ViewHandler)this.children.elementAt(i)).accepts(keyCode); --i) {
      }

   }

   public final void notifyPointerPressed(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((ViewHandler)this.children.elementAt(i)).contains(x, y); --i) {
      }

   }

   public final void notifyPointerReleased(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((ViewHandler)this.children.elementAt(i)).isInside(x, y); --i) {
      }

   }

   public final void notifyPointerDragged(int x, int y) {
      for(int i = this.children.size() - 1; i >= 0 && !((ViewHandler)this.children.elementAt(i)).overlaps(x, y); --i) {
      }

   }
}
