/*
 * Holds one static Listener and, on notifyListener, calls its event with the shared sentinel as
 * source and nulls elsewhere; setting a listener replaces the previous one.
 */
package unnamed;

public final class EventDispatcher {

    public static final Object sentinel = new Object();
    private static Listener listener;

    public static synchronized void setListener(Listener listener) {
        EventDispatcher.listener = listener;
    }

    public static synchronized void notifyListener() {
        if (listener != null) {
            listener.event(sentinel, null, null, null);
        }
    }
}
