/*
 * Holds attributes in public fields that callers write directly; visible starts false and flags
 * starts at 0.
 */
package unnamed;

/**
<p>Mutable record of attributes attached to a renderer node.</p>
 */
public class Record {
  public short x,y;
  public String label;
  public boolean visible = false;
  public short style;
  public int count;
  public int index;
  public short flags = 0;
}
