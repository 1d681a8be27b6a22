/*
 * Builds one node of a spatial tree from its parent's tables. For each record type it copies the
 * parent rows listed in a type-26 sequence into the node's own table, and renumbers references
 * through per-type maps so that they point at the node's rows. beforeRecord, afterRecord and
 * onLoaded trigger the builders. The type-3 coordinate lists are rebuilt by interpolateRows from
 * the parent's coarse values and the type-14 detail table. Split rows are linked into rings in
 * remap and remapInverse. Once loaded, computeBounds derives per-column boxes and island flags,
 * initCorners records breakpoints shared with edge neighbours, and search picks a tree level whose
 * loaded coverage meets a threshold.
 */
package unnamed;

public final class Subdivision extends QuadNode {
  /**
   * Per-dimension centre of this node's box, (min + max) / 2, which computeBounds adds back to
   * stored relative values and afterRecord uses to derive the parent-to-child shift.
   */
  int[] midpoints;
  /**
   * This node's type-1 table, cached by onLoaded; a child's buildLeftData reads it from the
   * parent, expecting a boolean column 0 followed by one int column per dimension.
   */
  public ClassTable leftData;
  ClassTable colData;
  private ClassTable islandData;

  /**
   * Ring of type-3 rows split from the same parent column, indexed by child row minus one: each
   * entry names the next row of the ring, negated when that piece runs backwards, and a lone row
   * points at itself; copyRun walks it to expand one reference into all pieces.
   */
  private int[] remap;

  /**
   * Same ring structure as remap but for type-6 rows built by buildIslands when split entries
   * exist.
   */
  private int[] remapInverse;
  /**
   * One list per parent record, in the parent's record order; values[parentRow - 1] holds the
   * matching 1-based row in this node, or 0 when the parent row was not copied.
   */
  private IntArrayList[] maps;

  /**
   * Flat box per type-3 column, 2 * dims ints each: the mins followed by the maxes; filled once by
   * computeBounds.
   */
  private int[] bounds;
  /**
   * One byte per island; it is 15 for an island with no edges, otherwise the OR of
   * GeoMap.computeEdgeMask over the gaps between consecutive edges.
   */
  byte[] flags;
  PointArray breakStore;
  /**
   * Sorted perimeter positions; entry i matches point i of breakStore, and addBreakpoint keeps the
   * two in step.
   */
  int[] breakpoints;
  Subdivision(TileDataset schema, Subdivision parent, short index) {
    super(schema, parent, index);

    new IntArrayList();
    midpoints = new int[schema.tileSize];
  }
  /**
   * Linear scan pairing parent.records[i] with maps[i]; null when no parent record has the type;
   * needs parent and maps to be set.
   */
  private IntArrayList findMap(short type) {
    for (int i = 0; i < maps.length; i++)
      if (parent.records[i].descriptor.typeCode == type) return maps[i];
    return null;
  }

  /**
   * Looks in the type-26 table for the row whose column 0 equals the requested type and whose
   * column 1 equals the owner. It returns that row's column-2 ints as a slice; each entry is a
   * 1-based parent row, and buildLeftData treats 0 as "skip". In sparse schemas the table lives in
   * the parent, and the owner is this node's typeCode; otherwise the table is the node's own and
   * the owner is 0. An empty slice is returned when there is no parent or no matching row.
   */
  private IntArraySlice findSequence(short type) {
    if (parent == null) return new IntArraySlice(null, 0, 0);
    ClassTable classTable;
    short owner;
    if (schema.hasSparseFlag()) {
      classTable = parent.findRecordByType((short) 26);
      owner = typeCode;
    } else {
      classTable = findRecordByType((short) 26);
      owner = 0;
    }
    if (classTable != null) {
      for (short row = (short) 1; row <= classTable.counts[0]; row++) {
        Cursor cursor;
        if ((cursor = (new Cursor(classTable, this, (short) 0, row - 1, (short) 0, null)))
            .getIntAt((short) 0) == type
            && cursor.getIntAt((short) 1) == owner) {
          int offset = cursor.getStartAt(2);
          int length = cursor.getSizeAt(2);
          int[] values = (int[]) cursor.getObject((short) 2);
          return new IntArraySlice(values, length, offset);
        }
      }
    }
    return new IntArraySlice(null, 0, 0);
  }
  /**
   * Copies the parent rows named by this type's sequence into this node's table, grouping
   * consecutive parent rows into runs so copyRun moves each column in blocks: sequence 4,5,6,9
   * gives runs (first 3, run 3) and (first 8, run 1). When the table has component type 10 or 8,
   * split entries from table 20 or 23 (keyed by this type) name parent rows whose values are
   * overwritten after copying. Split entries are consumed strictly in order, so they must follow
   * sequence order.
   */
  private void buildLevel(short type) {
    if (parent == null) return;
    ClassTable data = parent.findRecordByType(type);
    if (data == null || data.counts[0] == 0) return;
    ClassTable where = findRecordByType(type);
    if (where == null) where = addRecord(data.descriptor);
    TypeDescriptor desc = schema.getClassAt(type);
    Cursor cursor = null;
    IntArraySlice seq = findSequence(type);
    final int numData = seq.length;
    int[] count = new int[1];
    int valueCount = 0;
    int splitCount = 0;
    int splitColumn = 32767;
    // Type 10 copies a whole value list from each split entry (valueCount nonzero); type 8 copies
    // only two ints.
    if (where.descriptor.hasType((short) 10)) {
      cursor = findCell((short) 20, type, count);
      splitCount = valueCount = count[0];
      splitColumn = 0;
    } else if (where.descriptor.hasType((short) 8)) {
      cursor = findCell((short) 23, type, count);
      splitCount = count[0];
      splitColumn = 0;
    }
    if (splitCount != 0) {
      int split = 0;
      int pos = 0;
      // A run stops before a gap in parent row numbers or before a split row; a split row adjacent
      // to the run is folded in as its last row, and a split row at the start forms a run of one.
      while (pos < numData) {
        int first = seq.get(pos) - 1;
        int splitAt;
        if (split < splitCount) {
          splitAt = cursor.getChild((short) split).getIntAt((short) splitColumn);
        } else splitAt = Integer.MAX_VALUE;
        int run = 1;
        boolean atSplit = false;
        if (seq.get(pos) == splitAt) atSplit = true;
        else {
          while (pos + run < numData
              && seq.get(pos + run) - 1 == first + run
              && seq.get(pos + run) != splitAt)
            run++;
          if (pos + run < numData
              && seq.get(pos + run) - 1 == first + run
              && seq.get(pos + run) == splitAt) {
            atSplit = true;
            run++;
          }
        }
        // copyRun returns the last column it consumed, so grouped columns (offsets with their id
        // and flag columns) are handled once and the loop resumes after the group.
        for (int column = 0; column < data.size(); column++)
          column = copyRun(data, column, first, run, desc, where);
        pos += run;
        // The split row was copied as the run's last row; its values are now replaced by the split
        // entry's, written into the newest row of the table.
        if (atSplit) {
          if (valueCount != 0) {
            Cursor source = cursor.getChild((short) split).withOffset(1);
            int[] sourceStart = new int[1];
            int[] sourceValues = source.readOffsets(sourceStart);
            int sourceOffset = sourceStart[0];
            int length = source.getSize();
            Cursor target = where.cursor(where.counts[0], 0, this);
            target.resize(length);
            int[] targetStart = new int[1];
            int[] targetValues = target.readOffsets(targetStart);
            int targetOffset = targetStart[0];
            for (int j = 0; j < length; j++)
              targetValues[j + targetOffset] = sourceValues[j + sourceOffset];
          } else {
            Cursor source = cursor.getChild((short) split).withOffset(1);
            Cursor target = where.cursor(where.counts[0], 0, this);
            target.withOffset(0).setInt(source.getIntAt((short) 0));
            target.withOffset(1).setInt(source.getLastValue());
          }
          split++;
        }
      }
      return;
    }
    // Without split entries, only gaps in the sequence end a run.
    int pos = 0;
    while (pos < numData) {
      int first = seq.get(pos) - 1;
      int run = 1;
      while (pos + run < numData && seq.get(pos + run) - 1 == first + run)
        run++;
      for (int column = 0; column < data.size(); column++)
        column = copyRun(data, column, first, run, desc, where);
      pos += run;
    }
  }

