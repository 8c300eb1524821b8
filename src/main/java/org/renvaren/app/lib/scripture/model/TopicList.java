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
}
