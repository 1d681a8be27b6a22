/*
 * Answers localize by reading the named system property, and ignores events and errors.
 */
package unnamed;

final class SystemProperties implements Listener {
    public final void event(Object a, Object b, Object c, Object d) {
    }

    public final void error(Object a, Object b, Object c, String d) {
    }

    public final String localize(String name) {
        return System.getProperty(name);
    }
}
