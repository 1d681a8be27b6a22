/*
 * Keeps a static table of 25 built-in type descriptors that ensureInitialized fills once; slot i
 * is reached by index, by the negative code -(i+1) or by name. initTypes first creates every slot,
 * giving each descriptor its name and code. It then adds attribute components to the composite
 * types, each naming a primitive slot by index or reusing an earlier composite. The lookup methods
 * only read the table, so they depend on ensureInitialized having run; before that every slot is
 * null and they throw NullPointerException.
 */
package unnamed;

final class TypeRegistry {

    /**
     * Slot i holds the descriptor whose code is -(i+1).
     */
    private static ClassSlot[] types = new ClassSlot[25];
    /**
     * These ids stay 0 until initTypes sets them to -15, -18 and -19.
     */
    private static short unknownTypeId = 0;
    private static short arrayTypeId = 0;
    private static short stringTypeId = 0;
    private static boolean initialized = false;

    private TypeRegistry() {
    }

    /**
     * Synchronized and guarded by the flag, so concurrent callers build the table only once.
     */
    static synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        initTypes();
        initialized = true;
    }

    private static synchronized void initTypes() {
        // The second descriptor argument is the code, -(index+1), which getTypeByCode inverts.
        types[0] = new ClassSlot(new TypeDescriptor("int", (short) -1), 4, 0);
        types[1] = new ClassSlot(new TypeDescriptor("unsignedInt", (short) -2), 4, 1);
        types[2] = new ClassSlot(new TypeDescriptor("short", (short) -3), 2, 2);
        types[3] = new ClassSlot(new TypeDescriptor("unsignedShort", (short) -4), 2, 3);
        types[4] = new ClassSlot(new TypeDescriptor("byte", (short) -5), 1, 4);
        types[5] = new ClassSlot(new TypeDescriptor("unsignedByte", (short) -6), 1, 5);
        types[6] = new ClassSlot(new TypeDescriptor("boolean", (short) -7), 1, 6);
        types[7] = new ClassSlot(new TypeDescriptor("char8", (short) -8), 1, 5);
        types[8] = new ClassSlot(new TypeDescriptor("char16", (short) -9), 2, 8);
        types[9] = new ClassSlot(new TypeDescriptor("float", (short) -10), 4, 9);
        types[10] = new ClassSlot(new TypeDescriptor("double", (short) -11), 8, 10);
        types[11] = new ClassSlot(new TypeDescriptor("shortRef", (short) -12), 4, 1);
        types[12] = new ClassSlot(new TypeDescriptor("complex", (short) -13), 1, 12);
        types[13] = new ClassSlot(new TypeDescriptor("array", (short) -14), 4, 1);
        types[14] = new ClassSlot(new TypeDescriptor("string", (short) -15), 4, 1);
        types[15] = new ClassSlot(new TypeDescriptor("typedShortRef", (short) -16), 4, 1);
        types[16] = new ClassSlot(new TypeDescriptor("longRef", (short) -17), 4, 1);
        types[17] = new ClassSlot(new TypeDescriptor("ClassIndex", (short) -18), 4, 1);
        types[18] = new ClassSlot(new TypeDescriptor("SubclusterInfo", (short) -19), 4, 1);
        types[19] = new ClassSlot(new TypeDescriptor("Any", (short) -20), 4, 1);
        types[20] = new ClassSlot(new TypeDescriptor("AttributeInfo", (short) -21), 4, 1);
        types[21] = new ClassSlot(new TypeDescriptor("AttributeArray", (short) -22), 4, 1);
        types[22] = new ClassSlot(new TypeDescriptor("StringArray", (short) -23), 4, 1);
        types[23] = new ClassSlot(new TypeDescriptor("ClassInfo", (short) -24), 4, 1);
        types[24] = new ClassSlot(new TypeDescriptor("sstring", (short) -25), 4, 1);
        unknownTypeId = -15;
        // Attribute components name their type by slot index and pass the matching descriptor,
        // e.g. 13 with getType(13), the array slot.
        TypeDescriptor stringType;
        (stringType = types[14].table)
                .addComponent(new AttributeDescriptor("index", (short) 13, getType(13), 1, null));
        stringType.addComponent(new AttributeDescriptor("values", (short) 8, getType(8), 1, null));
        TypeDescriptor refType;
        (refType = types[15].table)
                .addComponent(new AttributeDescriptor("classId", (short) 2, getType(2), 1, null));
        refType.addComponent(new AttributeDescriptor("ref", (short) 11, getType(11), 1, null));
        TypeDescriptor longRefType;
        (longRefType = types[16].table)
                .addComponent(new AttributeDescriptor("cluster", (short) 1, getType(1), 1, null));
        longRefType.addComponent(new AttributeDescriptor("classId", (short) 2, getType(2), 1, null));
        longRefType.addComponent(new AttributeDescriptor("ref", (short) 11, getType(11), 1, null));
        TypeDescriptor classIndexType = types[17].table;
        arrayTypeId = -18;
        classIndexType.addComponent(new AttributeDescriptor("classId", (short) 2, getType(2), 1, null));
        classIndexType.addComponent(new AttributeDescriptor("size", (short) 1, getType(1), 1, null));
        TypeDescriptor subclusterType = types[18].table;
        stringTypeId = -19;
        subclusterType.addComponent(new AttributeDescriptor("library", (short) 1, getType(1), 1, null));
        subclusterType.addComponent(new AttributeDescriptor("position", (short) 1, getType(1), 1, null));
        types[19].table.addComponent(new AttributeDescriptor("Any", (short) 1, getType(1), 1, null));
        // Each composite passed to addNamedComponents is filled earlier in this method:
        // AttributeInfo before AttributeArray, and string and StringArray before ClassInfo;
        // reordering these blocks changes what each later composite is given.
        TypeDescriptor attributeInfoType;
        (attributeInfoType = types[20].table)
                .addNamedComponents("name", stringType);
        attributeInfoType.addComponent(new AttributeDescriptor("classInfo", (short) 2, getType(2), 1, null));
        attributeInfoType.addComponent(new AttributeDescriptor("layout", (short) 5, getType(5), 1, null));
        TypeDescriptor attributeArrayType;
        (attributeArrayType = types[21].table)
                .addComponent(new AttributeDescriptor("index", (short) 13, getType(13), 1, null));
        attributeArrayType.addNamedComponents("values", attributeInfoType);
        TypeDescriptor stringArrayType;
        (stringArrayType = types[22].table)
                .addComponent(new AttributeDescriptor("index", (short) 13, getType(13), 1, null));
        stringArrayType.addNamedComponents("values", stringType);
        TypeDescriptor classInfoType;
        (classInfoType = types[23].table)
                .addNamedComponents("name", stringType);
        classInfoType.addComponent(new AttributeDescriptor("parent", (short) 2, getType(2), 1, null));
        classInfoType.addNamedComponents("attributes", attributeArrayType);
        classInfoType.addNamedComponents("enumStrings", stringArrayType);
    }

    static TypeDescriptor getType(int i) {
        return types[i].table;
    }

    static TypeDescriptor getUnknownType() {
        // arrayTypeId is -18 after initialization, so this returns slot 17, ClassIndex; before
        // that it is 0 and the result is null.
        return getTypeByCode(arrayTypeId);
    }

    static TypeDescriptor getUnknownRefType() {
        // stringTypeId is -19 after initialization, giving slot 18, SubclusterInfo; before that
        // the result is null.
        return getTypeByCode(stringTypeId);
    }

    /**
     * Linear search by exact name; returns null when no slot matches.
     */
    static TypeDescriptor findType(String s) {
        for (int i = 0; i < types.length; i++) {
            if (types[i].table.name.equals(s)) {
                return types[i].table;
            }
        }
        return null;
    }

    static TypeDescriptor getTypeByCode(int i) {
        // Non-negative codes return null; -1 maps to slot 0 (int) and -25 to slot 24 (sstring),
        // while codes below -25 fall outside the array and throw ArrayIndexOutOfBoundsException.
        if (i >= 0) {
            return null;
        }
        return types[-i - 1].table;
    }

    /**
     * This and getAlignment take a slot index, not a code, and read numbers fixed per slot in
     * initTypes.
     */
    static int getSize(int i) {
        return types[i].index;
    }

    static int getAlignment(int i) {
        return types[i].count;
    }

    static boolean isUnknownCode(short s) {
        // True for codes -1 to -14, the slots int through array, since unknownTypeId is -15;
        // before initialization it is 0 and every code gives false.
        if (s < 0 && s > unknownTypeId) {
            return true;
        }
        return false;
    }
}
