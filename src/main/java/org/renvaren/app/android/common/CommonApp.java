package org.renvaren.app.android.common;

/**
 * Application-level access that content readers can ask to reload.
 */
public interface CommonApp
{
	void reload();
}
