package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

/**
 * One contents page: a title and its items in order.
 */
public class ContentsScreen
{
	private final String id;
	private String title = "";
	private final List<ContentsItem> items = new ArrayList<ContentsItem>();

	public ContentsScreen(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public List<ContentsItem> getItems()
	{
		return items;
	}
}
