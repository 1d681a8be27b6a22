package unnamed;

/**
 * Describes a type: its name, type code, components and string pool.
 */
public final class TypeDescriptor {
    /** Logical type name. */
    String name; // logical name of the type
    public short typeCode; // type code
    public short depth;
    short offset;
    /** Parent type, also checked by hasType(). */
    TypeDescriptor parentType;
    /** Descriptors of this type's components. */
    public AttributeDescriptor[] components; // array of value descriptors for this type's fields
    /** Pool of strings that belong to this type. */
    public ObjectList stringPool; // associated string pool
    short endIndex;

    // Register a new attribute with the given parameters
    final void addComponent(AttributeDescriptor fieldInfo) {
        // The array grows by one on every call and keeps its order; each add copies all existing
        // descriptors.
        AttributeDescriptor[] descriptors = null;

        if (components == null) {
            descriptors = new AttributeDescriptor[1];
        } else {
            descriptors = new AttributeDescriptor[components.length + 1];
            System.arraycopy(components, 0, descriptors, 0, components.length);
        }

        descriptors[descriptors.length - 1] = fieldInfo;
        components = descriptors;
    }

    /**
     * Appends a new variable descriptor to the current collection based on the
     * fields of the {@code container} description.
     *
     * @param name Name of new field.
     * @param container Type that should have component referenced.
     */
    final void addNamedComponents(String name, TypeDescriptor container) {
        if (container.components == null) {
            // A type without components becomes a single field, with id 1 for type code -25 and
            // its signature code otherwise.
            short field_id = (container.typeCode == -25 ? 1 : container.getSignatureCode());
            addComponent(new AttributeDescriptor(name, field_id, container, 1, null));
        } else {
            // Only the first copied component carries the new name; the rest get "" and an order
            // one higher.
            short field_id = (container.components[0]).id;
            addComponent(new AttributeDescriptor(name, field_id, container, 1, (container.components[0]).defaultValue));

            for (short i = (short)1; i < container.getComponentCount(); ++i) {
                field_id = (container.components[i]).id;
                addComponent(new AttributeDescriptor("", field_id, (container.components[i]).valueType, (container.components[i]).order + 1, (container.components[i]).defaultValue));
            }
        }
    }

    // Return numbers of fields in type
    final short getComponentCount() {
        // A type without components counts as one field here but as zero in
        // getComponentArrayLength.
        return (short)(components == null ? 1 : components.length);
    }

    // Return current length of array of components
    final int getComponentArrayLength() {
        return (components == null ? 0 : components.length);
    }

    // Check if this type or one of its parent types has the given type code
    public final boolean hasType(short typeCode) {
        return this.typeCode == typeCode || parentType != null && parentType.hasType(typeCode) ? true : false;
    }

    // Return -(typeCode + 1) for codes accepted by TypeRegistry.isUnknownCode,
    // else 12
    public final short getSignatureCode() {
        // For example, an accepted code of -5 gives 4.
        return TypeRegistry.isUnknownCode(typeCode) ? (short)(-typeCode+ -1) : (short)12;
    }

    // Follows the first components from the field at fieldIndex down to an
    // array type and returns the component count of its item type
    final int getNestedCount(short fieldIndex) {
        TypeDescriptor subType = components[fieldIndex].valueType;

        // Every type on this path needs components until an array is reached, or a
        // NullPointerException follows.
        while (!subType.isArray()) {
            subType = subType.components[0].valueType;
        }

        // An array keeps its item type in component 1, as getArrayItemType also assumes.
        return subType.components[1].valueType.getComponentCount();
    }

    // Returns the index of the field following the one at [fieldIndex],
    // or 32767 if there is none
    public final short getNextIndex(short fieldIndex) {
        try {
            short nextIndex;

            if (components[fieldIndex].isTypeMismatched()) {
                // A mismatched component is followed by slots for its type's fields, which are
                // skipped. For example, index 2 with a 3-field type gives 5.
                nextIndex = (short)(fieldIndex + components[fieldIndex].valueType.getComponentCount());
            } else {
                nextIndex = (short)(fieldIndex + 1);
            }

            // 0x7fff marks that no next field exists. Any exception here, including one from a
            // null components array, becomes an IllegalArgumentException.
            return nextIndex < getComponentCount() ? nextIndex : 0x7fff;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the position within the descriptor's component array matching the
     * given entity name.
     *
     * @param name Name of the component to locate.
     */
    public final short getComponentIndex(String name) {
        // Returns the first match. Fields that addNamedComponents adds after the first are named
        // "" and cannot be found by their container's names.
        for (short i = 0; i < getComponentArrayLength(); ++i) {
            if ((components[i]).name.equals(name)) {
                return i;
            }
        }

        throw new IllegalArgumentException(name);
    }

    // Returns true if this type of data type is an array
    public final boolean isArray() {
        if (components != null) {
            AttributeDescriptor component = components[0];
            // A type is an array only when its first component has id 13 and is not mismatched.
            return component.id == 13 && !component.isTypeMismatched() ? true : false;
        }

        return false;
    }

    // Obtain the String at the given position in the string pool
    public final String getStringValue(short ordinal) {
        return (String)stringPool.items[ordinal];
    }

    // Obtain the item type of the array represented by
    // this descriptor, or an error if it is not an array
    public final TypeDescriptor getArrayItemType() throws DataException {
        if (!isArray()) {
            throw new DataException("getArrayItemClass() on a non array object");
        } else {
            return components[1].valueType;
        }
    }

    /**
     * Returns the value descriptor of a component contained in the collection
     * hosted by the current object at the location marked by {@code fieldIndex}.
     */
    public final TypeDescriptor getComponentType(short fieldIndex) {
        try {
            return (components[fieldIndex]).valueType;
        } catch (Exception e) {
            // Any exception, including one from a null components array, is reported as
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }

    // Returns the defaultValue of the component at [index], or of the
    // following component when the one at [index] has an array type
    public final TypeDescriptor getNextComponent(short index) {
        try {
            return (components[index]).valueType.isArray() ? components[(short)(index + 1)].defaultValue : components[index].defaultValue;
        } catch (Exception e) {
            throw new IndexOutOfBoundsException();
        }
    }

    // --------------------------------------

    /**
     * Constructs a new instance. Initializes the object with the provided type
     * name and code. All other values should remain on the default settings.
     *
     * @param name Name of the complex type that must be associated with the
     * current descriptor.
     * @param code Value type code for identifying the complex type by means
     * of the descriptor.
     */
    TypeDescriptor(String name, short code) {
        components = null;
        stringPool = new ObjectList();
        // This is the same value that getNextIndex returns as its end marker.
        endIndex = 32767;
        this.name = name;
        typeCode = code;
        parentType = null;
        depth = 0;
        offset = 0;
    }

    private TypeDescriptor() {
    }
}
