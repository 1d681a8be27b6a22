/*
 * Reads one node of a tree of tables from a ViewHandler and keeps its records and child slots.
 * load reads a header, then a root table whose rows give each record's class code and byte size,
 * then each record. An optional trailing table sizes the children array. When the dataset has no
 * classes yet, the record with class code -24 is read as a class dictionary: it builds
 * TypeDescriptors and sets their depths, and the records after it are linked to their classes.
 * Children are made on demand by getOrLoadChild and createChild and placed with attachChild. The
 * empty hooks beforeRecord, afterRecord and onLoaded run around each record and after loading
 * ends.
 */
package unnamed;

public class Cluster {
    /**
     * Child table read at the end of load; row slot+1 holds a child's level in column 0 and its
     * type value in column 1, which getFieldOffset and getFieldType read.
     */
    private final ClassTable values = new ClassTable();
    /**
     * One slot per row of the child table; a slot stays null until attachChild fills it.
     */
    public Cluster[] children;
    final Cluster parent;
    final short typeCode;
    final TileDataset schema;
    protected int offset;
    protected int level;
    protected int stride;
    /**
     * One table per root entry, in the same order as the root rows, so record i is described by
     * root row i+1.
     */
    protected ClassTable[] records;
    protected ListCursor cache;
    protected ObjectList stringTable;

    Cluster(TileDataset schem, Cluster par, short code) {
        schema = schem;
        offset = 0;
        level = 1;
        stride = 1;
        parent = par;
        typeCode = code;
        cache = null;
        children = new Cluster[0];
        records = new ClassTable[0];
    }

    /**
     * Sets the descriptor of records start up to count-1 from the class code in column 0 of root
     * row idx+1, then resets each record so it takes on the new descriptor's layout.
     */
    private void linkRecords(ClassTable table, int start, long count, TileDataset schem) {
        for (int idx = start; idx < count; idx++) {
            TypeDescriptor td = schem.getClassAt(table.getShort(idx + 1, (short) 0));
            records[idx].descriptor = td;
            records[idx].reset();
        }
    }

    /**
     * Grows records by one through a fresh array copy, so each call is linear in the record count,
     * and returns the new empty table.
     */
    final ClassTable addRecord(TypeDescriptor td) {
        ClassTable[] tmp = new ClassTable[records.length + 1];
        for (int i = 0; i < tmp.length - 1; i++) {
            tmp[i] = records[i];
        }
        tmp[tmp.length - 1] = new ClassTable();
        tmp[tmp.length - 1].descriptor = td;
        tmp[tmp.length - 1].reset();
        records = tmp;
        return records[records.length - 1];
    }

