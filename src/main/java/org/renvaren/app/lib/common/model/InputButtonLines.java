package org.renvaren.app.lib.common.model;

import java.util.ArrayList;

/**
 * The rows of search input buttons in display order.
 */
public class InputButtonLines extends ArrayList<InputButtonLine>
{
	private static final long serialVersionUID = 1L;
}
