/*
 * A cursor over DoublyLinkedList nodes, where the header node marks both ends. next is the node
 * getCurrent will return, and last is the node that setValue and remove act on.
 */
package unnamed;

/**
 * A position in a DoublyLinkedList. It starts on the element at the given index; getCurrent
 * returns that element and moves on to the next, while setValue and remove act on the element
 * returned last (or the starting one).
 */
public final class ListCursor {
    private final DoublyLinkedList list;
    private LinkedNode next;
    private LinkedNode last;

    ListCursor(DoublyLinkedList list, int start) {
        this.list = list;
        LinkedNode node = list.header.next;
        // Stops at the header if start is past the end, and the cursor then has no next element.
        for (int i = 0; i < start && node != list.header; i++) {
            node = node.next;
        }
        next = last = node;
    }

    private ListCursor(ListCursor other) {
        list = other.list;
        next = other.next;
        last = other.last;
    }

    public final boolean hasNext() {
        return next != list.header;
    }

    public final Object getCurrent() {
        last = next;
        next = next.next;
        return last.value;
    }

    public final void setValue(Object value) {
        last.value = value;
    }

    public final void remove() {
        // Before any getCurrent call, next and last are the same node, so next moves on first and
        // iteration continues after the removed node.
        if (next == last) {
            next = last.next;
        }
        list.removeNode(last);
    }

    public final ListCursor copy() {
        // The copy shares the list but moves on its own.
        return new ListCursor(this);
    }
}
