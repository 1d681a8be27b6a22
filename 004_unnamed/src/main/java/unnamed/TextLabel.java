/*
 * Formats one field of a cursor as text and measures text with a font. The package constructor
 * resolves the field's index by type and field name, format reads that field, and layoutText
 * reports a width and one line height.
 */
package unnamed;

/**
<p>A TextLabel formats a field of a {@link Cursor} and measures texts with a font.</p>
 */
public class TextLabel extends StringFormatter {
  protected TextLabel() {
  }

  /** Index of the formatted field. */
  short textId = Short.MAX_VALUE;

  /** Font used to measure texts. */
  private FontStyle font;

  /**
   * Creates a label for a field of the given type.
   * @param set
   * @param type
   * @param field
   * @param font
   */
  TextLabel(final TileDataset set, final String type, final String field, final FontStyle font) {
    final TypeDescriptor clazz = set.getClassByName(type);
    textId = clazz.getComponentIndex(field);
    setFont(font);
  }

  /**
   * Changes the font.
   */
  public final void setFont(final FontStyle font) {
    this.font = font;
    // The initializer that sets lineHeight to 1 runs before any constructor body, so the height
    // set here is the value that is kept.
    lineHeight = font.font.getHeight();
  }

  /**
   * {@inheritDoc}
   */
  public String format(final Cursor cx) {
    return cx.getStringAt(textId);
  }

  /** The number of pixels used for one line. */
  private int lineHeight = 1;

  /**
   * {@inheritDoc}
   */
  public final void layoutText(final String text, final int[] dim) {
    // dim needs two slots, and setFont must have run, which the protected constructor does not do.
    dim[0] = font.font.stringWidth(text);
    dim[1] = lineHeight;
  }
}