  /**
   * Copies the parent's type-1 rows whose sequence entry is nonzero, recording in the type-1 map
   * that parent row sequence[j] became child row 1, 2, 3 in that order. The node's column counts
   * are grown to cover the new rows before any values are written. Dimension values and the
   * boolean column are then copied in the same filtered order.
   */
  private void buildLeftData() {
    if (parent == null) return;
    IntArrayList map = findMap((short) 1);
    if (map == null) return;
    ClassTable data = ((Subdivision) parent).leftData;
    if (data == null) return;
    ClassTable where = findRecordByType((short) 1);
    if (where == null) where = addRecord(schema.getClassAt((short) 1));
    // Ensures map.values can be indexed by any parent row number.
    map.ensureCapacity(data.counts[0]);
    int count = where.counts[0];
    IntArraySlice sl = findSequence((short) 1);
    for (int j = 0, row = 0; j < sl.length; j++)
      if (sl.get(j) != 0) {
        int index = sl.get(j) - 1;
        map.values[index] = ++row;
        count++;
      }
    // Resizes only when there are rows to hold or column 0 already has storage.
    if (count != 0 || where.values[0] != null) {
      for (short column = (short) 0; column < where.size(); column++) {
        int oldCount = where.counts[column];
        where.setCount(column, count);
        // Offset columns are padded with their last end so the new rows get empty nested lists:
        // offsets ending in 7 with oldCount 3 and count 5 set entries 3 and 4 to 7.
        if (where.descriptor.components[column].id == 13) {
          int last = oldCount == 0 ? 0 : ((int[]) where.values[column])[oldCount - 1];
          int[] offsets = (int[]) where.values[column];
          for (int j = oldCount; j < count; j++)
            offsets[j] = last;
          // Skips the nested member columns, whose lengths follow the offsets rather than the row
          // count.
          column += where.descriptor.components[(short) (column + 1)].valueType.getComponentCount();
        }
      }
    }
    for (int dim = 0; dim < childCount(); dim++) {
      int[] source = (int[]) data.values[dim + 1];
      int[] target = (int[]) where.values[dim + 1];
      for (int j = 0, row = 0; j < sl.length; j++)
        if (sl.get(j) != 0) target[row++] = source[sl.get(j) - 1];
    }
    boolean[] sourceFlags = (boolean[]) data.values[0];
    boolean[] targetFlags = (boolean[]) where.values[0];
    for (int j = 0, row = 0; j < sl.length; j++)
      if (sl.get(j) != 0) targetFlags[row++] = sourceFlags[sl.get(j) - 1];
  }

  // rebuilds one column's coordinates from the parent's values, refined level by level with the stored details
  private void interpolateRows(int start, int count, ClassTable source, int leftRef, int rightRef,
      int offset, int length, ClassTable detail, ClassTable target, int[] shift) {
    // A negative count means the parent values are read backwards; each detail entry adds one
    // value on top of the coarse ones.
    int total = Math.abs(count) + length;
    target.reset();
    // The first coordinate slot of the new row, read before the resize appends its values.
    int writeStart = target.counts[3];
    target.cursor(target.counts[0], 2, this).resize(total);
    ((int[]) target.values[0])[target.counts[0] - 1] = leftRef;
    ((int[]) target.values[1])[target.counts[1] - 1] = rightRef;
    for (int dim = 0; dim < childCount(); dim++) {
      int[] coarse = (int[]) source.values[dim + 3];
      int end = start + count;
      int[] details = (int[]) detail.values[dim + 1];
      int detailEnd = offset + length;
      int[] out = (int[]) target.values[dim + 3];
      // Each coarse value plus this shift, halved, gives the value in this node's frame: parent
      // value 8 with shift 32 gives 20, and computeBounds reads 20 at depth 2 and midpoint 96 as
      // 20 >> 2 + 96 = 101.
      int base = shift[dim];
      int pos = writeStart;
      // With no details the row is just the converted coarse values, walked backwards when count
      // is negative.
      if (detailEnd - offset == 0) {
        if (end < start) {
          for (int j = start; j > end; j--)
            out[pos++] = (coarse[j] + base) / 2;
        } else {
          for (int j = start; j < end; j++)
            out[pos++] = (coarse[j] + base) / 2;
        }
      } else if (end - start == 0) System.arraycopy(details, offset, out, pos, detailEnd - offset);
      else {
        int coarseCount = Math.abs(end - start);
        int outCount = coarseCount + detailEnd - offset;
        long coarseLong = coarseCount;
        long detailLong = detailEnd - offset;
        int levels;
        // Finds the smallest level count with coarse << levels >= coarse + detail; for 3 coarse
        // and 9 detail values, 3 << 1 = 6 is below 12 and 3 << 2 = 12 is not, giving 2 levels.
        if (coarseLong == 0L) levels = 0;
        else {
          int bits = 1;
          long sum = detailLong + coarseLong;
          for (; coarseLong << bits < sum; bits++) {
            /* empty */
          }
          levels = bits;
        }
        int topLevel = levels;
        int level = levels;
        int from = start;
        int detailPos = offset;
        while (level > 0) {
          // Halving the final size (rounding up) level - 1 times gives this level's size: with
          // outCount 12, level 2 gives 6, so it consumes 6 - 3 = 3 details; level 1 gives 12 and
          // consumes 6 more, which uses all 9.
          int levelCount = outCount;
          for (int h = 0; h < level - 1; h++)
            levelCount = (levelCount + 1) / 2;
          int added = levelCount - coarseCount;
          int detailStop = detailPos + added;
          // Each level is written at the tail of the row's region, so the next level can read it
          // as input and overwrite from further left.
          int levelStart = writeStart + outCount - coarseCount - added;
          if (end < from) {
            int src = from;
            int dst = levelStart;
            for (int d = detailPos; d != detailStop; d++) {
              int pair = coarse[src] + base;
              // One value p becomes two whose sum is p: diff = 2 * detail + |p mod 2|; p = 7 with
              // detail 1 gives diff 3 and outputs 2 and 5, and p = -7 gives -5 and -2.
              int diff = (details[d] << 1) + Math.abs(pair % 2);
              out[dst++] = (pair - diff) / 2;
              out[dst++] = (pair + diff) / 2;
              src--;
            }
            // An odd leftover value has no detail and is only halved.
            if (src != end) out[dst] = (coarse[src] + base) / 2;
          } else {
            int src = from;
            int dst = levelStart;
            for (int d = detailPos; d != detailStop; d++) {
              int pair = coarse[src] + base;
              int diff = (details[d] << 1) + Math.abs(pair % 2);
              out[dst++] = (pair - diff) / 2;
              out[dst++] = (pair + diff) / 2;
              src++;
            }
            if (src != end) out[dst] = (coarse[src] + base) / 2;
          }
          // Levels below the top are doubled after splitting, so each refined value keeps the
          // scale of the top level's converted output.
          if (level != topLevel)
            for (int j = levelStart; j < writeStart + outCount; j++)
              out[j] <<= 1;
          // The next level reads the values just written, forward and without the shift, as its
          // coarse input.
          if (--level > 0) {
            from = levelStart;
            end = levelStart + coarseCount + added;
            coarse = out;
            detailPos += added;
            coarseCount += added;
            base = 0;
          }
        }
      }
    }
  }

