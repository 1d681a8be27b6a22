package unnamed;

/**
 * Turns a record into the text of its label and measures that text.
 */
public abstract class StringFormatter {
    /** The label text of the record at the cursor. */
    public abstract String format(Cursor cx);

    /** Stores the text's width in dim[0] and its height in dim[1], in pixels. */
    public abstract void layoutText(String text, int[] dim);
}
