/*
 * Placeholder data object whose type name reads "null object".
 */
package unnamed;

final class NullObjectLabel extends DataObject {


    protected final String getTypeName() {
        return "null object";
    }
}