  /**
   * Appends rows first .. first + count - 1 of one column group from source to where, and returns
   * the index of the last column in the group. The value type or component id picks the layout:
   * offsets with id and flag columns (type 5), an id with a flag (type 4), offsets over mapped
   * ids, offsets over nested columns copied recursively, a single mapped id, or raw values. Mapped
   * ids go through the map of the referenced type, which must already be built.
   */
  private int copyRun(ClassTable source, int column,
      int first, int count, TypeDescriptor desc,
      ClassTable where) {
    int next;
    if (desc.components[(short) column].valueType.typeCode == 5) {
      // The id column's default names the referenced type whose map renumbers the ids.
      IntArrayList map = findMap(desc.components[(short) (column + 1)].defaultValue.typeCode);
      int[] offsets = (int[]) source.values[column];
      int base = where.counts[column];
      where.setCount(column, base + count);
      int idColumn = column + 1;
      int flagColumn = column + 2;
      int[] valueIds = (int[]) source.values[idColumn];
      boolean[] reversed = (boolean[]) source.values[flagColumn];
      for (int recid = 0; recid < count; recid++) {
        int start;
        // Offsets hold cumulative ends, so row r owns values offsets[r - 1] up to offsets[r],
        // starting at 0 for row 0.
        if (recid + first == 0) start = 0;
        else start = offsets[recid + first - 1];
        int stop = offsets[recid + first];
        int newCardinality = 0;
        if (map != null && map.size != 0) {
          for (int index = start; index < stop; index++) {

            // only values with a mapped id are copied
            if (valueIds[index] != 0 && map.values[valueIds[index] - 1] != 0) {
              int value = map.values[valueIds[index] - 1];
              // Expands one reference through the remap ring. If parent column c was split into
              // rows 4, 5, 6, the map holds 6 and remap is 4 to 5, 5 to 6, 6 to 4. The lookup
              // moves from 6 to 4, writes 4, then follows the ring, writing 5 and 6 until it
              // returns to 4. The reference therefore becomes all three pieces in order.
              if (remap != null && remap.length != 0 && remap[value - 1] != 0) {
                value = remap[value - 1];
              }
              // A negative ring entry marks a backward piece, so its direction flag is the source
              // flag inverted.
              boolean neg = value < 0;
              value = Math.abs(value);
              int pos = where.counts[idColumn];
              where.growCapacity(idColumn);
              where.setLastInt(idColumn, value);
              where.growCapacity(flagColumn);
              if (neg) {
                where.setLastBoolean(flagColumn, !reversed[index]);
              } else {
                where.setLastBoolean(flagColumn, reversed[index]);
              }
              newCardinality++;

              if (remap != null && remap.length != 0 && remap[value - 1] != 0) {
                int succ = remap[value - 1];
                while (Math.abs(succ) != value) {
                  boolean subneg = succ < 0;
                  int id = Math.abs(succ);

                  where.growCapacity(idColumn);
                  where.setLastInt(idColumn, id);
                  where.growCapacity(flagColumn);

                  if (subneg) {
                    where.setLastBoolean(flagColumn, !reversed[index]);
                  } else {
                    where.setLastBoolean(flagColumn, reversed[index]);
                  }
                  succ = remap[id - 1];
                  newCardinality++;
                }

                // a reversed value takes its chained ids in the opposite order
                if (reversed[index]) {
                  int end = where.counts[idColumn];
                  int[] ids = (int[]) where.values[idColumn];
                  for (int from = pos, to = end - 1; from < to; from++, to--) {
                    int tmp = ids[from];
                    ids[from] = ids[to];
                    ids[to] = tmp;
                  }

                  boolean[] targetFlags = (boolean[]) where.values[flagColumn];
                  for (int from = pos, to = end - 1; from < to; from++, to--) {
                    boolean tmp = targetFlags[from];
                    targetFlags[from] = targetFlags[to];
                    targetFlags[to] = tmp;
                  }
                }
              }
            }
          }
        }
        // New end = previous end plus the values kept: an end of 10 with 3 kept values gives 13,
        // and unmapped references shrink the row's list.
        int[] targetOffsets = (int[]) where.values[column];
        targetOffsets[base + recid] = base + recid == 0
            ? newCardinality
            : targetOffsets[base + recid - 1] + newCardinality;
      }
      next = flagColumn;
    } else if (desc.components[(short) column].valueType.typeCode == 4) {
      IntArrayList map = findMap(desc.components[(short) column].defaultValue.typeCode);
      int base = where.counts[column];
      where.setCount(column, base + count);
      int flagColumn = column + 1;
      boolean[] sourceFlags = (boolean[]) source.values[flagColumn];
      where.setCount(flagColumn, base + count);
      boolean[] targetFlags = (boolean[]) where.values[flagColumn];
      int[] ids = (int[]) where.values[column];
      for (int j = 0; j < count; j++) {
        int id = ((int[]) (source.values[column]))[j + first];
        if (id != 0) id = map.values[id - 1];
        ids[base + j] = id;
        targetFlags[base + j] = sourceFlags[j + first];
      }
      next = flagColumn;
    } else if ((desc.components[(short) column].id == 13)
        && (desc.getNestedCount((short) column) == 1)
        && desc.components[(short) (column + 1)].hasDefault()) {
      // Offsets over a single id column: ids without a mapping are dropped, and each row's new end
      // is the id column's current length.
      short child = (short) (column + 1);
      IntArrayList map = findMap(desc.components[child].defaultValue.typeCode);
      int childColumn = column + 1;
      int[] ids = (int[]) source.values[childColumn];
      int start = first == 0 ? 0 : ((int[]) (source.values[column]))[first - 1];
      for (int j = first; j < first + count; j++) {
        int end = ((int[]) (source.values[column]))[j];
        for (int k = start; k < end; k++) {
          int id = ids[k];
          if (id != 0 && map != null && map.size != 0
              && map.values[id - 1] != 0) {
            where.growCapacity(childColumn);
            where.setLastInt(childColumn, map.values[id - 1]);
          }
        }
        where.growCapacity(column);
        where.setLastInt(column, where.counts[childColumn]);
        start = end;
      }
      next = childColumn;
    } else if (desc.components[(short) column].id == 13) {
      // Nested columns are copied recursively for the whole value range of the run, then offsets
      // are rebuilt by adding each row's source length to the target's last end: source ends 5, 8,
      // 12 for rows after a start of 5, with target end 20, give 23 and 27.
      int nested = desc.getNestedCount((short) column);
      int start = first == 0 ? 0 : ((int[]) (source.values[column]))[first - 1];
      int end = ((int[]) (source.values[column]))[first + count - 1];
      int last = column;
      for (/**/;
           last + 1 <= column + nested && end - start >= 0;
           last = copyRun(source, last + 1, start, end - start, desc, where)) {
        /* empty */
      }
      int previous = first == 0 ? 0 : ((int[]) (source.values[column]))[first - 1];
      int newIndex = where.counts[column] == 0
          ? 0
          : ((int[]) (where.values[column]))[where.counts[column] - 1];
      for (int j = first; j < first + count; j++) {
        where.growCapacity(column);
        int offset = ((int[]) (source.values[column]))[j];
        newIndex += offset - previous;
        where.setLastInt(column, newIndex);
        previous = offset;
      }
      next = last;
    } else if (desc.components[(short) column].hasDefault()) {
      IntArrayList map = findMap(desc.components[(short) column].defaultValue.typeCode);
      int base = where.counts[column];
      where.setCount(column, base + count);
      for (int j = 0; j < count; j++) {
        int id = ((int[]) (source.values[column]))[j + first];
        if (id != 0) id = map.values[id - 1];
        ((int[]) (where.values[column]))[base + j] = id;
      }
      next = column;
    } else {
      // Plain values are copied in one block after the count is grown; a copy failure is only
      // logged, and the count stays grown.
      int base = where.counts[column];
      where.setCount(column, base + count);
      try {
        if (count > 0) System.arraycopy(source.values[column], first,
            where.values[column], base, count);
      } catch (Exception exception) {
        Logger.logErrorMessage(exception.toString());
      }
      next = column;
    }
    return next;
  }
  /**
   * Copies the parent's type-6 rows named by the sequence, first recording each parent row's child
   * row (pos + 1) in the type-6 map. Entries of split table 17 replace a row's edge ids and flags
   * instead of copying them. When splits exist, rows coming from the same parent row are linked
   * into the remapInverse ring, in the same way afterRecord builds remap.
   */
  private void buildIslands() {
    if (parent == null) return;
    ClassTable data = ((Subdivision) parent).islandData;
    if (data == null || data.counts[0] == 0) return;
    ClassTable where = findRecordByType((short) 6);
    if (where == null) where = addRecord(data.descriptor);
    TypeDescriptor desc = schema.getClassAt((short) 6);
    int[] count = new int[1];
    Cursor cursor = findCell((short) 17, (short) 0, count);
    int splitCount = count[0];
    IntArraySlice seq = findSequence((short) 6);
    final int numData = seq.length;
    int split = 0;
    IntArrayList map;
    if ((map = findMap((short) 6)) == null) {
      System.out.println("That strange favourite island bug again..");
      map = new IntArrayList();
    }
    // Lets map.values be indexed by any parent row number.
    map.ensureCapacity(data.counts[0]);
    for (int pos = 0; pos < numData; pos++) {
      if (splitCount != 0) {
        int index = seq.get(pos) - 1;
        int mapped = map.values[index];
        int row = pos + 1;
        // The ring is sized to the sequence length on first use; row pos + 1 is inserted after the
        // row last mapped to the same parent row.
        if (remapInverse == null
            || remapInverse.length == 0) remapInverse = new int[findSequence((short) 6).length];
        if (mapped != 0 && remapInverse[mapped - 1] != 0) {
          int chained = remapInverse[mapped - 1];
          remapInverse[mapped - 1] = row;
          remapInverse[row - 1] = chained;
        } else remapInverse[row - 1] = row;
      }
      int target = seq.get(pos) - 1;
      map.values[target] = pos + 1;
    }
    int pos = 0;
    while (pos < numData) {
      int first = seq.get(pos) - 1;
      int splitAt;
      if (split < splitCount) {
        splitAt = cursor.getChild((short) split).getIntAt((short) 0);
      } else splitAt = Integer.MAX_VALUE;
      int run = 1;
      boolean atSplit = false;
      if (seq.get(pos) == splitAt) atSplit = true;
      else {
        while (pos + run < numData
            && seq.get(pos + run) - 1 == first + run
            && seq.get(pos + run) != splitAt)
          run++;
        if (pos + run < numData
            && seq.get(pos + run) - 1 == first + run
            && seq.get(pos + run) == splitAt) {
          atSplit = true;
          run++;
        }
      }
      // Unlike buildLevel, the split row is left out of the run and built only from its split
      // entry.
      if (atSplit) run--;
      if (run > 0) {
        for (int column = 0; column < data.size(); column++)
          column = copyRun(data, column, first, run, desc, where);
        pos += run;
      }
      if (atSplit) {
        Cursor source = cursor.getChild((short) split).withOffset(1);
        int[] valueStart = new int[1];
        int[] sourceValues = source.readOffsets(valueStart);
        int valueOffset = valueStart[0];
        int[] flagStart = new int[1];
        boolean[] sourceFlags = source.getBooleans(flagStart);
        int flagOffset = flagStart[0];
        int length = source.getSize();
        where.reset();
        Cursor target = where.cursor(where.counts[0], 0, this);
        target.resize(length);
        int[] targetValueStart = new int[1];
        int[] targetValues = target.readOffsets(targetValueStart);
        int targetValueOffset = targetValueStart[0];
        int[] targetFlagStart = new int[1];
        boolean[] targetFlags = target.getBooleans(targetFlagStart);
        int targetFlagOffset = targetFlagStart[0];
        for (int j = 0; j < length; j++) {
          targetValues[targetValueOffset + j] = sourceValues[valueOffset + j];
          targetFlags[targetFlagOffset + j] = sourceFlags[flagOffset + j];
        }
        split++;
        // Steps past the split row, which was not counted in run.
        pos++;
      }
    }
  }

