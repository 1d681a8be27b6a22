/*
 * Stores a value with previous and next links, and offers a static helper that splits a string on
 * one character.
 */
package unnamed;

import java.util.Vector;

public final class LinkedNode
{
	LinkedNode (Object value, LinkedNode prev, LinkedNode next)
	{
		this.value = value;
		this.prev = prev;
		this.next = next;
	}
	Object value;
	LinkedNode next;
	LinkedNode prev;
	/**
	 * Empty fields before or between separators are kept, but a trailing empty one is dropped:
	 * "a,,b," gives a, empty, b, and an empty source gives one empty string.
	 */
	public static String[] split (String source, char token)
	{
		int i;
		Vector stuff;
		String[] rv;
		stuff = new Vector();
		if ((i = source.indexOf(token)) == -1)
			stuff.addElement(source);
		else
		{
			while (i != -1)
			{
				stuff.addElement(source.substring(0, i));
				i = (source = i + 1 <
					source.length() ?
					source.substring(i + 1) : "")
					.indexOf(token);
			}
			if (source.equals("") == false)
				stuff.addElement(source);
		}

		rv = new String[stuff.size()];
		for (int j = 0; j < rv.length; j++)
			rv[j] = (String) stuff.elementAt(j);

		return rv;
	}
	public LinkedNode () {}
}
