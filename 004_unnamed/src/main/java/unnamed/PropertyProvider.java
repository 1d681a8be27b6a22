/*
 * Lazily creates one shared instance under a lock and resolves a name by URL-encoding it through
 * PathPoint.
 */
package unnamed;

public final class PropertyProvider implements ViewHandler {
    private static PropertyProvider instance;
    public static synchronized PropertyProvider getInstance() {
        if(instance == null) {
            instance = new PropertyProvider();
        }
        
        return instance;
    }
    public final String resolve(String name) {
        return PathPoint.urlEncode(name);
    }
    
}