    /**
     * Reads in a fixed order: header, root table, each record, then the optional child table. Each
     * execute call appears to load the next span of the given size into bs, so the sizes read from
     * the root table must match the stream.
     */
    final void load(TileDataset sourceTable, ViewHandler sourceView) throws DataException {
        BitStream bs = new BitStream();
        // Six header bytes hold three 16-bit fields; only the middle one, the root table length,
        // is used.
        sourceView.execute(bs, 6);
        bs.readUnsignedBits(16);
        int rootLen = bs.readUnsignedBits(16);
        bs.readUnsignedBits(16);
        sourceView.execute(bs, rootLen);
        ClassTable rootVal = new ClassTable();
        rootVal.descriptor = TypeRegistry.getUnknownType();
        rootVal.reset();
        rootVal.readValues(bs);
        // Root rows are 1-based: row n describes record n-1, column 0 gives its class code and
        // column 1 its byte size.
        int entryCount = rootVal.counts[0];
        short refCode = TypeRegistry.getUnknownRefType().typeCode;
        // a trailing entry of the reference type describes the child table, not a record
        boolean hasRef = entryCount > 0 && rootVal.getShort(entryCount, (short) 0) == refCode;
        // For example, 5 root entries with the last one of the reference type give 4 records and
        // one child table.
        int childCount = hasRef ? entryCount - 1 : entryCount;
        records = new ClassTable[childCount];
        for (int i0 = 0; i0 < childCount; i0++) {
            records[i0] = new ClassTable();
        }
        // When the dataset already has classes, all records are linked up front and the lookup per
        // record below is skipped.
        boolean classKnown = sourceTable.classes.size > 0;
        if (classKnown) {
            linkRecords(rootVal, 0, childCount, sourceTable);
        }
        for (int ri = 0; ri < childCount; ri++) {
            short cls = 0;
            if (!classKnown) {
                // With no classes yet, each record's class is looked up by its code, and a code
                // the dataset doesn't hold stops the load with a DataException.
                cls = rootVal.cursor(ri + 1, 0, this).getShort();
                TypeDescriptor td;
                if ((td = sourceTable.getClassAt(cls)) == null) {
                    throw new DataException("Missing class info. Database does not match schema");
                }
                records[ri].descriptor = td;
                records[ri].reset();
            }
            // The size must be read before execute, which pulls exactly that many bytes for this
            // record.
            int recSize = rootVal.getInt(ri + 1, (short) 1);
            sourceView.execute(bs, recSize);
            beforeRecord(ri);
            records[ri].readValues(bs);
            // Only reached while classes are still unknown, so the dictionary record is applied at
            // most once per load.
            if (!classKnown && cls == -24) {
                TileDataset table0 = schema;
                ClassTable cv = records[ri];
                TileDataset table = table0;
                for (int ci = 0; ci < cv.counts[0]; ci++) {
                    String className = cv.cursor(ci + 1, 0, table.root).getString();
                    boolean shared = false;
                    TypeDescriptor sharedClass = null;
                    // For the first 48 rows (indices 0 to 47), and only when the dataset root is a
                    // Subdivision, a class already in the static registry is reused by name. A row
                    // found there is not rebuilt, because fresh stays false.
                    if (ci <= 47 && (table.root instanceof Subdivision)) {
                        if ((sharedClass = (TypeDescriptor) TileDataset.registry.get(className)) != null) {
                            table.classes.add(sharedClass);
                        }
                        shared = true;
                    }
                    boolean fresh = false;
                    if (sharedClass == null) {
                        // A new class takes its row index as its type code, so dictionary row
                        // order sets the codes that later lookups use.
                        sharedClass = new TypeDescriptor(className, (short) ci);
                        table.classes.add(sharedClass);
                        fresh = true;
                    }
                    if (fresh) {
                        short parentCode;
                        // A non-zero parent code copies all the parent's components first, so
                        // inherited fields come before the class's own attributes.
                        if ((parentCode = cv.cursor(ci + 1, 2, table.root).getShort()) != 0) {
                            TypeDescriptor base = table.getClassAt(parentCode);
                            for (short k = 0; k < base.getComponentCount(); k = (short) (k + 1)) {
                                sharedClass.addComponent(base.components[k]);
                            }
                            sharedClass.parentType = base;
                        }
                        // Column 3 lists attributes; each entry has a name at offset 0, a type
                        // code at offset 2 and scope flags at offset 3.
                        Cursor attrs = cv.cursor(ci + 1, 3, table.root);
                        int nAttr = attrs.getSize();
                        for (int ai = 0; ai < nAttr; ai++) {
                            Cursor entry = attrs.advance(ai);
                            byte scopeFlags = entry.withOffset(3).getByte();
                            String fieldName = entry.withOffset(0).getString();
                            short fieldCode = entry.withOffset(2).getShort();
                            if (table.minLevel == 5) {
                                fieldCode = (short) (fieldCode ^ 0x153);
                            }
                            TypeDescriptor fieldType = table.getClassAt(fieldCode);
                            // With scope flag 1, a field of type -15 becomes named components of
                            // type -25. Any other type is wrapped in an AttributeDescriptor of
                            // kind 11 that refers to the field type. All other flags add named
                            // components of the field type directly.
                            if (scopeFlags == 1) {
                                if (fieldType.typeCode == -15) {
                                    sharedClass.addNamedComponents(fieldName, TypeRegistry.getTypeByCode(-25));
                                } else {
                                    sharedClass.addComponent(new AttributeDescriptor(fieldName, (short) 11, TypeRegistry.getType(11), 1, fieldType));
                                }
                            } else {
                                sharedClass.addNamedComponents(fieldName, fieldType);
                            }
                        }
                        // Column 8 holds the class's string pool, appended in order.
                        Cursor strList = cv.cursor(ci + 1, 8, table.root);
                        int nStr = strList.getSize();
                        for (int si = 0; si < nStr; si++) {
                            String strVal = strList.advance(si).getString();
                            sharedClass.stringPool.add(strVal);
                        }
                        // Only new classes among the first 48 rows of a Subdivision dataset are
                        // put in the registry, so later datasets reuse them.
                        if (shared) {
                            TileDataset.registry.put(className, sharedClass);
                        }
                    }
                }
                // Drops the dictionary's parsed data after all its classes have been built.
                cv.values = null;
                TileDataset dataset = table;
                // Depths are set only for Subdivision and QuadNode roots. Classes at codes 1, 3
                // and 6 must exist here, or the depth assignments fail with a null dereference.
                if (dataset.root instanceof Subdivision) {
                    TypeDescriptor level = dataset.getClassAt((short) 1);
                    level.depth = 1;
                    level = dataset.getClassAt((short) 3);
                    level.depth = 2;
                    level = dataset.getClassAt((short) 6);
                    level.depth = 3;
                    // From code 7 on, the first match among component types 7, 8 and 10 sets depth
                    // 4, 5 or 6. A class with none of them keeps its depth.
                    for (int i2 = 7; i2 < dataset.classes.size; i2++) {
                        if (((TypeDescriptor) dataset.classes.items[i2]).hasType((short) 7)) {
                            ((TypeDescriptor) dataset.classes.items[i2]).depth = 4;
                        } else if (((TypeDescriptor) dataset.classes.items[i2]).hasType((short) 8)) {
                            ((TypeDescriptor) dataset.classes.items[i2]).depth = 5;
                        } else if (((TypeDescriptor) dataset.classes.items[i2]).hasType((short) 10)) {
                            ((TypeDescriptor) dataset.classes.items[i2]).depth = 6;
                        }
                    }
                } else if (dataset.root instanceof QuadNode) {
                    // padding comes from resolveClassId. depth takes the DatasetInfo class code,
                    // or padding when that class is missing. stride changes only if SubtileInfo
                    // exists.
                    dataset.padding = dataset.resolveClassId("DatasetInfoItem");
                    dataset.findClass("CoordinateSystem");
                    dataset.findClass("MetaData");
                    TypeDescriptor dt = dataset.findClass("DatasetInfo");
                    dataset.depth = dt == null ? dataset.padding : dt.typeCode;
                    if ((dt = dataset.findClass("SubtileInfo")) != null) {
                        dataset.stride = dt.typeCode;
                    }
                    // These codes stay 32767 when a class is missing. That is also the value that
                    // ends the component walk below.
                    short coord2 = 32767;
                    short coord2path = 32767;
                    short coord2ring = 32767;
                    int toto = dataset.classes.size;
                    for (int i2 = 0; i2 < toto; i2++) {
                        TypeDescriptor entry = (TypeDescriptor) dataset.classes.items[i2];
                        if (entry.name.equals("Coord2")) {
                            coord2 = entry.typeCode;
                        } else if (entry.name.equals("Coord2Path")) {
                            coord2path = entry.typeCode;
                        } else if (entry.name.equals("Coord2Ring")) {
                            coord2ring = entry.typeCode;
                        }
                    }
                    for (int i2 = 0; i2 < dataset.classes.size; i2++) {
                        TypeDescriptor entry = (TypeDescriptor) dataset.classes.items[i2];
                        // Walks components through getNextIndex until 32767. The first one whose
                        // type is Coord2, Coord2Path or Coord2Ring sets depth 7, 8 or 9 and
                        // records its index in endIndex.
                        for (short sub = 0; sub != 32767; sub = entry.getNextIndex(sub)) {
                            short tcode = entry.getComponentType(sub).typeCode;
                            if (tcode == coord2) {
                                entry.depth = 7;
                                entry.endIndex = sub;
                                break;
                            }
                            if (tcode == coord2path) {
                                entry.depth = 8;
                                entry.endIndex = sub;
                                break;
                            }
                            if (tcode == coord2ring) {
                                entry.depth = 9;
                                entry.endIndex = sub;
                                break;
                            }
                        }
                    }
                }
                // The records before the dictionary were matched one by one above; the records
                // after it are linked here in one pass, and classKnown stops the lookups.
                linkRecords(rootVal, ri + 1, childCount, sourceTable);
                classKnown = true;
            }
            afterRecord(ri);
        } // ri loop
        // The child table's size is in the last root row, which is row entryCount.
        if (hasRef) {
            int refSize = rootVal.getInt(entryCount - 1 + 1, (short) 1);
            sourceView.execute(bs, refSize);
            values.descriptor = TypeRegistry.getUnknownRefType();
            values.reset();
            values.readValues(bs);
            // Slots start empty; each one has a row in values giving its level and type value.
            this.children = new Cluster[values.counts[0]];
        }
        onLoaded();
    }

