/*
 * Holds a fixed sequence of non-null objects that never changes after construction. append builds
 * a new instance over a copied array one slot longer and leaves the receiver as it was. empty()
 * always returns the same zero-length instance.
 */
package unnamed;

public final class ImmutableArray {
	private static final ImmutableArray EMPTY = new ImmutableArray(new Object[0]);
	private final Object[] elements;
	
	private ImmutableArray(Object[] array) {
		elements = array;
	}
	
	public static ImmutableArray empty() {
		return EMPTY;
	}
	
	public final int size() {
		return elements.length;
	}
	
	public final Object get(int idx) {
		return elements[idx];
	}
	
	public final ImmutableArray append(Object element) {
		if(element == null) {
			throw new NullPointerException("May not add null as an element.");
		}
		Object[] newElements = new Object[elements.length + 1];
		System.arraycopy(elements, 0, newElements, 0, elements.length);
		newElements[elements.length] = element;
		return new ImmutableArray(newElements);
	}
	
	public final boolean equals(Object obj) {
		if(!(obj instanceof ImmutableArray)) return false;
		ImmutableArray other = (ImmutableArray) obj;
		if(elements.length != other.elements.length) return false;
		for(int i = 0; i < elements.length; ++i) {
			// Elements are never null, because append rejects null and the shared empty instance
			// holds none, so this call cannot hit a null receiver.
			if(!elements[i].equals(other.elements[i])) return false;
		}
		return true;
	}
	
	public final int hashCode() {
		int result = 31;
		for(int i = 0; i < elements.length; ++i) {
			// XOR ignores order, so [a, b] and [b, a] hash alike while equals still tells them
			// apart.
			result ^= elements[i].hashCode();
		}
		return result;
	}
	
	public final String toString() {
		if(elements.length == 0) return "[]";
		StringBuffer result = new StringBuffer("[");
		result.append(elements[0].toString());
		for(int i = 1; i < elements.length; ++i) {
			result.append(", ");
			result.append(elements[i].toString());
		}
		result.append("]");
		return result.toString();
	}
}
