/*
 * Provides a storage interface in which every operation does nothing. Reads return null, exists
 * returns false and getLevel returns 0, so callers see an empty store that never keeps writes.
 */
package unnamed;

public class StorageStub {
    public void write(String name, byte layer, byte[] data) {
    }

    public byte[] read(String key) {
        return null;
    }

    public boolean exists(String key) {
        return false;
    }

    public void delete(String key) {
    }

    public void setLevel(int level) {
    }

    public int getLevel() {
        return 0;
    }

    public void discard(String key) {
    }

    public void removeWithPrefix(String prefix) {
    }

    public void reset() {
    }

    public void writeInt(String key, int value) {
    }

    public void flush() {
    }

    public void close() {
    }

}
