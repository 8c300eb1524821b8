/*
 * Holds one character mapping, parsed by SearchTask from the accent-removal setting.
 */
package org.renvaren.app.android.scripture.fragment;

public class Replacement
{
	final SearchTask owner;
	String from;
	String to;
	
	public Replacement(SearchTask owner, String from, String to)
	{
		this.owner = owner;
		this.from = from;
		this.to = to;
	}
}
