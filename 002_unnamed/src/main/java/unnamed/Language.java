package unnamed;

/**
 * User interface language.
 *
 */
public interface Language {
    /** Returns the name of the language. */
    String getName();

    /** Initialises the language. */
    void loadStrings();
}
