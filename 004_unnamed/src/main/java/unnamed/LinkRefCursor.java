/*
 * Follows a reference attribute from each row of the delegate cursor and yields the referenced
 * rows through moveTo. resolveAttribute inspects the delegate's row type at construction and after
 * closeDelegate, choosing a mode by whether the attribute is an array and whether its type is
 * registry type 11 or named "LinkRefRev", and storing the refIndex that getEntry uses. In array
 * modes moveTo keeps the current row's array in rows with rowPos, so successive calls step through
 * its elements before advancing the delegate.
 */
package unnamed;

/** Cursor over the rows that a reference attribute of the delegate's rows points to. */
public final class LinkRefCursor extends DelegatingNode {
    private final String attrName;

    private Cursor rows = new Cursor ();
    /**
     * Next element of rows to return; rows starts empty so the first call loads one.
     */
    private int rowPos;
    /**
     * Class index that getEntry looks up in the delegate's owner.
     */
    private int refIndex = 0;
    private short attrIndex;

    /** 0: single value, 1: single LinkRefRev, 2: value array, 3: LinkRefRev array. */
    private int mode;

    /**
    @param attrName name of the reference attribute to follow.
    */
    public LinkRefCursor  (Cursor2 delegate, String attrName) {
        super(delegate);
        rowPos = -1;
        this.attrName = attrName;
        resolveAttribute();
    }

    public final void closeDelegate() throws DataException {
        super.closeDelegate();
        resolveAttribute();
    }

    private void resolveAttribute() {
        try {
            // Without a delegate nothing is resolved and mode stays 0.
            if (unwrap() == null) {
                return;
            }
            TypeDescriptor parentType = super.delegate.getEntry();
            attrIndex = parentType.getComponentIndex(attrName);
            TypeDescriptor attrType = parentType.getComponentType(attrIndex);
            if (attrType.isArray()) {
                // For registry type 11 the target class is the typeCode of the component following
                // the attribute; for LinkRefRev it is the typeCode of that type's first column.
                if (attrType.getArrayItemType() == TypeRegistry.getType(11)) {
                    TypeDescriptor t = parentType.getNextComponent(attrIndex);
                    refIndex = t.typeCode;
                    mode = 2;
                }
                else if (attrType.getArrayItemType().name.equals("LinkRefRev")) {
                    TypeDescriptor firstColumn = attrType.getArrayItemType()
                            .getNextComponent((short) 0);
                    refIndex = firstColumn.typeCode;
                    mode = 3;
                }
                else {
                    throw new DataException ("Attribute is not a reference");
                }
            }
            else {
                if (attrType == TypeRegistry.getType(11)) {
                    TypeDescriptor t = parentType.getNextComponent(attrIndex);
                    refIndex = t.typeCode;
                    mode = 0;
                }
                else if (attrType.name.equals("LinkRefRev")) {
                    TypeDescriptor firstColumn = attrType.getNextComponent ((short) 0);
                    refIndex = firstColumn.typeCode;
                    mode = 1;
                }
                else {
                    throw new DataException ("Attribute is not a reference");
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets a DataException or any other Throwable leave this method unchanged
            // without a throws clause.
            throw rethrow(thrown);
        }
    }

    public final boolean moveTo(AbstractRenderer target) throws DataException {
        // One row buffer is reused for every delegate step.
        final AbstractRenderer scratch = super.delegate.getCurrent();
        switch (mode) {
            case 0:
                // Delegate rows whose attribute child is null are skipped; the first non-null one
                // is returned.
                while (super.delegate.moveTo(scratch)) {
                    Cursor origAttr;
                    if ((origAttr = scratch.getChild(attrIndex)) != null) {
                        target.assignFrom(origAttr);
                        return true;
                    }
                }
                return false;
            case 1:
                // Unlike mode 0, no rows are skipped: the first element's column 0 is taken from
                // every delegate row.
                if (super.delegate.moveTo(scratch)) {
                    target.assignFrom(scratch.withOffset(attrIndex).advance(0).getChild((short) 0));
                    return true;
                }
                return false;
            case 2:
            case 3:
                // Loads the next delegate row whose array is non-empty; arrays of sizes 2, 0 and 1
                // yield three targets, then false.
                if (rows.isEmpty() || rowPos >= rows.getSize()) {
                    while (super.delegate.moveTo(scratch)) {
                        rows = scratch.withOffset(attrIndex);
                        rowPos = 0;
                        if (rows.getSize() > 0) break;
                    }
                }
                if (rows.isEmpty() || rowPos >= rows.getSize()) {
                    return false;
                }
                if (mode == 2) {
                    Cursor toString_Stringref;
                    int refRow;
                    // A stored 0 means no reference and assigns null; other values are row numbers
                    // counted from 1, hence refRow - 1.
                    if ((refRow = (toString_Stringref = rows.advance(rowPos)).getInt()) == 0) {
                        target.assignFrom(null);
                    }
                    else {
                        // Cursor on the referenced row of the field's target type.
                        TypeDescriptor schemaType = toString_Stringref.store.descriptor;
                        // The target table is found through the typeCode of the field's
                        // defaultValue.
                        short fieldIndex = toString_Stringref.index;
                        TypeDescriptor stringref = schemaType.components[fieldIndex].defaultValue;
                        ClassTable stringrefType = toString_Stringref.strings.findRecordByType(stringref.typeCode);
                        target.assignFrom(new Cursor (stringrefType, toString_Stringref.strings, (short) 0, refRow - 1, (short) 0, null));
                    }
                }
                else {
                    target.assignFrom(rows.advance(rowPos).getChild((short) 0));
                }
                rowPos++;
                return true;
            default:
                break;
        }
        return false;
    }

    public final TypeDescriptor getEntry() {
        return super.delegate.getOwner().getClassAt((short) refIndex);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
