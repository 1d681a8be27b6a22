/*
 * Keeps a route section between startPoint and the searchState tracker, moving it forward with
 * step, backward with startReverse, or on position updates, by starting walkers that isReady polls
 * to completion. As a route listener, a load event wakes threads waiting on this object, and a
 * position update is answered through a Boolean slot.
 */
package unnamed;

public final class RouteNavigator implements Listener
{
	public RouteNavigator (Route map)
	{
		this.map = map;
		this.startPoint = new TilePosition(
			this.map);
		this.searchState = new BearingTracker(
			this.map);
		this.maxSteps = 20;
		this.map.addListener(this);
	}
	public final Route map;
	public final TilePosition startPoint;
	public final BearingTracker searchState;
	private int maxSteps;
	private ViewHandler activeSearch;
	public final synchronized boolean isReady()
	{
		// A closed route reports ready before any pending search is polled.
		if (this.map.isClosed())
			return true;
		if (this.activeSearch != null)
		{
			if (this.activeSearch.isReady() == false)
				return false;
			
			// Dropped once done, so later calls go straight to the state checks.
			this.activeSearch = null;
		}
		if (this.startPoint.isReady() && this.searchState.isValid())
			return true;
		return false;
	}
	public final synchronized void step()
		throws DataException
	{
		this.advanceRoute();
	}
	private synchronized void advanceRoute()
		throws DataException
	{
		if (this.isReady() == false)
			throw new DataException("RouteIterator not ready");
		
		// The old end becomes the new start before a walker moves searchState on; at the last
		// position only this copy happens.
		this.startPoint
			.copyFrom(
				this.searchState.position);
		if (this.searchState.position.isLast() == false)
			this.activeSearch = new PageWalker(
				this.searchState,
				this.searchState.position,
				Integer.MAX_VALUE);
	}
	public final synchronized void startReverse()
		throws DataException
	{
		if (this.isReady() == false)
			throw new DataException("RouteIterator not ready");

		if (this.searchState.position.isStart())
			return;

		// Once polled to completion, PathSearch writes the found anchor into startPoint.
		this.activeSearch = new PathSearch(this.searchState, this.startPoint);
	}
	public final String getStartName()
	{
		if (this.startPoint.isReady())		
		return this.startPoint.getName();
		return null;
	}
	public final String getEndName()
	{
		if (this.searchState.isActive())
			return this.searchState.position.getName();
		return null;
	}
	public final void event (Object subject, Object k, Object stuff, Object verb)
	{
		if (subject == Route.ROUTE_LOADED_EVENT)
			this.wakeWaiters();
		else
			if (subject == "position update callback message")
				((Boolean[])stuff)[0] = new Boolean(this.updateRoute());
	}
	private synchronized boolean updateRoute()
	{
		ViewHandler activeSearch;
		// Limited to maxSteps (20) steps; if it does not finish at once, it replaces any pending
		// search for isReady to poll, and the update answers false.
		activeSearch = new PageWalker(this.searchState, this.startPoint, this.maxSteps);
		if (activeSearch.isReady() == false)
		{
			this.activeSearch = activeSearch;
			return false;
		}
		return true;
	}
	private synchronized void wakeWaiters() { this.notifyAll(); }
	public final void error(Object subject, Object verb, Object obj, String msg) { }
}
