/*
 * Shows one document, fetched by URL, in a page view sized to the canvas minus the status bar, and
 * forwards key and pointer input to that view. The constructor starts the load asynchronously
 * under the tag "IntroMode page loaded". handleEvent then installs the page, reports "mode ready"
 * to the listener and wakes any thread blocked in notifyChanged. Link events from the same loader
 * open a PageMode on top, and load errors from it are shown through Gui. A left tap runs the shown
 * action on the display thread, and toggleMenu runs the "app.exit" script.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class IntroMode extends MenuScreen implements Listener
{
	private final Listener listener;
	private final PageView view;
	private final Runnable onShown;
	private final String title;
	private final Object listenerTag;

	private final Environment host;

	public IntroMode(
		Environment host, StatusBar statusBar, String url, String title,
		Runnable actionShown, Listener listener, Object listenerTag)
	{
		super(host, statusBar);

		this.title = title;
		onShown = actionShown;

		this.host = host;

		int width = Gui.getCanvas().getWidth();
		// The height leaves statusBar.zIndex pixels free for the status bar.
		int height = Gui.getCanvas().getHeight() - statusBar.zIndex;
		view = new PageView(null, width, height);

		this.listener = listener;
		this.listenerTag = listenerTag;

		host.connection.loadDocument(
			url, this, "IntroMode page loaded", 
			width, (byte)3, host.session.sessionId);				
	}

	public final void clearState()
	{
		listener.event(listenerTag, this, "mode activated", null);
	}

	public final void release()
	{
	}

	public final void drawItem(
		PageView view, int pos, int flags,
		Listener handler)
	{
	}

	public final PageView getSelection()
	{
		return view;
	}

	protected final String getPageName()
	{
		return title;
	}

	protected final int getTitleId()
	{
		return 20;
	}

	protected final void onLeftTap()
	{
		if(onShown != null)
		{
			Display.getDisplay(host.midlet).
				callSerially(onShown);
		}
	}

	protected final void toggleMenu()
	{
		ScriptRunner.getInstance().runScript(
			"app.exit", null, null, null);
	}

	protected final void paintContent(Graphics graphics, int width, int height)
	{
		view.setSize(width, height);
		view.paint(graphics);
	}

	public final void onKeyEvent(String type, int keyCode, int gameCode)
	{
		switch(gameCode)
		{
		case Canvas.UP:
			// Event types are compared by reference, so callers must pass this same string
			// literal; only the release scrolls, so each key press moves once.
			if(type == "key released event")
			{
				view.scrollToPrevious();
			}
			break;

		case Canvas.DOWN:
			if(type == "key released event")
			{
				view.scrollToNext();
			}
			break;
		}
	}

	protected final void onMiddleTap()
	{
		view.clearSelection();
	}

	public final void onPointerEvent(String type, int x, int y)
	{
		// Pointer coordinates are made relative to the view's origin before the view handles them.
		view.handleEvent(
			Gui.pointerEventType(type), 
			x - view.x, y - view.y);
	}

	public final boolean handleEvent(
		Object source, Object type,
			Object extra, Object result)
	{
		if(source == PageLoader.idocEvent)
		{
			if(type == "IntroMode page loaded")
			{
				Page page = (Page)result;
				view.setPage(page);
				listener.event(listenerTag, this, "mode ready", null);
				// This runs after setPage, so notifyChanged, which waits on this object, finds a
				// page when it wakes.
				synchronized (this)
				{
					notifyAll();					
				}
				return true;
			}
			if(type == "doc.link event id")
			{
				Gui.getInstance().pushHandler(
					new PageMode(host, (Page)result, false));
				return true;
			}
		}
		return false;
	}
	
	public final void notifyChanged()
	{
		synchronized (this)
		{
			// Blocks until handleEvent has set the page; the loop re-checks after every wakeup and
			// swallows interruptions, so the wait ends only once a page exists.
			while (view.getPage() == null)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					// ignore
				}
			}			
		}
	}

	protected final boolean handleError(Object source, Object error)
	{
		if(source == PageLoader.idocEvent)
		{
			Gui.getInstance().showLoadError(error);
			return true;
		}
		return false;
	}

	public final String toString()
	{
		return "Intro mode";
	}
}
