package unnamed;

// Holds the source, listener and data of one event.
public final class EventRecord {
   // Serves as pointer to the Object that "did" the event publishing.
   public Object source;
   public String name;
   // The Listener object that registered for the event.
   public Listener listener;
   // Additional information.
   public Object data;
   public int kind;

   // package level constructor
   EventRecord(Object id, Listener ltr, Object dat) {
      listener = ltr;
      source = id;
      data = dat;
   }

   public EventRecord() {
   }

}
