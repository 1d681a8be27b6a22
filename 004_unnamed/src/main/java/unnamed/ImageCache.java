/*
 * Keeps one shared cache of CanvasImages in two parallel arrays, where slot i of ids and slot i of
 * images form one entry. Filled slots stay packed at the front in insertion order. requestImage
 * answers from get or hands the load to DataLoader2 with a CacheLoadListener. putImage, getImage
 * and instanceOrNull give package code access to the cache, and every method that reads or changes
 * the arrays is synchronized on the instance.
 */
package unnamed;

/**
<p>ImageCache is a small array-based cache of loaded images, keyed by id.</p>

<p>A requested image that is already cached is handed to the listener right away.
Otherwise the image is loaded asynchronously and put into the cache once loaded,
if it does not exceed the pixel limit the cache has been created with.
When the cache is full, the oldest entry is dropped.</p>
*/
public final class ImageCache
{
  //--------------------------------------------------------------------------
  // static
  //--------------------------------------------------------------------------

  /**
   * Event source passed to listeners when an image is delivered.
   */
  public static final Object eventSource = DataLoader2.IMAGE_EVENT;
  private static ImageCache instance = null;
  /**
   * This is the slot count of the shared instance, and it is read only when getInstance first
   * builds it.
   */
  private static int defaultSize = 10;

  //--------------------------------------------------------------------------
  // static - allow raise of area limit
  //--------------------------------------------------------------------------

  /**
   * Maximum number of pixels (width * height) of an image that gets cached.
   */
  private static int areaLimit = 2500;

  /**
   * Raises the pixel limit of cached images to 5000.
   * Only affects a cache instance that is created afterwards.
   */
  public static void raiseAreaLimit()
  {
    areaLimit = 5000;
  }

  //--------------------------------------------------------------------------
  // instance fields
  //--------------------------------------------------------------------------

  private final CanvasImage[] images;
  private final String[] ids;
  private final int maxPixels;

  //--------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------

  /**
   * Creates a new ImageCache.
   * @param size - {@code int} number of cached images
   * @param maxPixels - {@code int} width*height
   */
  private ImageCache(final int size, final int maxPixels)
  {
    images = new CanvasImage[size];
    ids = new String[size];
    this.maxPixels = maxPixels;
  }

  /**
   * Will return the instance of ImageCache or
   * new instance of ImageCache if no instance exists.
   * @return the shared ImageCache
   */
  public static synchronized ImageCache getInstance()
  {
    // The instance is built lazily with the size and limit current at the first call. The method
    // is synchronized so that concurrent first calls cannot create two caches.
    if (instance == null)
    {
      instance = new ImageCache(defaultSize, areaLimit);
    }
    return instance;
  }

  //--------------------------------------------------------------------------
  // interface
  //--------------------------------------------------------------------------

  /**
   * Requests an image: if it is cached, the listener gets it at once. Otherwise the
   * image manager loads it with a {@link CacheLoadListener}, which puts the loaded image
   * into the cache and passes it on to the given listener.
   * @param path - {@code String}
   * @param key - {@code String}
   * @param cacheMode - cache mode passed to the image manager
   * @param listener - the {@link Listener} to notify
   * @param userData
   */
  public final void requestImage(final String path, final String key, final byte cacheMode, final Listener listener, final Object userData)
  {
    CanvasImage image;
    // On a cache hit, the listener is called synchronously on the caller's thread, with the cached
    // image as the result.
    if ((image = get(key)) != null)
    {
      listener.event(eventSource, userData, path, image);
    }
    else
    {
      // put the image into the cache when loaded
      final CacheLoadListener cacheLoadListener = new CacheLoadListener(this, userData, key, listener, path);
      DataLoader2.getInstance().loadWithCacheMode(path, null, false, key,
              cacheMode, cacheLoadListener, cacheLoadListener);
    }
  }

  //--------------------------------------------------------------------------
  // private instance methods
  //--------------------------------------------------------------------------

  /**
  * Find the index of an id in the cache id list.
  * @param key - String
  * @return short - -1, if image isn't in the List yet
  *               - the index of the key, otherwise
  */
  private short indexOf(final String key)
  {
    // A null key is never found, and empty slots never match because equals on null returns false.
    if (key != null)
    {
      for (short i = 0; i < ids.length; i++)
      {
        if (key.equals(ids[i]))
        {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Get a CanvasImage by id from ImageCache. If the image is not cached, null will be returned.
   * @param key - {@code String}
   * @return CanvasImage
   */
  synchronized CanvasImage get(final String key)
  {
    try
    {
      final short imageIndex = indexOf(key);
      return (imageIndex >= 0) ? images[imageIndex] : null;
    }
    catch (final ArrayIndexOutOfBoundsException e)
    {
      // A mismatch between the arrays is logged and then treated as a cache miss.
      Logger.logWarning("Image/image id cache out of synch");
      return null;
    }
  }

  /**
   * Inserts an image as a new member in the image cache
   * @param key - String
   * @param canvasImage - a CanvasImage to be cached
   */
  synchronized void put(final String key, final CanvasImage canvasImage)
  {

    // An image that is too large is skipped without notice, so later calls to get for its key
    // miss.
    if (canvasImage.image.getWidth() * canvasImage.image.getHeight() > maxPixels) return;

    // Any old entry for the key is removed first, so a key appears at most once and putting it
    // again moves it to the newest position.
    final short imageIndex = indexOf(key);
    if (imageIndex >= 0)
    {
      removeAt(imageIndex);
    }
    short idIndex = -1;
    // Because removeAt keeps entries packed, the first empty slot sits directly after the newest
    // entry.
    for (short i = 0; i < ids.length; i++)
    {
      if (ids[i] == null)
      {
        idIndex = i;
        break;
      }
    }
    // When the cache is full, slot 0 (the oldest entry) is dropped. With ten slots, entries 1–9
    // shift to 0–8 and the new image lands in slot 9.
    if (idIndex == -1)
    {
      removeAt((short) 0);
      idIndex = (short) (images.length - 1);
    }
    images[idIndex] = canvasImage;
    ids[idIndex] = key;
  }

  /**
  * Removes the image with the given key.
  * @param key - String, image key
  */
  public final synchronized void remove(final String key)
  {
    final short imageIndex = indexOf(key);

    // An unknown or null key leaves the cache unchanged.
    if (imageIndex < 0) return;

    removeAt(imageIndex);
  }

  /**
   * Removes the element at Index 'index'
   * @param index short - element index
   */
  private synchronized void removeAt(final short index)
  {
    // Shifts later entries down one slot in both arrays together and clears the last slot, which
    // keeps the filled slots contiguous.
    for (short i = index; i < images.length - 1; i++)
    {
      images[i] = images[i + 1];
      ids[i] = ids[i + 1];
    }
    ids[images.length - 1] = null;
    images[images.length - 1] = null;
  }

  /**
   * Returns the cached image of the given cache.
   */
  static CanvasImage getImage(final ImageCache cache, final String key)
  {
    return cache.get(key);
  }

  /**
   * Returns the instance of the ImageCache.
   */
  static ImageCache instanceOrNull()
  {
    // Returns null until getInstance has run, and unlike getInstance it never creates the cache.
    return instance;
  }

  /**
   * Puts an image into the given cache.
   */
  static void putImage(final ImageCache cache, final String key, final CanvasImage canvasImage)
  {
    cache.put(key, canvasImage);
  }
}
