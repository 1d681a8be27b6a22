/*
 * Holds a sprite's offsets, pixels and mask; update does nothing here.
 */
package unnamed;

public class SpriteBase
{
	short offsetX;

	short offsetY;

	int[] pixels;

	int[] mask;

	public void update()
	{
	}
}
