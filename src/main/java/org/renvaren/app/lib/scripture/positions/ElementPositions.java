package org.renvaren.app.lib.scripture.positions;

import java.util.ArrayList;
import java.util.List;

/**
 * Page y positions of elements, in document order, as reported by the chapter page's script. Filled
 * on the JavaScript bridge thread and read on the UI thread, so every member is synchronized.
 */
public class ElementPositions
{
	private final List<String> ids = new ArrayList<String>();
	private final List<Integer> tops = new ArrayList<Integer>();

	public synchronized void add(String id, int yTop)
	{
		ids.add(id);
		tops.add(yTop);
	}

	/**
	 * The id of the last element whose top is at or above y, the first id when y is above all of
	 * them, or "" when there are none. The positions are already page positions, so
	 * includeScrollAmount needs no adjustment.
	 */
	public synchronized String findIdAt(int y, boolean includeScrollAmount)
	{
		if (ids.isEmpty())
			return "";
		String id = ids.get(0);
		for (int i = 0; i < ids.size() && tops.get(i) <= y; i++)
			id = ids.get(i);
		return id;
	}

	/**
	 * The largest top at or above y, or 0 when there is none.
	 */
	public synchronized int findPositionAbove(int y)
	{
		int result = 0;
		for (int top : tops)
		{
			if (top <= y && top > result)
				result = top;
		}
		return result;
	}
}
