package unnamed;

/**
 * Base class for data objects whose entries can be looked up by name and
 * that may be read as integer, double, string or boolean values.
 */
public abstract class DataObject {
    /** Shared NullObjectLabel instance. */
    private static DataObject instance;
    /** Cached sentinel value designating the lack of valid payload. */
    private static DataObject notFoundSentinel;

    /**
     * Returns the current object as an integer value if it contains one.
     * Throws an Exception if it has no such representation.
     */
    public int toInt() {
        // sneakyThrow lets these methods throw a checked Exception without declaring it; getInt
        // and the other getters catch it and return their default.
        throw sneakyThrow(new Exception("Object has no integer representation."));
    }

    /**
     * Returns the current object as a double value if it contains one.
     * Throws an Exception if it has no such representation.
     */
    public double toDouble() {
        throw sneakyThrow(new Exception("Object has no double representation."));
    }

    /**
     * Returns the current object as a text value if it contains one.
     * Throws an Exception if it has no such representation.
     */
    public String toText() {
        throw sneakyThrow(new Exception("Object has no string representation."));
    }

    /**
     * Returns the current object as a boolean value if it contains one.
     * Throws an Exception if it has no such representation.
     */
    public boolean toBoolean() {
        throw sneakyThrow(new Exception("Object has no boolean representation."));
    }

    /**
     * Looks up a child entry designated by the given path string. This base
     * implementation has no entries and returns {@code payload}.
     *
     * @param path Entry alias that needs to be resolved.
     * @param nullable Context value passed on by the caller.
     * @param payload Value to return when no entry is found.
     * @return The found entry, or {@code payload} if there is none.
     */
    public DataObject lookup(String path, DataObject nullable, DataObject payload) throws CodedException {
        // Subclasses override this; returning payload tells callers that nothing was found.
        return payload;
    }

    /**
     * Returns the child entry whose key is the decimal string of
     * {@code index}. Throws an Exception if no such entry is found.
     *
     * @param index Key used for looking up the requested entry.
     * @return The resulting child object of the current object's lookup result.
     */
    public final DataObject getEntryByInt(int index) {
        return getEntry(Integer.toString(index), null);
    }

    /**
     * Looks up a named entry in the structure provided by the current object
     * using the lookup() method. The caller is responsible for casting the
     * resulting object to the appropriate type. An Exception is thrown, if the
     * entry with the specified key could not be found.
     *
     * @param key Path for the entry to be requested.
     * @param nullable Context value passed on to lookup().
     * @return The resulting object of the lookup operation.
     */
    public final DataObject getEntry(String key, DataObject nullable) {
        try {
            // lookup returns its payload argument when the entry is missing, so the sentinel tells
            // absence apart from any stored value. A null result is returned as it is.
            DataObject result = lookup(key, nullable, getNotFound());

            // Compared by reference; this works only because getNotFound always hands out the same
            // instance.
            if (result == getNotFound()) {
                throw new Exception(new StringBuffer().append("Entry not found: ").append(key).append(" (in ISObject type ").append(getTypeName()).append(")").toString());
            } else {
                return result;
            }
        } catch (Throwable e) {
            // Rethrows every Throwable unchanged, including the not-found Exception, so callers
            // see it unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Assigns a new value to the entry with the given key. This base
     * implementation holds no entries and always throws an Exception.
     *
     * @param key Key to be used for querying the child value of the current
     * object.
     * @param value New value to be assigned with the requested key.
     */
    public void setEntry(String key, DataObject value) {
        throw sneakyThrow(new Exception(new StringBuffer().append("Entry not found: ").append(key).toString()));
    }

    // Returns the shared NullObjectLabel instance.
    public static DataObject getInstance() {
        // Created on first use and then shared by every getter as lookup's context value.
        if (instance == null) {
            instance = new NullObjectLabel();
        }

        return instance;
    }

    /**
     * Returns an integer value from the current object located at the
     * {@code path} location. If the lookup operation fails or the value does
     * not exist, {@code nullable} will be returned instead.
     *
     * @param path Entry alias that needs to be resolved.
     * @param nullable Default value to return if the lookup failed.
     * @return Resulting integer value from the current object or {@code
     * nullable} on failure.
     */
    public final int getInt(String path, int nullable) {
        try {
            // Unlike getEntry, the getters pass the shared instance as context instead of a caller
            // value.
            DataObject result = lookup(path, getInstance(), getNotFound());

            if (result == getNotFound()) {
                return nullable;
            } else {
                return result.toInt();
            }
        } catch (Exception e) {
            return nullable;
        }
    }

    /**
     * Returns a boolean value from the current object located at the
     * {@code path} location. If the lookup operation fails or the value does
     * not exist, {@code nullable} will be returned instead.
     *
     * @param path Entry alias that needs to be resolved.
     * @param nullable Default value to return if the lookup failed.
     * @return Resulting boolean value from the current object or {@code
     * nullable} on failure.
     */
    public final boolean getBoolean(String path, boolean nullable) {
        try {
            DataObject result = lookup(path, getInstance(), getNotFound());

            if (result == getNotFound()) {
                return nullable;
            } else {
                return result.toBoolean();
            }
        } catch (Exception e) {
            return nullable;
        }
    }

    /**
     * Returns a double value from the current object located at the
     * {@code path} location. If the lookup operation fails or the value does
     * not exist, {@code nullable} will be returned instead.
     *
     * @param path Entry alias that needs to be resolved.
     * @param nullable Default value to return if the lookup failed.
     * @return Resulting double value from the current object or {@code
     * nullable} on failure.
     */
    public final double getDouble(String path, double nullable) {
        try {
            DataObject result = lookup(path, getInstance(), getNotFound());

            if (result == getNotFound()) {
                return nullable;
            } else {
                return result.toDouble();
            }
        } catch (Exception e) {
            return nullable;
        }
    }

    /**
     * Returns the string value from the current object located at the
     * {@code path} location. If the lookup operation fails or the value does
     * not exist, {@code nullable} will be returned instead.
     *
     * @param path Entry alias that needs to be resolved.
     * @param nullable Default value to return if the lookup failed.
     * @return Resulting string value from the current object or {@code
     * nullable} on failure.
     */
    public final String getString(String path, String nullable) {
        try {
            DataObject result = lookup(path, getInstance(), getNotFound());

            if (result == getNotFound()) {
                return nullable;
            } else {
                return result.toText();
            }
        } catch (Exception e) {
            return nullable;
        }
    }

    /**
     * Returns the string value of the child whose key is the decimal string
     * of {@code index}.
     *
     * @param index Index at which the child should be located.
     * @return Resulting string value of the above lookup operation or {@code
     * null} on failure.
     */
    public final String getStringByInt(int index) {
        // Yields null when the entry is missing or has no text form.
        return getString(Integer.toString(index), null);
    }

    /**
     * Returns null
     *
     * @return null
     */
    public Object getPayload() {
        return null;
    }

    /**
     * Returns the cached sentinel object used to evaluate if mapping attempt
     * returned a valid value object.
     *
     * @return Sentinel object.
     */
    private static DataObject getNotFound() {
        // Must stay a single instance; the identity comparisons in getEntry and the getters depend
        // on it.
        if (notFoundSentinel == null) {
            notFoundSentinel = new NoObjectLabel();
        }
        return notFoundSentinel;
    }

    /**
     * Returns the text representation of this object.
     *
     * @return The instance's text value.
     */
    public String asText() {
        return toText();
    }

    /**
     * Returns the type name used in error messages.
     */
    protected abstract String getTypeName();

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable leaves unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
