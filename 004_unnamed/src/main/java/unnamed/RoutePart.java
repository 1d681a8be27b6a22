/*
 * Holds one piece of a route in a ClassTable whose layout is a shared schema of ten named
 * components, built on first construction. The accessors read the table's values array at fixed
 * slots, so changing the component order in initSchema changes what they return.
 */
package unnamed;

/**
 * RoutePart represents part of a route
 * It can be a collection of route segments
 * that connects to a destination or
 * a segment or partial segment
 */
public final class RoutePart {
    private static TypeDescriptor schema;

    public final ClassTable values;
    final int number;
    boolean dirty;
    RoutePart(int number) {
        initSchema();
        this.number = number;
        dirty = false;
        values = new ClassTable();
        values.initialize(schema);
    }
    /**
     * The method is synchronized and checks for null first, so concurrent first constructions
     * build and publish the schema only once.
     */
    private static synchronized void initSchema() {
        if (schema != null) {
            return;
        }
        
        TypeDescriptor typeDescriptor = new TypeDescriptor("RoutePart", (short) 2);
        // Order matters: the values are read by position.
        typeDescriptor.addNamedComponents("length", TypeRegistry.getType(0));
        typeDescriptor.addNamedComponents("time", TypeRegistry.getType(0));
        typeDescriptor.addNamedComponents("seqno", TypeRegistry.getType(2));
        typeDescriptor.addNamedComponents("type", TypeRegistry.getType(2));
        typeDescriptor.addNamedComponents("startDir", TypeRegistry.getType(2));
        typeDescriptor.addNamedComponents("endDir", TypeRegistry.getType(2));
        typeDescriptor.addNamedComponents("name", TypeRegistry.findType("string"));
        typeDescriptor.addNamedComponents("point", TypeRegistry.getType(0));
        typeDescriptor.addNamedComponents("x", TypeRegistry.getType(0));
        typeDescriptor.addNamedComponents("y", TypeRegistry.getType(0));

        
        schema = typeDescriptor;
    }

    public final int[] getXCoords() {
        return (int[]) values.values[9];
    }
    public final int[] getYCoords() {
        return (int[]) values.values[10];
    }
    /**
     * Counts the entries of the array in slot 0, not of the coordinate arrays.
     */
    public final int getPointCount() {
        return ((int[]) (values.values[0])).length;
    }
    /**
     * Throws if index falls outside the array stored in slot 1.
     */
    public final int getTime(final int index) {
        return ((int[])(values.values[1]))[index];
    }
}
