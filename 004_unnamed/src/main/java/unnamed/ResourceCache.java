/*
 * Caches data stores by path and datasets by store plus type, opening each only on a miss and
 * keeping it for later lookups.
 */
package unnamed;

public final class ResourceCache {
    public final ObjectList types = new ObjectList();
    public final ObjectList items = new ObjectList();
    public final ObjectList keys = new ObjectList();
    LabelPlacer observer = null;

    public final TileDataset getOrLoad(DataStore store, String location, String type) {
        for (int i = this.items.size - 1; i >= 0; --i) {
            TileDataset res = (TileDataset)this.items.items[i];
            String localType = (String)this.keys.items[i];
            // items and keys are parallel lists, where keys[i] holds the type for the dataset at
            // items[i], so the two adds below must stay paired. The search runs from the end, so
            // the newest match wins.
            if (res.projection == store && type.equals(localType)) {
                return (TileDataset)this.items.items[i];
            }
        }
        TileDataset r = store.openDataset(location);
        this.items.add(r);
        this.keys.add(type);
        return r;
    }

    public final DataStore getType(String geTypeUrl, String geDatabaseUrl) throws DataException {
        for (int i = 0; i < this.types.size; ++i) {
            if (((DataStore)this.types.items[i]).getPath().equals(geTypeUrl)) {
                return (DataStore)this.types.items[i];
            }
        }
        DataStore imp = DataStore.open(geTypeUrl, geDatabaseUrl);
        this.types.add(imp);
        return imp;
    }
}
