/*
 * Indexes contents screens by id; adding an id already present replaces the older screen, and an
 * unknown id gives null.
 */
package org.renvaren.app.lib.scripture.contents;

import java.util.HashMap;
import java.util.Map;

/**
 * The contents screens by id.
 */
public class ContentsScreens
{
	private final Map<String, ContentsScreen> screens = new HashMap<String, ContentsScreen>();

	public void add(ContentsScreen screen)
	{
		screens.put(screen.getId(), screen);
	}

	public ContentsScreen getScreen(String id)
	{
		return screens.get(id);
	}
}
