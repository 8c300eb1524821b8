package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;

/**
 * The project's topics, numbered by their position.
 */
public class TopicList extends ArrayList<Topic>
{
	public Topic getTopic(int index)
	{
		return index >= 0 && index < size() ? get(index) : null;
	}

	/**
	 * The index of the topic with this name, ignoring case, or -1.
	 */
	public int findTopic(String name)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).getName().equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
