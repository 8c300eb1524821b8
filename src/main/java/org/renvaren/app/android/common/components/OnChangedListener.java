package org.renvaren.app.android.common.components;

/**
 * Implemented by hosts that want to know when edited text changes.
 */
public interface OnChangedListener
{
}
