/*
 * Holds one immutable description of a type component, built only by package code. The two flags
 * read it to tell composite value types and reference targets apart.
 */
package unnamed;

/**
 * One component of a type: its name, its storage code (id), its value type, its nesting order and,
 * for references, the type it points to (defaultValue).
 */
public final class AttributeDescriptor {
    public final String name;
    /** Storage code: the signature code of a built-in type (0 int .. 13 array), 11 for a reference. */
    public final short id;
    public final TypeDescriptor valueType;
    /** 1 for a component of the type itself, one more per level of nesting. */
    public final int order;
    /** The referenced type of a reference component, else null. */
    public final TypeDescriptor defaultValue;

    AttributeDescriptor(String name, short id, TypeDescriptor valueType, int order, TypeDescriptor defaultValue) {
        this.name = name;
        this.id = id;
        this.valueType = valueType;
        this.order = order;
        this.defaultValue = defaultValue;
    }

    /**
     * True when this component stands for a composite type whose other fields take the columns
     * that follow it.
     */
    final boolean isTypeMismatched() {
        return valueType.components != null;
    }

    /**
     * True when a referenced type is set, which by the field's rule marks a reference component.
     */
    final boolean hasDefault() {
        return defaultValue != null;
    }
}
