/*
 * Shows a phone list that browses the directory tree held by a FileModel, with a ticker giving the
 * current location. changeDirectory moves model.path up or down one level and refreshes the
 * ticker, and rebuildList fills the list again from model.path. Because rebuildList only reads the
 * model, it shows whichever path changeDirectory last set. File icons and the onlyMatches hiding
 * depend on the comma-delimited extension lists in filter and iconRules.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

//FileBrowserList class
public final class FileBrowserList extends List 
{
	/**
	 * Holds the current path, the root names and the directory entries that rebuildList draws
	 * from.
	 */
	public FileModel model;
	// reads one file into memory for the player's load mode 2
	public FileModel cache = new FileModel();

	public Image rootIcon = null;
	public Image dirIcon = null;
	public Image fileIcon = null;
	public Image matchIcon = null;
	public String filter = null;
	/**
	 * Flat pairs: an Image at each even index and, after it, the comma-delimited extension pattern
	 * that selects it.
	 */
	public Vector iconRules = new Vector();

	private boolean showDirectories = true;
	private Ticker ticker = null;
	public boolean onlyMatches = false;
	/**
	 * Copied into the model on every changeDirectory call, so a change takes effect at the next
	 * directory move.
	 */
	public boolean filterEnabled = false;

	/**
	 * labels[0] is the ticker text at the root level; labels[1] is the prefix put before a
	 * non-empty path.
	 */
	public String[] labels= null;
	
	public FileBrowserList(String title,boolean showdir) {
		super(title,IMPLICIT);
		model = new FileModel();
		labels=zalvaza.MPlayer.Lang.split ("选择一个磁盘并找到文件|当前为","|");
		ticker=new Ticker(labels[0]);
		this.setTicker(ticker);
	}
	
	/**
	 * For ".." the path is cut back to just after the previous slash; for example "e:/music/"
	 * becomes "e:/", and "e:/" becomes "", which is the root list. Any name ending in "/" is
	 * appended. Other values leave the path as it is. Returns the resulting path.
	 */
	public final String changeDirectory(String path) {
         model.filterEnabled = this.filterEnabled ;
		 if (path == "..")	{
		 	if (model.path.indexOf("/") == -1)
			{
				model.setPath("");
			} else {
				String current = model.path;
				// Searching from length-2 skips the trailing slash, so the slash before the last
				// folder name is found. Here lastIndexOf gives -1 for "e:/", and the +1 turns that
				// into an empty substring.
				model.setPath(current.substring(0,current.lastIndexOf('/',current.length()-2)+1));
			}
		 } else if (path.endsWith("/")) {
		 	model.setPath(model.path+path);
		 }
		 System.out.println("ChangeDIR=" + model.path);
		 if (model.path.length() == 0)
		 	ticker.setString(labels[0]);
		 else
		 	ticker.setString(labels[1]+model.path);
		return model.path;
	}

	public final void rebuildList()
	{
		this.deleteAll () ;

		// An empty path means the root level, which lists only the model's roots, with no ".." row
		// and no files.
		if (model.path.length() == 0) {
			Vector a = model.roots;
			for (int i=0;i < a.size();i++)
				this.append(a.elementAt(i).toString(),rootIcon);
			return;
		}
		this.append("..",null);

		// Directories are gathered first so they sit above the files, just after the ".." row.
		if (showDirectories) {
			Vector dirs = new Vector();
			for (int i=0;i < model.entries.size();i++) {
				String entry = model.entries.elementAt(i).toString();
				if (entry.endsWith("/"))
					dirs.addElement(entry);
			}
			for (int i=0;i < dirs.size();i++)
				this.append(dirs.elementAt(i).toString(),dirIcon);
		}

		Vector a = model.listFiles();
			String text;
				Image thisIcon = null;
				boolean matched = false;
		for (int i=0;i < a.size();i++)
		{
			text = a.elementAt(i).toString();
			thisIcon = fileIcon;
			matched = false;
			//Decide icon
			if (filter != null) {
				if (matchesFilter(text)) {
					matched = true;
					thisIcon = matchIcon;
					// The first rule whose pattern matches wins. A filtered file that matches no
					// rule keeps matchIcon.
					for (int x = 0; x < iconRules.size();x += 2)
					{
						if (matchesPattern(text, iconRules.elementAt(x+1).toString()))
						{
							thisIcon = (Image) iconRules.elementAt(x);
							break;
						}
					}
				} 
			}
			// While filter is null nothing counts as matched, so onlyMatches then hides every
			// file.
			if (onlyMatches) 
			  { 
			  	if (matched) this.append(text,thisIcon);
			  }
			  else this.append(text,thisIcon);
		}
	}
	
	/**
	 * Looks for ",.<ext>," inside filter, with <ext> taken by StringUtil.afterLast from the
	 * lowercased name. The filter therefore needs lowercase entries, each with a leading dot and a
	 * comma on both sides. Any exception counts as no match.
	 */
	private boolean matchesFilter(String fn) {
		try { 
			fn = fn.toLowerCase();
			if (filter.indexOf( ",." + StringUtil.afterLast(fn, ".") + ",") != -1) {
				return true;
			}	
		}
		catch (Exception ignored)
		{ }
		return false;
	}
	
	/**
	 * Unlike matchesFilter, this appends a comma and lowercases the pattern itself, so a pattern
	 * may omit the final comma and may be in mixed case, though it still needs the leading comma.
	 */
	private static boolean matchesPattern(String fn, String pattern) {
		try { 
			if ((pattern + ",").toLowerCase().indexOf( ",." + StringUtil.afterLast(fn.toLowerCase(), ".") + ",") != -1) {
				return true;
			}	
		}
		catch (Exception ignored)
		{ }
		return false;
	}

	
	/**
	 * Case-insensitive substring search from the current selection to the end, without wrapping.
	 * The current row is tested first, so a selection that already matches stays put, and no match
	 * leaves the selection unchanged.
	 */
	public final void selectFirstContaining(String key)
	{
		int selection = this.getSelectedIndex();
		for (int i=selection;i < this.size();i++)
		{
			if (this.getString(i).toLowerCase().indexOf(key.toLowerCase()) != -1)
			{
				this.setSelectedIndex(i,true);
				return;
			}
		}
	}

}
