/*
 * Callback fired when a view's image matrix changes, such as after each pan or pinch step.
 */
package org.renvaren.app.android.common.components;

public interface OnMatrixChangedListener 
{
	public void onMatrixChanged();
}
