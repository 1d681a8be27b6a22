/*
 * Lists the JSR-75 roots or one folder's entries into shared vectors, and holds at most one open
 * file connection for reading. setPath fills roots or entries and listFiles filters entries down
 * to files. To read a file, setUrl, openStream and close are called in that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The browser's view of the JSR-75 file system. path "" is the list of roots; otherwise it is a
 * folder like "e/music/" whose names are in entries (folders end in "/"). With filterEnabled,
 * hidden files are left out. setUrl/openStream/close read one file.
 */
public final class FileModel {
	public boolean filterEnabled = false;
	public String path = "";
	public Vector roots = new Vector();
	public Vector entries = new Vector();
	public FileConnection data = null;

	public void setPath(String p) {
		path = p;
		// Entries are cleared first, so a failed listing shows an empty folder rather than the old
		// one.
		entries.removeAllElements();
		if (p.length() == 0) {
			roots.removeAllElements();
			for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();)
				roots.addElement(e.nextElement());
			return;
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + p, Connector.READ);
			// The second argument includes hidden files, so it is the negation of filterEnabled.
			for (Enumeration e = fc.list("*", !filterEnabled); e.hasMoreElements();)
				entries.addElement(e.nextElement());
		} catch (Exception e) {
		}
		// When open threw, fc is null; the resulting exception is ignored.
		try { fc.close(); } catch (Exception e) { }
	}

	/** The file names (not folders) of the current folder. */
	public Vector listFiles() {
		Vector v = new Vector();
		for (int i = 0; i < entries.size(); i++)
			if (!entries.elementAt(i).toString().endsWith("/")) v.addElement(entries.elementAt(i));
		return v;
	}

	public void setUrl(String url) {
		// Any earlier connection is closed first, so only one file is open at a time.
		close();
		try {
			data = (FileConnection) Connector.open(url, Connector.READ);
		} catch (Exception e) {
			data = null;
		}
	}

	/** The whole file read into memory, or null when it can't be read. */
	public InputStream openStream() {
		try {
			// With no open connection data is null and this returns null; readBytes closes the
			// input stream.
			return new ByteArrayInputStream(StringUtil.readBytes(data.openInputStream()));
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		try { data.close(); } catch (Exception e) { }
		data = null;
	}
}
