/*
 * Walks a fresh tracker forward along the same route from the given tracker's route, stopping at
 * the first state that is no longer before the given tracker's old position. While walking, start
 * is overwritten with each state that is still before that position, so its anchor ends as the
 * last one before it, and that anchor is copied into the listener position. isReady resumes the
 * walk on each call and must be polled until it returns true.
 */
package unnamed;

public final class PathSearch implements ViewHandler
{
	public PathSearch (BearingTracker src, TilePosition dst)
	{
		this.target = new TilePosition(
			src.position);
		this.start = src;

		this.start.clearValues();
		this.listener = dst;
		this.current =
			new BearingTracker(
				src.position.route);

		this.iterator = new PageWalker(this.current, this.current.position, Integer.MAX_VALUE);
	}
	private TilePosition target;
	private BearingTracker current;
	private BearingTracker start;
	private TilePosition listener;
	private PageWalker iterator;
	public final boolean isReady()
	{
		while (this.iterator.isReady() &&
			this.current.isValid())
			{
				int row;
				int col;
				row = this.current.position.row;
				col = this.current.position.column;
				// Order is row, then column, then progress; equal row, column and progress already
				// counts as reached.
				if (!(row < this.target.row ||
					row == this.target.row &&
					(col < this.target.column ||
					col == this.target.column &&
					this.current.position.progress < this.target.progress)))
					{
						this.listener.copyFrom(
							this.start.anchor);
						return true;
					}
				this.start.position.copyFrom(this.current.position);
				this.start.anchor.copyFrom(this.current.anchor);
				this.start.orientation.copyFrom(this.current.orientation);
				this.start.enabled = this.current.enabled;
				this.iterator = new PageWalker(
					this.current, this.current.position, Integer.MAX_VALUE);
			}
		return false;
	}
	private PathSearch () {}
}
