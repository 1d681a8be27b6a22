/*
 * build creates the value and lets the subclass configure it before returning it.
 */
package unnamed;

public abstract class TemplateLoader {

    protected abstract GeoMap createValue();

    protected abstract void configure(GeoMap geoMap);

    public final GeoMap build() {
        GeoMap geoMap = createValue();
        configure(geoMap);
        return geoMap;

    }
}
