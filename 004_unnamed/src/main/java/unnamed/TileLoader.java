/*
 * Queues tile load jobs for quadtree clusters and runs them on one low-priority worker thread that
 * starts with the first queued job. Jobs are CacheKey2 entries in a list guarded by this object's
 * monitor in request, takeJob, cancelFor and splitJob; their pending field goes from 0 to 2 when
 * taken and to 4 in load. Subclasses implement processJob, and load queues a loaded node's
 * overlapping empty children.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public abstract class TileLoader implements Runnable
{
	TileLoader (String name, String fields) throws DataException
	{
		try
		{
			this.name = name;
			this.prefix = fields;
			// Created here but started only by request when it first queues a job.
			this.worker = new Thread(
				(Runnable) this,
				"TileLoader");
		}
		catch (IllegalArgumentException e) { throw new DataException(e.getMessage()); }
	}
	public abstract void onSourceChanged (TileDataset tileSetEn);
	/**
	 * Built with new String so each event has its own identity for reference comparison.
	 */
	public static final Object BUSY_EVENT = new String("TileLoader.BUSY_EVENT");
	public static final Object GEODATA_EVENT = new String("TileLoader.GEODATA_EVENT");
	private boolean running;
	private final Thread worker;
	protected final ObjectList jobs = new ObjectList();
	private final String name;
	protected final String prefix;
	protected final Vector consumers = new Vector();
	protected final StringBuffer buffer = new StringBuffer();
	public final String getName() { return this.name; }
	protected void onShutdown() {}
	public final int getState() { return this.state; }
	protected int state = 1;
	public final void stop()
	{
		// Clearing running and notifying ends takeJob's wait, so it returns null and run exits;
		// join returns at once if the worker never started.
		this.onShutdown();
		synchronized (this)
		{
			this.running = false;
			this.notifyAll();
		}
		try
		{
			this.worker.join();
		}
		catch (InterruptedException ie)
		{}
		this.state = 1;
	}
	protected void onTileReady (QuadNode tile) {}
	public final synchronized void cancelFor (TileDataset ts)
	{
		// Loaded jobs (state 4) of this dataset are attached and reported ready; state 5 jobs are
		// dropped for any dataset. i steps back after each removal so the same index is checked
		// again.
		for (int i = 0; i < this.jobs.size; i++)
		{
			CacheKey2 key;
			if ((key = (CacheKey2) this.jobs.items[i]).pending == 4 &&
				key.owner.schema == ts)
			{
				key.owner.attachChild (key.parent, key.classId, key.owner.schema.cache);
				if (key.parent instanceof Subdivision)
					((Subdivision) key.parent).initCorners();
				this.onTileReady(key.parent);
				this.jobs.removeAt (i);
				i--;
				continue;
			}
			if (key.pending == 5)
			{
				this.jobs.removeAt (i);
				i--;
				continue;
			}
		}
	}
	/**
	 * Starts from the urgency in offsetX and raises it to the owner depth of each unloaded job
	 * tied to or overlapping the sprite: urgency 3 with overlapping depths 5 and 7 gives 7.
	 */
	protected final int getPriority (SpriteBase so)
	{
		int priority;
		priority = so.offsetX;
		for (int i = 0; i < this.jobs.size; i++)
		{
			CacheKey2 ke;
			if ((ke = (CacheKey2) this.jobs.items[i]).pending != 4)
			{
				if (ke.cursor == so ||
					GeoMap.overlapsRect(
						so.pixels,
						so.mask,
						ke.cursor.pixels,
						ke.cursor.mask))
					priority = Math.max(priority, ke.owner.depth);
			}
		}
		return priority;
	}
	public final SpriteBase request (ObjectList references, int urgency, int[] xy, int[] polarity, SpriteBase so)
	{
		boolean notify;
		CacheKey2 ke;
		SpriteBase sprite;
		notify = false;
		synchronized (this)
		{
			// With no references, both offsets get the urgency and so is returned, possibly null.
			if (references.size == 0)
			{
				if (so != null)
					so.offsetY = so.offsetX = (short) urgency;
				return so;
			}
			sprite = so == null ? (so = new SpriteBase()) : so;
			sprite.offsetX = (short) urgency;
			sprite.offsetY = 20;
			sprite.pixels = xy;
			sprite.mask = polarity;
			// This sprite's jobs not yet taken by the worker are dropped, so a new request
			// replaces them.
			for (int i = 0; i < this.jobs.size; i++)
				if ((ke = (CacheKey2) this.jobs.items[i]).pending == 0 &&
					ke.cursor == sprite)
				{
					this.jobs.removeAt(i);
					i--;
				}
			for (int i = 0; i < references.size; i++)
			{
				int m;
				// Only references not already queued (by equals) whose child slot is still empty
				// get queued.
				for (m = 0; m < this.jobs.size; m++)
					if (this.jobs.items[m].equals(
						references.items[i]))
						break;
				if (m != this.jobs.size)
					continue;
				short childKey;
				Cluster tileSet;
				tileSet = ((ke = (CacheKey2) references.items[i]).owner);
				if (tileSet.children[childKey = tileSet.findChildIndex (ke.level, ke.row)] == null)
				{
					ke.cursor = sprite;
					ke.pending = 0;
					this.jobs.add(ke);
					notify = true;
				}
			}
			sprite.offsetY = (short) this.getPriority(sprite);
		}
		if (notify == false)
			return sprite;
		if (this.running == false)
		{
			this.running = true;
			this.worker.setPriority(
				Thread.MIN_PRIORITY);
			this.worker.start();
		}
		synchronized (this)
		{
			this.notifyAll();
		}
		return sprite;
	}
	protected CacheKey2 findJob (int status)
	{
		CacheKey2 job;
		for (int i = this.jobs.size, k = 0; k < i; k++)
			if ((job = (CacheKey2) this.jobs.items[k]).pending == status)
				return job;
		return null;
	}
	private synchronized CacheKey2 takeJob()
	{
		try
		{
			CacheKey2 result;
			while (this.running)
			{
				// New jobs come first; marking them 2 stops them being handed out twice, while a
				// state 3 job is returned on every call until its state changes.
				if ((result = this.findJob(0)) != null)
				{
					result.pending = 2;
					return result;
				}
				if ((result = this.findJob(3)) != null)
					return result;
				this.wait();
			}
		}
		catch (InterruptedException e)
		{
			if (this.running)
				Logger.logError("TileLoader intterrupted while waiting for jobs", e);
		}
		return null;
	}
	protected abstract void processJob (CacheKey2 cacheKey) throws IOException;
	private synchronized void splitJob (Cluster source, CacheKey2 target)
	{
		QuadNode path;
		SpriteBase cursor = target.cursor;
		int lim;
		CacheKey2 pointer;
		int col;
		int row;
		path = (QuadNode) source;
		// Children are queued only while the cursor's urgency is below this node's depth, and only
		// for empty slots whose bounds overlap the cursor's rectangle.
		if (source != null &&
			cursor.offsetX < path.depth)
		{
			lim = path.childCount();
			for (short i = 0; i < (short) path.children.length; i++)
				if (path.children[i] == null)
				{
					int[] min = new int[lim];
					int[] max = new int[lim];
					path.getMaxBounds(
						i, min);
					path.getMinBounds(
						i, max);
					if (GeoMap.overlapsRect(
						cursor.pixels, cursor.mask, min, max))
					{
						col = path.getFieldOffset(i);
						row = path.getFieldType(i);
						short level = path.findChildIndex(col, row);
						pointer = new CacheKey2(path, col, row, level);
						pointer.cursor = cursor;
						pointer.pending = 0;
						this.jobs.add(pointer);
					}
				}
		}
		int priority;
		if ((priority = this.getPriority(cursor)) < cursor.offsetY)
		{
			cursor.offsetY = (short) priority;
			cursor.update();
		}
	}
	protected final void evictIfLowMemory()
	{
		int totalJobs;
		int lockedTiles;
		CacheKey2 oldest;
		CacheKey2 newest;
		int newestIdx;
		// Proceeds only when free memory is at most 350000 bytes and at least eight loaded jobs
		// exist.
		if (Runtime.getRuntime().freeMemory() > 350000L)
			return;
		oldest = null;
		newest = null;
		newestIdx = 0;
		lockedTiles = 0;
		synchronized (this)
		{
			totalJobs = this.jobs.size;
			for (int i = 0; i < totalJobs; i++)
			{
				CacheKey2 slot;
				// oldest is the first loaded job; newest is the last loaded job sharing its
				// cursor, kept with its index.
				if ((slot = (CacheKey2) this.jobs.items[i]).pending == 4)
				{
					lockedTiles++;
					if (oldest == null)
						oldest = slot;
					if (slot.cursor == oldest.cursor)
					{
						newest = slot;
						newestIdx = i;
					}
				}
			}
		}
		if (lockedTiles < 8)
			return;
		int oldPrio;
		oldPrio = this.getPriority(oldest.cursor);
		oldest.cursor.offsetY = (short) oldPrio;
		oldest.cursor.update();
		try
		{
			// Waits 800 ms without the lock, then removes newest unless the list shrank and its
			// slot now holds another job.
			Thread.sleep(800);
		}
		catch (InterruptedException e)
		{}
		synchronized (this)
		{
			if (this.jobs.size > newestIdx &&
				this.jobs.items[newestIdx] != newest &&
				this.jobs.size < totalJobs)
				return;
			int index;
			if ((index = this.jobs.indexOf(newest)) >= 0)
				this.jobs.removeAt(index);
		}
	}
	protected final void load (CacheKey2 hint, ViewHandler cull) throws DataException
	{
		hint.parent = (QuadNode) hint.owner.getOrLoadChild (hint.classId, cull);
		hint.pending = 4;
		this.splitJob(hint.parent, hint);
		this.evictIfLowMemory();
	}
	public final String makeKeyAt (String center, int relCol, int relRow)
	{
		return this.makeKey(center) + '_' + relCol + '_' + relRow;
	}
	public final String makeKey (String suffix)
	{
		// Underscores become dashes, so '_' only separates parts: prefix "a_b" and suffix "c" give
		// "a-b_c", and makeKeyAt with 1, -2 appends "_1_-2".
		return new StringBuffer().append(this.prefix.replace('_', '-')).append('_').append(suffix.replace('_', '-')).toString();
	}
	public void run()
	{
		CacheKey2 queue;
		while (this.running)
		{
			try
			{
				// A null job means the loader was stopped or interrupted; the loop condition then
				// decides.
				if ((queue = this.takeJob()) == null)
					continue;
				// Throwables are caught and logged, so one failing job does not end the worker.
				this.processJob(queue);
			}
			catch (Throwable e) { Logger.logError("TileLoader", e); }
		}
	}
	public abstract void unregister (TileDataset ts);
	public abstract String getTypeName() throws DataException;
	public abstract void requestTiles (
							TileDataset tileSetEn,
							String[] level,
							String[] suffix,
							Object i,
							Listener queue);
}