  /**
   * Builds every table that this type's components reference through a default, unless it is
   * already present, so copyRun finds those maps filled; type 6 goes through buildIslands.
   */
  private void buildRequired(TypeDescriptor descriptor) {
    for (int i = 0; i < descriptor.getComponentArrayLength(); i++) {
      AttributeDescriptor attribute;
      if ((attribute = descriptor.components[(short) i]).hasDefault()) {
        short type = attribute.defaultValue.typeCode;
        if (findRecordByType(type) == null) {
          if (type == 6) buildIslands();
          else buildLevel(type);
        }
      }
    }
  }

  /**
   * Scans the given table for the first row whose short column 0 equals the owner and, when key is
   * nonzero, whose column 5 equals key. It returns a cursor at column 1 of that row and stores its
   * size in count[0], or 0 when nothing matches. Without a parent it returns null and leaves count
   * unchanged. Owner and table location follow the same sparse rule as findSequence.
   */
  private Cursor findCell(short type, short key, int[] count) {
    Cursor cursor = null;
    if (parent == null) return null;
    ClassTable classTable;
    short owner;
    if (schema.hasSparseFlag()) {
      classTable = parent.findRecordByType(type);
      owner = typeCode;
    } else {
      classTable = findRecordByType(type);
      owner = 0;
    }
    if (classTable != null) {
      for (int row = 0; row < classTable.counts[0]; row++) {
        if (classTable.getShort(row + 1, (short) 0) == owner) {
          if (key != 0 && key != classTable.getShort(row + 1,
              (short) 5)) continue;
          cursor = classTable.cursor(row + 1, 1, this);
          break;
        }
      }
    }
    count[0] = cursor != null ? cursor.getSize() : 0;
    return cursor;
  }

