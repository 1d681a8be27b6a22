package unnamed;

/**
 * Raised when geodata or a server reply cannot be read.
 */
public final class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
