/*
 * Iterates over item indexes of each tile's table that the delegate yields exactly once. initTiles
 * walks the whole delegate once and counts, per tile, how often each index appears. moveTo then
 * steps through the owner's tiles and hands out the indexes whose count lies in
 * minValue..maxValue. closeDelegate recounts, while reset only rewinds.
 */
package unnamed;

public final class TileIterator extends DelegatingNode {
    /**
     * Both bounds are 1, so only indexes counted exactly once are returned.
     */
    private final short minValue = (short)1;
    private final short maxValue = (short)1;
    private int tileIndex = 0;
    private byte[][] counts;
    private ClassTable currentData;
    private QuadNode currentTileRef;
    private ClassTable currentTile;
    private ObjectList tileList;
    private short zoom;
    private int byteIndex;

    public TileIterator(Cursor2 cursor) throws DataException {
        super(cursor);
    this.byteIndex = 0;
    this.currentTile = null;
    this.zoom = 0;
    this.initTiles();
    }

    public final void closeDelegate() throws DataException {
    super.closeDelegate();
    this.initTiles();
    }

    private void initTiles() throws DataException {
    RouteCursor nearestPOICursor = (RouteCursor)this.unwrap();
    this.tileList = nearestPOICursor == null ? null : nearestPOICursor.owner;
    if (this.tileList == null) {
        return;
    }
    this.tileIndex = 0;
    this.byteIndex = 0;
    this.zoom = super.delegate.getEntry().typeCode;
    // One byte counter per index of the tile's table for this typeCode; tiles without such a table
    // get null.
    this.counts = new byte[this.tileList.size][];
    for (int i = 0; i < this.tileList.size; ++i) {
        ClassTable classTable = ((QuadNode)this.tileList.items[i]).findRecordByType(this.zoom);
        if (classTable != null) {
        this.counts[i] = new byte[classTable.counts[0]];
            continue;
        }
        this.counts[i] = null;
    }
    AbstractRenderer aRenderer = super.delegate.getCurrent();
    int i = 0;
    while (super.delegate.moveTo(aRenderer)) {
        QuadNode tile = (QuadNode)aRenderer.strings;
        // The tile of the previous item is tried first; only on a miss is the whole list searched.
        if (this.tileList.items[i] != tile) {
            i = -1;
            for (int j = 0; j < this.tileList.size; ++j) {
            if (this.tileList.items[j] != tile) continue;
                i = j;
                break;
            }
            if (i == -1) {
                throw new Error("Tile not found");
            }
        }
        // The low 22 bits of the item's long hold a 1-based index. Example: values 1, 3 and 3 in a
        // tile with four indexes give counts 1, 0, 2, 0, so only index 0 is returned later.
        ++this.counts[i][((int)aRenderer.getLong() & 0x3fffff) - 1];
    }
    this.advanceTile();
    }

    private void advanceTile() {
    if (this.tileList == null) {
        return;
    }
    // Skips tiles that have no table for zoom. When none is left, tileIndex ends at the list size
    // and moveTo returns false.
    for (;this.tileIndex < this.tileList.size; ++this.tileIndex) {
        this.currentTile = ((QuadNode)this.tileList.items[this.tileIndex]).findRecordByType(this.zoom);
        if (this.currentTile != null) break;
    }
    if (this.tileIndex < this.tileList.size) {
        this.currentTileRef = (QuadNode)this.tileList.items[this.tileIndex];
        this.currentData = this.currentTile;
    }
    }

    public final boolean moveTo(AbstractRenderer aRenderer) {
    while (this.tileList != null && this.tileIndex < this.tileList.size) {
        // Past the current tile's last index, so move on to the next tile.
        if (this.byteIndex >= this.currentTile.counts[0]) {
            this.byteIndex = 0;
            ++this.tileIndex;
            this.advanceTile();
            continue;
        }
        if (this.counts[this.tileIndex][this.byteIndex] < this.minValue || this.counts[this.tileIndex][this.byteIndex] > this.maxValue) {
            ++this.byteIndex;
            continue;
        }
        aRenderer.assign(this.currentData, this.currentTileRef, (short)0, this.byteIndex, (short)0, null);
        // Advanced after the assign, so the next call resumes at the following index.
        ++this.byteIndex;
        return true;
    }
    return false;
    }

    /**
     * Rewinds without recounting, so the counts from the last initTiles still apply.
     */
    public final void reset() {
    this.tileIndex = 0;
    this.byteIndex = 0;
    this.advanceTile();
    }
}