  /**
   * Builds a child one depth below this node, with its box taken from this node's bounds for the
   * slot and its midpoints recomputed (min 0, max 10 gives 5); offset and stride are set only when
   * the child keeps this node's level.
   */
  final Cluster createChild(short index) {
    Subdivision subdivision = new Subdivision(schema, this, index);
    subdivision.level = getFieldOffset(index);
    if (subdivision.level == super.level) {
      int[] range = computeRange((int) index);
      subdivision.offset = range[0];
      subdivision.stride = range[1];
    }
    subdivision.depth = depth - 1;
    int[] max = subdivision.getMaxCoords();
    int[] min = subdivision.getMinCoords();
    int[] mid = subdivision.midpoints;
    getMaxBounds(index, max);
    getMinBounds(index, min);
    for (int i = 0; i < max.length; i++)
      mid[i] = (min[i] + max[i]) / 2;
    return subdivision;
  }

  /**
   * True when the type code is past the schema's depth, which marks types built by copying from
   * the parent.
   */
  private boolean isBeyondLimit(short type) {
    if (type >= (short) (schema.depth + 1)) return true;
    return false;
  }

  /**
   * Before the first record arrives, one map per parent record is created. Sparse schemas run
   * buildLeftData right away, because their sequence table lives in the parent; dense schemas wait
   * until type 26 is loaded. Type 6 triggers buildIslands, and types past the depth build their
   * referenced types first, then themselves.
   */
  final void beforeRecord(int index) {
    if (maps == null && this.parent != null) {
      maps = new IntArrayList[this.parent.records.length];
      for (int i = 0; i < this.parent.records.length; i++)
        maps[i] = new IntArrayList();
      if (schema.hasSparseFlag()) buildLeftData();
    }
    TypeDescriptor descriptor = records[index].descriptor;
    short type = descriptor.typeCode;
    switch (type) {
      // Types 1 and 3 are not built here; afterRecord and buildLeftData fill them.
      case 1:
        return;
      case 3:
        return;
      case 6:
        buildIslands();
        return;
      default:
        if (isBeyondLimit(type)) {
          buildRequired(descriptor);
          buildLevel(type);
        }
        return;
    }
  }

