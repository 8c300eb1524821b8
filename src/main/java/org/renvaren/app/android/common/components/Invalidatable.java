/*
 * A single-method contract for anything that can be told to invalidate itself.
 */
package org.renvaren.app.android.common.components;

public interface Invalidatable 
{
	void invalidate();
}
