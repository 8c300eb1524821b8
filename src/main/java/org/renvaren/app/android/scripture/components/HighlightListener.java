package org.renvaren.app.android.scripture.components;

/**
 * This can be used as an external handle to supply extra high-lighting (such as spell-check).
 */
public interface HighlightListener {
    /**
     * Receives the plain editor text each time highlighting is applied.
     */
    public void onTextHighlighted(String text);
}
