/*
 * Wraps another Cursor2 and forwards reads and reset to it, so a subclass overrides only the calls
 * it changes, and wrappers can stack into a chain. Both closeDelegate and unwrap walk that chain
 * down to the first delegate that is not a DelegatingNode.
 */
package unnamed;

/**
<p>DelegatingNode is a cursor that forwards its calls to another cursor.</p>
 */
public abstract class DelegatingNode extends Cursor2 {

  /**
   * the cursor calls are forwarded to
   */
  public Cursor2 delegate;

  public DelegatingNode(final Cursor2 delegate) {
    this.delegate = delegate;
  }

  /**
   * {@inheritDoc}
   */
  public void reset() {
    delegate.reset();
  }

  /**
   * {@inheritDoc}
   */
  public TypeDescriptor getEntry() {
    return delegate.getEntry();
  }

  /**
   * {@inheritDoc}
   */
  public final int getIndex() {
    return delegate.getIndex();
  }

  /**
   * {@inheritDoc}
   */
  public final boolean isValid() {
    return delegate.isValid();
  }

  /**
   * {@inheritDoc}
   */
  public final TileDataset getOwner() {
    return delegate.getOwner();
  }

  /**
   * {@inheritDoc}
   */
  public void closeDelegate()
    throws DataException {
    // A null delegate means there is nothing to close. Otherwise the call recurses through nested
    // wrappers, and only the innermost plain cursor is reset.
    if (delegate != null) {
      if (delegate instanceof DelegatingNode) {
        ((DelegatingNode) delegate).closeDelegate();
      } else {
        delegate.reset();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public final AbstractRenderer getCurrent() {
    return delegate.getCurrent();
  }

  /**
   * {@inheritDoc}
   */
  public final Cursor2 unwrap() {
    DelegatingNode it = this;
    // For a chain A→B→C where C is a plain cursor, the walk stops on B and returns C. A null
    // delegate ends the walk early, and null is returned.
    for (DelegatingNode mock = this; mock != null; mock = (DelegatingNode) it.delegate) {
      it = mock;
      Cursor2 next;
      if ((next = mock.delegate) == null || !(next
                                            instanceof DelegatingNode))
        break;
    }
    return it.delegate;
  }

  /**
   * {@inheritDoc}
   */
  public final boolean isEmpty() {
    // Returns true whatever the delegate holds.
    return true;
  }
}
