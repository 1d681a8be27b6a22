package unnamed;

import java.util.NoSuchElementException;

/**
 * This is a standard structure for a doubly-linked list.
 */
public final class DoublyLinkedList {
	/** an "end of list" terminating element except without the value */
	final protected transient LinkedNode header;
	
	/** The count of elements currently in the list */
	protected transient int size;
	
	/** Create a new, empty doubly-linked list */
	public DoublyLinkedList() {
		// The header is a sentinel with a null value that links to itself when the list is empty,
		// so splicing never has to test for null neighbours.
		header = new LinkedNode(null, null, null);
		size = 0;
		header.next = header.prev = header;
	}
	
	/** Get the first value in the list, but do not remove it. */
	public final Object getFirst() {
		if (size == 0) {
			throw new NoSuchElementException();
		} else {
			return header.next.value;
		}
	}
	
	/** Remove the first value in the list */
	public final Object removeFirst() {
		// On an empty list header.next is the header itself, so removeNode throws
		// NoSuchElementException.
		Object ret = header.next.value;
		removeNode(header.next);
		return ret;
	}
	
	/** Add a value to the end of the list */
	public final void addLast(Object o) {
		addBefore(o, header);
	}
	
	/** How many members are in the list */
	public final int getSize() {
		return size;
	}
	
	/**
	 * Get an iterator over the list, starting at the given index
	 */
	public final ListCursor listIterator(int start) {
		return new ListCursor(this, start);
	}
	
	/** Add an object before the previously existing pNode */
	final protected LinkedNode addBefore(Object o, LinkedNode pNode) {
		LinkedNode pn;
		// The new node takes pNode as next and pNode's old prev as prev, and the two lines below
		// link it in. Adding before header appends at the tail.
		pn = new LinkedNode(o, pNode.prev, pNode);
		pn.prev.next = pn;
		pn.next.prev = pn;
		size++;
		return pn;
	}
	
	/** Remove the specified node from the list */
	final protected void removeNode(LinkedNode pNode) {
		if (pNode == header) {
			throw new NoSuchElementException();
		}
		
		// The removed node keeps its own links.
		pNode.prev.next = pNode.next;
		pNode.next.prev = pNode.prev;
		size--;
	}
}
