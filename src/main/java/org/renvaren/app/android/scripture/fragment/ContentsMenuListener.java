/*
 * Implemented by the activity: told when contents reset, finish loading, or a reference is picked.
 */
package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.lib.scripture.model.Reference;

public interface ContentsMenuListener {
	public void onReferenceSelected(Reference reference);

	public void onContentsReset();

	public void onContentsLoaded();
}