  /**
   * Runs after each record has been read. For the root's type 1 it sets the box from the table's
   * last two rows. For type 14 it rebuilds the type-3 table from the parent's type-3 values and
   * these details. Type 26 in a dense schema runs buildLeftData.
   */
  final void afterRecord(int index) throws DataException {
    super.afterRecord(index);
    short type = records[index].descriptor.typeCode;
    if (type == 1) {
      if (parent == null) {
        int[] max = getMaxCoords();
        int[] min = getMinCoords();
        int[] mid = midpoints;
        ClassTable data = findRecordByType((short) 1);
        int last = data.counts[0];
        for (int dim = 0; dim < max.length; dim++) {
          max[dim] = data.getInt(last - 1, (short) (dim + 1));
          min[dim] = data.getInt(last, (short) (dim + 1));
          mid[dim] = (min[dim] + max[dim]) / 2;
        }
      }
    } else if (type == 14) {
      if (findRecordByType((short) 14) != null) {
        if (findRecordByType((short) 3) == null) addRecord(schema.getClassAt((short) 3));
        ClassTable detail = findRecordByType((short) 14);
        ClassTable where = findRecordByType((short) 3);
        ClassTable parentCols = ((Subdivision) parent).colData;
        // Grows every top-level column of the type-3 table to hold one row per detail row,
        // skipping nested member columns.
        int total = where.counts[0] + detail.counts[0];
        if (where.counts[0] < total) {
          for (short column = (short) 0; column < where.size(); column++) {
            where.ensureCount(column, total);
            if (where.descriptor.components[column].id == 13)
              column += where.descriptor.components[(short) (column + 1)].valueType.getComponentCount();
          }
        }
        int valueCount = where.counts[3];
        int newValueCount;
        // Estimated capacity for the coordinate columns before interpolation appends to them.
        if ((short) parent.children.length == 1) {
          newValueCount = valueCount + (parentCols.counts[3] + parentCols.counts[1]);
        } else newValueCount = valueCount + detail.counts[1] * 3;
        for (int dim = 0; dim < childCount(); dim++)
          where.ensureCount(dim + 3, newValueCount);
        int[] count = new int[1];
        Cursor cursor = findCell((short) 13, (short) 0, count);
        int splitCount = count[0];
        IntArrayList leftMap = findMap((short) 1);
        IntArraySlice sliceData = findSequence((short) 3);
        IntArrayList colMap = findMap((short) 3);
        colMap.ensureCapacity(parentCols.counts[0]);
        int split = 0;
        int row = 1;
        int rows = detail.counts[0];
        int[] valueOffsets = (int[]) parentCols.values[2];
        int[] leftRefs = (int[]) parentCols.values[0];
        int[] rightRefs = (int[]) parentCols.values[1];
        int[] detailOffsets = (int[]) detail.values[0];
        // Per-dimension shift between the parent's and this node's midpoints, scaled by 2^(depth +
        // 1), as interpolateRows expects.
        int[] shift = Geometry.scaleVector(
            Geometry.subtractVectors(((Subdivision) parent).midpoints, midpoints), 1 << depth + 1);
        // Detail rows map one to one onto sequence entries, each naming a 1-based parent column; a
        // split entry (table 13) replaces the whole column with a slice described by skip, signed
        // count and its own endpoint references.
        while (row <= rows) {
          int col = sliceData.get(row - 1);
          int splitAt = split < splitCount
              ? cursor.getChild((short) split).getIntAt((short) 0)
              : Integer.MAX_VALUE;
          if (col == splitAt) {
            Cursor entry = cursor.getChild((short) split);
            int skip = entry.getIntAt((short) 1);
            // Start of the parent column's values plus the skip; column 1 starts at 0.
            int start = (col == 1 ? 0 : valueOffsets[col - 2]) + skip;
            int signedCount = entry.getIntAt((short) 2);
            int left = entry.getIntAt((short) 3);
            int right = entry.getIntAt((short) 4);
            // In sparse schemas the split entry's endpoints are parent type-1 rows and need
            // renumbering; otherwise they are used as stored.
            if (schema.hasSparseFlag()) {
              left = leftMap.values[left - 1];
              right = leftMap.values[right - 1];
            }
            int offset = row == 1 ? 0 : ((int[]) detail.values[0])[row - 2];
            interpolateRows(start, signedCount, parentCols, left, right, offset,
                ((int[]) detail.values[0])[row - 1] - offset, detail, where, shift);
            int previous = colMap.values[col - 1];
            // The piece is backward when its count is negative, or zero with a skip of 1, and it
            // is then stored negated in the ring.
            boolean reversed = !(signedCount >= 0 && (signedCount != 0 || skip != 1));
            if (remap == null || remap.length == 0) remap = new int[findSequence((short) 3).length];
            // Inserts row after the row previously taken from the same parent column, keeping the
            // ring closed; the first piece points at itself.
            if (previous != 0) {
              int chained = remap[previous - 1];
              remap[previous - 1] = reversed ? -row : row;
              remap[row - 1] = chained;
            } else remap[row - 1] = reversed ? -row : row;
            colMap.values[col - 1] = row;
            row++;
            split++;
            continue;
          }
          int next;
          // Non-split rows take the whole parent column, with both endpoint references renumbered
          // through the type-1 map.
          for (/**/;
               row <= rows
               && (next = sliceData.get(row - 1)) != splitAt;
               row++) {
            int start = next == 1 ? 0 : valueOffsets[next - 2];
            int length = valueOffsets[next - 1] - start;
            int offset = row == 1 ? 0 : detailOffsets[row - 2];
            int detailLength = detailOffsets[row - 1] - offset;
            int leftIndex = leftRefs[next - 1] - 1;
            int left = leftMap.values[leftIndex];
            int rightIndex = rightRefs[next - 1] - 1;
            interpolateRows(start, length, parentCols, left, leftMap.values[rightIndex],
                offset, detailLength, detail, where, shift);
            colMap.values[next - 1] = row;
          }
        }
        // The detail values have been folded into type 3 and are no longer kept.
        detail.values = null;
      }
    } else if (type == schema.depth) {
      this.midpoints = new int[schema.tileSize];
    } else if (type == 26 && !schema.hasSparseFlag()) {
      buildLeftData();
    }
  }

  /**
   * Makes sure the maps array exists, then builds any type past the depth that the parent has but
   * this node lacks. It caches the type-1, type-3 and type-6 tables, and clears both rings so they
   * are rebuilt fresh. In dense schemas it drops the values of types 15, 21 and 18.
   */
  final void onLoaded() {
    super.onLoaded();
    if (parent != null) {
      if (maps == null || maps.length == 0) maps = new IntArrayList[this.parent.records.length];
      for (int i = 0; i < this.parent.records.length; i++) {
        ClassTable data;
        short type = (data = this.parent.records[i]).descriptor.typeCode;
        if (isBeyondLimit(type) && findRecordByType(type) == null) {
          buildRequired(data.descriptor);
          buildLevel(type);
        }
      }
    }
    leftData = findRecordByType((short) 1);
    colData = findRecordByType((short) 3);
    islandData = findRecordByType((short) 6);
    remap = null;
    remapInverse = null;
    if (!schema.hasSparseFlag()) {
      for (int i = 0; i < records.length; i++) {
        if (records[i] != null) {
          short type = records[i].descriptor.typeCode;
          if (type == 15 || type == 21 || type == 18) records[i].values = null;
        }
      }
    }
  }

  /**
   * Copies the cursor's columns 1 .. dims into is[0 .. dims - 1].
   */
  final void readValues(Cursor cursor, int[] is) {
    for (short column = (short) 0; column < childCount(); column++)
      is[column] = cursor.getIntAt((short) (column + 1));
  }

