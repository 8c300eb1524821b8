package org.renvaren.app.lib.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of search input buttons.
 */
public class InputButtonLine
{
	private final List<InputButton> buttons = new ArrayList<InputButton>();

	public List<InputButton> getButtons()
	{
		return buttons;
	}
}
