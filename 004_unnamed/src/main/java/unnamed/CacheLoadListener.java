/*
 * Turns a raw-bytes load callback into an image callback backed by ImageCache. On success it
 * reuses the CanvasImage cached under the key, or decodes the delivered bytes and caches them. It
 * then forwards the image to the wrapped listener under ImageCache.eventSource with the stored
 * cookie. Any failure, decoding included, goes to the wrapped listener's error method with the
 * stored context.
 */
package unnamed;

import java.io.ByteArrayInputStream;

final class CacheLoadListener implements Listener {

    private Listener target;
    private Object userData;
    private String context;
    private String cacheKey;
    private final ImageCache owner;

    CacheLoadListener(ImageCache owner, Object userData, String cacheKey,
                      Listener listener, String context) {
        this.owner = owner;
        target = listener;
        this.userData = userData;
        this.cacheKey = cacheKey;
        this.context = context;
    }

    @Override
    public final void event(Object source, Object cookie, Object result,
                             Object userData) {
        try {
            CanvasImage ci;
            if ((ci = owner.get(cacheKey)) == null) {
                // The userData parameter, not the field, holds the downloaded bytes; a value that
                // is not a byte[] throws ClassCastException and ends in the catch below.
                ByteArrayInputStream d = new ByteArrayInputStream((byte[]) userData);
                ci = new CanvasImage(d);
                d.close();
                // When no ImageCache instance exists the decoded image is still delivered; it is
                // just not stored.
                if (ImageCache.instanceOrNull() != null) {
                    owner.put(cacheKey, ci);
                }
            }
            target.event(ImageCache.eventSource, this.userData, result, ci);
        } catch (Throwable t) {
            t.printStackTrace();
            String msg = t.getMessage();
            target.error(ImageCache.eventSource, this.userData, context, msg);
        }
    }

    @Override
    public final void error(Object source, Object cookie, Object arg,
                            String msg) {
        target.error(ImageCache.eventSource, userData, context, msg);
    }
}