    void beforeRecord(int index) {
    }

    void afterRecord(int index) throws DataException {
    }

    void onLoaded() {
    }

    /**
     * Returns the child already in the slot. Otherwise it creates one, loads it when src is
     * non-null, and returns it without putting it in children; attachChild fills slots.
     */
    final Cluster getOrLoadChild(short type, ViewHandler src) throws DataException {
        if (children[type] != null) {
            return children[type];
        }
        Cluster record = createChild(type);
        if (src != null) {
            record.load(schema, src);
        }
        return record;
    }

    /**
     * Column 0 of row slot+1 in the child table; createChild uses it as the child's level.
     */
    final int getFieldOffset(int slot) {
        return values.getInt(slot + 1, (short) 0);
    }

    final int getFieldType(int slot) {
        return values.getInt(slot + 1, (short) 1);
    }

    /**
     * Linear search over the slots for a row with both the given level and type value. It throws
     * IllegalArgumentException when no slot matches.
     */
    final short findChildIndex(int relOffset, int childOffset) {
        for (short i = 0; i < (short) children.length; i++) {
            if (getFieldType(i) == childOffset && getFieldOffset(i) == relOffset) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * A root reports 0 when its offset is 0 and -1 otherwise. A non-root reports its parent's type
     * value for its own slot.
     */
    final int getIndexInParent() {
        if (parent == null) {
            return offset == 0 ? 0 : -1;
        }
        return parent.getFieldType(typeCode);
    }

    final int getLevel() {
        return level;
    }

    /**
     * Adds, for every record and column, the byte size of the column's component alignment class
     * times that column's count.
     */
    final int totalSize() {
        int total = 0;
        for (int i = 0; i < records.length; i++) {
            ClassTable table = records[i];
            int size = 0;
            for (short col = 0; col < table.getColumnCount(); col++) {
                size += TypeRegistry.getSize(TypeRegistry.getAlignment(table.descriptor.components[col].id)) * table.counts[col];
            }
            total += size;
        }
        return total;
    }

    final ClassTable findRecordByType(short recordType) {
        for (int i = 0; i < records.length; i++) {
            TypeDescriptor td = records[i].descriptor;
            if (td != null && td.typeCode == recordType) {
                return records[i];
            }
        }
        return null;
    }

    /**
     * Returns {start, length}. For example, stride 1, offset 0, 3 children and type 2 give start 3
     * and length 4.
     */
    final int[] computeRange(int type) {
        int length = stride * ((short) children.length + 1);
        int start = stride * (type + 1) + offset;
        return new int[]{start, length};
    }

    /**
     * The child's level comes from its slot row. Only a child on the same level as this node gets
     * an offset and stride from computeRange; otherwise they stay 0 and 1.
     */
    Cluster createChild(short type) {
        Cluster result;
        (result = new Cluster(schema, this, type)).level = getFieldOffset(type);
        if (result.level == level) {
            int[] range = computeRange(type);
            result.offset = range[0];
            result.stride = range[1];
        }
        return result;
    }

    final void clearCache() {
        cache = null;
    }

    /**
     * Refuses a slot that is out of range or filled, or a source without a parent. It also refuses
     * when a cache is given while the source's parent is not the root and has no cache entry. With
     * a cache, the source is registered under this node's entry.
     */
    final boolean attachChild(Cluster source, int slot, MemoryCache cache) {
        if (slot >= children.length || children[slot] != null || source.parent == null || (source.parent.parent != null && source.parent.cache == null && cache != null)) {
            return false;
        }
        children[slot] = source;
        if (cache != null) {
            source.cache = cache.add(source, this.cache);
        }
        return true;
    }

    /**
     * Clears the first slot holding this exact instance; if no slot does, it only prints a message
     * to standard error.
     */
    public final void removeChild(Cluster value) {
        for (int i = 0; i < (short) children.length; i++) {
            if (children[i] == value) {
                children[i] = null;
                return;
            }

        }
        System.err.println("removeChild: Cluster child not found");
    }

    /**
     * Packs this node's offset into the high 32 bits, its level from bit 22, and the argument in
     * the low bits. For example, offset 1, level 2 and argument 5 give 0x100800005.
     */
    final long makeKey(int offset) {
        return ((long) this.offset) << 32 | (long) level << 22 | (long) offset;
    }

    /**
     * fragId is 1-based: 1 returns the first string table item.
     */
    final String getString(int fragId) {
        return (String) stringTable.items[fragId - 1];
    }

}
