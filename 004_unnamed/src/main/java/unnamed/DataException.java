/*
 * An IOException subtype that carries only a message and is thrown when reading fails.
 */
package unnamed;

/**
 * Raised when geodata or a server reply cannot be read.
 */
public final class DataException extends java.io.IOException {
    public DataException(String message) {
        super(message);
    }
}