  /**
   * Computes the boxes once under a lock, with a second null check inside it. Each column's box
   * starts from its two endpoint rows in leftData. It is then widened by every stored value,
   * converted as (v >> depth) + midpoint: a stored 20 at depth 2 with midpoint 96 is 101. Island
   * flags are computed in the same pass.
   */
  final void computeBounds() {
    if (colData != null && bounds == null) {
      synchronized (this) {
        if (bounds != null) return;
        int dims = childCount();
        int stride = dims << 1;
        int[] rows = new int[colData.counts[0] * stride];
        int[] leftReferences = (int[]) colData.values[0];
        int[] rightReferences = (int[]) colData.values[1];
        int[] valueOffsets = (int[]) colData.values[2];
        int[][] values = new int[childCount()][];
        int[][] leftSides = new int[childCount()][];
        for (int dim = 0; dim < dims; dim++) {
          values[dim] = (int[]) colData.values[dim + 3];
          leftSides[dim] = (int[]) leftData.values[dim + 1];
        }
        int shift = this.depth;
        for (int col = 0; col < colData.counts[0]; col++) {
          int minIndex = col * stride;
          int maxIndex = minIndex + dims;
          int left = leftReferences[col];
          int right = rightReferences[col];
          for (int dim = 0; dim < dims; dim++) {
            rows[minIndex + dim] = Math.min(leftSides[dim][left - 1], leftSides[dim][right - 1]);
            rows[maxIndex + dim] = Math.max(leftSides[dim][left - 1], leftSides[dim][right - 1]);
          }
          int start = col == 0 ? 0 : valueOffsets[col - 1];
          int end = valueOffsets[col];
          for (int j = start; j < end; j++) {
            for (int dim = 0; dim < dims; dim++) {
              int mid = midpoints[dim];
              int value = (values[dim][j] >> shift) + mid;
              if (value < rows[minIndex + dim]) rows[minIndex + dim] = value;
              if (value > rows[maxIndex + dim]) rows[maxIndex + dim] = value;
            }
          }
        }
        // Each island walks its edges in stored direction; a direction flag swaps entry and exit.
        if (islandData != null && flags == null) {
          flags = new byte[islandData.counts[0]];
          int[] edgeOffsets = (int[]) islandData.values[0];
          int[] edges = (int[]) islandData.values[1];
          boolean[] directions = (boolean[]) islandData.values[2];
          for (int island = 0; island < islandData.counts[0]; island++) {
            int start = island == 0 ? 0 : edgeOffsets[island - 1];
            int end = edgeOffsets[island];
            // An island with no edges gets 15.
            if (end - start == 0) flags[island] = 15;
            else {
              flags[island] = 0;
              int previous = 0;
              int firstNode = 0;
              for (int j = start; j < end; j++) {
                int edge = edges[j];
                int from = leftReferences[edge - 1];
                int to = rightReferences[edge - 1];
                int entry = from;
                int exit = to;
                if (directions[j]) {
                  entry = to;
                  exit = from;
                }
                // A gap between one edge's exit and the next edge's entry adds a mask, and so does
                // the closing gap from the last exit back to the first entry.
                if (entry != previous && previous != 0)
                  flags[island] |= GeoMap.computeEdgeMask(this, previous, entry);
                previous = exit;
                if (j == start) firstNode = entry;
              }
              if (firstNode != previous)
                flags[island] |= GeoMap.computeEdgeMask(this, previous, firstNode);
            }
          }
        }
        // Assigned only after filling, so the early check finds either null or a complete array.
        bounds = rows;
      }
    }
  }

  /**
   * Index is a 1-based type-3 column; with 2 dimensions, index 3 reads mins at 8 and 9 and maxes
   * at 10 and 11.
   */
  final void getRange(int index, int[] min, int[] max) {
    int dims = childCount();
    int minIndex = (index - 1) * (dims << 1);
    int maxIndex = minIndex + dims;
    for (int dim = 0; dim < dims; dim++) {
      min[dim] = bounds[minIndex + dim];
      max[dim] = bounds[maxIndex + dim];
    }
  }

  /**
   * Grows the caller's box to include the column's box, with the same indexing as getRange.
   */
  final void widenRange(int index, int[] min, int[] max) {
    int dims = childCount();
    int minIndex = (index - 1) * (dims << 1);
    int maxIndex = minIndex + dims;
    for (int dim = 0; dim < dims; dim++) {
      if (bounds[minIndex + dim] < min[dim])
        min[dim] = bounds[minIndex + dim];
      if (bounds[maxIndex + dim] > max[dim])
        max[dim] = bounds[maxIndex + dim];
    }
  }

  /**
   * Inserts the point's perimeter position into the sorted breakpoints, shifting later breakStore
   * points up by one so indexes stay paired. A position already present is ignored. With positions
   * 0, A, B, C and a new position between A and B, insertAt is 2.
   */
  private final void addBreakpoint(int x, int y) {
    int pos = GeoMap.perimeterPosition(x, y,
        super.minXY, super.maxXY);
    int length;
    int insertAt = length = breakpoints.length;
    for (int i = 0; i < length; i++) {
      if (pos == breakpoints[i]) return;
      if (pos < breakpoints[i]) {
        insertAt = i;
        break;
      }
    }
    breakStore.expand();
    int[] is = new int[length + 1];
    if (insertAt != 0) System.arraycopy(breakpoints, 0, is, 0, insertAt);
    if (insertAt != length) {
      breakStore.copyFrom(breakStore, insertAt, length - insertAt, insertAt + 1);
      System.arraycopy(breakpoints, insertAt, is, insertAt + 1,
          length - insertAt);
    }
    breakStore.setX(insertAt, x);
    breakStore.setY(insertAt, y);
    breakpoints = is;
    breakpoints[insertAt] = pos;
  }

