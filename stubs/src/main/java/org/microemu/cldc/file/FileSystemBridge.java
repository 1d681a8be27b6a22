package org.microemu.cldc.file;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in bridge (not MicroEmulator's code): MicroEmulator 2.0.4's JSR-75 file system, whose
 * FileConnection.setFileConnection does nothing. Start the emulator with
 * "--impl org.microemu.cldc.file.FileSystemBridge" instead of "...file.FileSystem": the served file
 * system is registered as usual, then every "file:" connection it opens is handed out behind a
 * FileConnection whose setFileConnection(name) moves it to the entry "name" of its directory by
 * opening that URL on the served file system. setReadable(b) and setWritable(b) set that flag of
 * the file (java.io.File) and nothing else: the served ones end with File.setReadOnly() whatever
 * b is, so Write could not be set back. All other calls go to the served connection unchanged.
 */
public class FileSystemBridge extends FileSystem
{
	public void registerImplementation(Map parameters)
	{
		super.registerImplementation(parameters);
		final ConnectorDelegate served = ImplFactory.getCGFImplementation("file:///");
		final File root = FileSystemFileConnection.getRoot((String) parameters.get("fsRoot"));
		ImplFactory.registerGCF("file", new ConnectorAdapter()
		{
			public Connection open(String name, int mode, boolean timeouts) throws IOException
			{
				Connection c = served.open(name, mode, timeouts);
				if (!(c instanceof FileConnection))
				{
					return c;
				}
				return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
						new Class[] { FileConnection.class }, new Movable(served, root, (FileConnection) c, mode));
			}
		});
	}

	/** Holds the current served connection and replaces it on setFileConnection. */
	private static final class Movable implements InvocationHandler
	{
		private final ConnectorDelegate served;
		private final File root;
		private final int mode;
		private FileConnection current;

		Movable(ConnectorDelegate served, File root, FileConnection current, int mode)
		{
			this.served = served;
			this.root = root;
			this.current = current;
			this.mode = mode;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			if (method.getName().equals("setFileConnection"))
			{
				moveTo((String) args[0]);
				return null;
			}
			// The boolean from File.setReadable or setWritable is dropped and the open mode is not
			// checked, so a missing file or a READ-mode connection raises nothing here, where
			// JSR-75 throws IOException or IllegalModeException.
			if (method.getName().equals("setReadable") || method.getName().equals("setWritable"))
			{
				current.canRead(); // throws, as the served setters do, once the connection is closed
				File file = new File(root, current.getPath() + current.getName());
				boolean on = ((Boolean) args[0]).booleanValue();
				if (method.getName().equals("setReadable"))
				{
					file.setReadable(on);
				}
				else
				{
					file.setWritable(on);
				}
				return null;
			}
			try
			{
				return method.invoke(current, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}

		private void moveTo(String name) throws IOException
		{
			// the served call only checks that the connection is open
			current.setFileConnection(name);
			if (!current.isDirectory())
			{
				throw new IOException("Not a directory: " + current.getURL());
			}
			String target = "file://" + current.getPath() + current.getName() + name;
			FileConnection next = (FileConnection) served.open(target, mode, false);
			if (!next.exists())
			{
				next.close();
				throw new IOException("No such file or directory: " + target);
			}
			current.close();
			current = next;
		}
	}
}
