/*
 * Placeholder data object whose type name reads "no object".
 */
package unnamed;

final class NoObjectLabel extends DataObject {


    protected final String getTypeName() {
        return "no object";
    }
}
