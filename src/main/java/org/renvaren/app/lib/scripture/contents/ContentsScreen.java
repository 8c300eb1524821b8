package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

/**
 * One contents page: a title and its items in order, and the item that stands for the page itself
 * (named by the screen id), which the action bar shows while the page is open.
 */
public class ContentsScreen
{
	private final String id;
	private String title = "";
	private final List<ContentsItem> items = new ArrayList<ContentsItem>();
	private final ContentsItem item;

	public ContentsScreen(String id)
	{
		this.id = id;
		this.item = new ContentsItem(id);
	}

	public ContentsItem getItem()
	{
		return item;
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
