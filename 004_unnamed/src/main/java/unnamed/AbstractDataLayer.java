/*
 * Abstract node over a Cursor2 whose subclasses report readiness and build a Record data source.
 */
package unnamed;

public abstract class AbstractDataLayer extends DelegatingNode {

    public abstract boolean isReady();

    public abstract Record createDataSource() throws DataException;

    protected AbstractDataLayer(Cursor2 cursor) {
        super(cursor);
    }
}
