package unnamed;

/**
 * Symbol layer whose image URLs are resolved through the GetImage service.
 */
public final class RemoteImage extends SymbolLayer {
    
    public RemoteImage(final DataStore dataStore, final String path,
            final String refPath, final ResourceCache resources) {
        // The symbol starts with a holder whose image is null.
        super(dataStore, path, refPath, resources, emptyImage());
    }
    
    public RemoteImage(final String url, final ResourceCache resources) {
        super(url, resources);
    }
    
    /**
     * Creates an image holder that holds no image yet.
     */
    private static CanvasImage emptyImage() {
        final CanvasImage image = new CanvasImage();
        image.image = null;
        return image;
    }
    
    protected String resolveUrl(final String svgUrl) {
        // The SVG URL goes to the GetImage service under the app root, with width and height both
        // passed as 0.
        return UrlBuilder.create(LocagoAppController.getAppRoot() + "/GetImage", PropertyProvider.getInstance())
        .addParam("url", svgUrl)
        .addParam("width", new Integer(0))
        .addParam("height", new Integer(0))
        .toString();
    }
    
    
    
}