  /**
   * Descends from an ancestor towards the nodes at targetDepth that lie across the given edge line
   * from origin and overlap the span from..to. atMax says whether origin's edge is its max side,
   * so a neighbour's min side must equal line. At the target depth, each side gets breakpoints for
   * the other's span ends that fall strictly inside its own span.
   */
  private void propagateEdge(int targetDepth, int from,
      int to, int line,
      boolean horizontal, boolean atMax,
      Subdivision origin) {
    if (depth == targetDepth) {
      if (horizontal) {
        if (super.minXY[0] < from && super.maxXY[0] > from) addBreakpoint(from,
            line);
        if (super.minXY[0] < to && super.maxXY[0] > to) addBreakpoint(to,
            line);
      } else {
        if (super.minXY[1] < from && super.maxXY[1] > from) addBreakpoint(line,
            from);
        if (super.minXY[1] < to && super.maxXY[1] > to) addBreakpoint(line,
            to);
      }
      if (horizontal) {
        int minX = super.minXY[0];
        int maxX = super.maxXY[0];
        if (((QuadNode) origin).minXY[0] < minX
            && ((QuadNode) origin).maxXY[0] > minX) origin.addBreakpoint(minX,
            line);
        if (((QuadNode) origin).minXY[0] < maxX
            && ((QuadNode) origin).maxXY[0] > maxX) origin.addBreakpoint(maxX,
            line);
      } else {
        int minY = super.minXY[1];
        int maxY = super.maxXY[1];
        if (((QuadNode) origin).minXY[1] < minY
            && ((QuadNode) origin).maxXY[1] > minY) origin.addBreakpoint(line,
            minY);
        if (((QuadNode) origin).minXY[1] < maxY
            && ((QuadNode) origin).maxXY[1] > maxY) origin.addBreakpoint(line,
            maxY);
      }
    } else {
      // Only children overlapping the span and touching the line on the neighbour side are
      // visited.
      for (short i = (short) 0; i < (short) children.length; i++) {
        if (children[i] != null) {
          Subdivision child = (Subdivision) children[i];
          if (horizontal) {
            if (((QuadNode) child).minXY[0] < to
                && ((QuadNode) child).maxXY[0] > from
                && ((atMax
                && ((QuadNode) child).minXY[1] == line)
                || (!atMax
                && ((QuadNode) child).maxXY[1] == line)))
              child.propagateEdge(targetDepth, from, to, line,
                  horizontal, atMax, origin);
          } else if (((QuadNode) child).minXY[1] < to
              && ((QuadNode) child).maxXY[1] > from
              && ((atMax && ((QuadNode) child).minXY[0] == line)
              || (!atMax
              && ((QuadNode) child).maxXY[0] == line)))
            child.propagateEdge(targetDepth, from, to, line,
                horizontal, atMax, origin);
        }
      }
    }
  }

  /**
   * Seeds the perimeter with the four corners in order min-min, max-min, max-max, min-max, with
   * increasing positions, so later breakpoints sort between them.
   */
  final void initCorners() {
    breakStore = new PointArray(4);
    breakpoints = new int[4];
    breakStore.setX(0, super.minXY[0]);
    breakStore.setY(0, super.minXY[1]);
    breakpoints[0] = 0;
    breakStore.setX(1, super.maxXY[0]);
    breakStore.setY(1, super.minXY[1]);
    breakpoints[1] = 536870912;
    breakStore.setX(2, super.maxXY[0]);
    breakStore.setY(2, super.maxXY[1]);
    breakpoints[2] = 1073741824;
    breakStore.setX(3, super.minXY[0]);
    breakStore.setY(3, super.maxXY[1]);
    breakpoints[3] = 1610612736;
    Subdivision node;
    // The first ancestor that does not share this side extends past it, so its subtree holds the
    // neighbours across that side; a null result means the side is on the outer border and nothing
    // is propagated.
    for (node = (Subdivision) parent;
         node != null && ((QuadNode) node).minXY[0] == super.minXY[0];
         node = (Subdivision) node.parent) {
      /* empty */
    }
    if (node != null) node.propagateEdge(depth, super.minXY[1], super.maxXY[1], super.minXY[0], false, false, this);
    for (node = (Subdivision) parent;
         node != null && ((QuadNode) node).maxXY[0] == super.maxXY[0];
         node = (Subdivision) node.parent) {
      /* empty */
    }
    if (node != null) node.propagateEdge(depth, super.minXY[1], super.maxXY[1], super.maxXY[0], false, true, this);
    for (node = (Subdivision) parent;
         node != null && ((QuadNode) node).minXY[1] == super.minXY[1];
         node = (Subdivision) node.parent) {
      /* empty */
    }
    if (node != null) node.propagateEdge(depth, super.minXY[0], super.maxXY[0], super.minXY[1], true, false, this);
    for (node = (Subdivision) parent;
         node != null && ((QuadNode) node).maxXY[1] == super.maxXY[1];
         node = (Subdivision) node.parent) {
      /* empty */
    }
    if (node != null) node.propagateEdge(depth, super.minXY[0], super.maxXY[0], super.maxXY[1], true, true, this);
  }

  /**
   * Perimeter position of type-1 row's point within this node's box.
   */
  final int lookupCell(int row) {
    int x = leftData.getInt(row, (short) 1);
    int y = leftData.getInt(row, (short) 2);

    return GeoMap.perimeterPosition(x, y, super.minXY,
        super.maxXY);
  }

  /**
   * Tries levels from level up to this node's depth, holding the schema lock after cancelling
   * loader work. percentage is found / (found + missing); 30 nodes found with 10 missing gives 75.
   * The first level reaching threshold returns with its result kept. Otherwise the best level is
   * searched again, and the cache is passed on only the first pass.
   */
  protected final void search(ObjectList result,
      int level, int[] min,
      int[] max, int threshold,
      MemoryCache memorycache,
      int[] percentage) {
    if (level > this.depth) return;
    synchronized (schema) {
      schema.loader.cancelFor(schema);
      int bestLevel = level;
      int bestHit = 0;
      for (; level <= this.depth; level++) {
        int assignedCount = searchLevel(result, level, min, max, memorycache);
        if (assignedCount == 0) percentage[0] = 100;
        else percentage[0] = 100 * result.size / (assignedCount + result.size);
        if (percentage[0] >= threshold) return; // good enough
        result.clear();
        if (percentage[0] > bestHit) {
          bestHit = percentage[0];
          bestLevel = level;
        }
        memorycache = null;
      }
      System.out.println(new StringBuffer().append("Returning best level ").append(bestLevel).toString());
      int assignedCount = searchLevel(result, bestLevel, min, max, memorycache);
      if (assignedCount == 0) percentage[0] = 100;
      else percentage[0] = 100 * result.size / (assignedCount + result.size);
    }
  }

  /**
   * Adds this node to result when it is at the requested level, otherwise recurses into children
   * whose tree slot intersects the box. An unloaded child counts the 2^(ownDepth - 1 - level)
   * nodes it would hold: ownDepth 5 and level 2 give 4. Visited nodes are moved to the front of
   * the cache.
   */
  private int searchLevel(ObjectList result, int level, int[] min, int[] max, MemoryCache memorycache) {
    int ownDepth = this.depth;
    int count = 0;
    if (ownDepth == level) result.add(this);
    if (ownDepth > level) {
      short childCount = (short) children.length;
      for (int i = 0; i < childCount; i++) {
        // The tree table's column 0 gives the 1-based child slot for position i.
        short slot = (short) (tree.getInt(i + 1, (short) 0) - 1);
        Subdivision child = (Subdivision) children[slot];
        if (intersects(min, max, i)) {
          if (child != null) count += child.searchLevel(result, level, min, max, memorycache);
          else count += 1 << ownDepth - 1 - level;
        }
      }
    }
    if (memorycache != null) {
      cache = memorycache.moveToFront(cache);
    }
    return count;
  }
}
