/*
 * Immutable four-part key whose toString joins layer, zoom, row and column with colons, using an
 * empty column for a null subRow and an empty string for a null layer.
 */
package unnamed;

public final class CacheKey {
    public final String layer;
    public final String zoom;
    public final String row;
    public final String column;

    public CacheKey(final String layer, final String zoom, final String row, final String subRow) {
    this.layer = layer;
    this.zoom = zoom;
    this.row = row;
    this.column = (subRow != null) ? subRow : "";
    }

    public final String toString() {
        return (layer != null) ? (new StringBuffer(layer).append(':').append(zoom).append(':').append(row).append(':').append(column).toString()) : "";
    }
}
