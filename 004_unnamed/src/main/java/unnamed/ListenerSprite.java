/*
 * update hands result to the listener as a geodata event, if a listener is set.
 */
package unnamed;

final class ListenerSprite extends SpriteBase {

	Listener listener;
	Boolean result;

	public final void update()
	{
		if(listener == null)
		{
			return;
		}

		listener.event(TileLoader.GEODATA_EVENT, null, null, result);
	}

}
