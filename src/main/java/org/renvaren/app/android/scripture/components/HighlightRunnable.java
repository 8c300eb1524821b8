/*
 * Runs one highlight pass for a UsfmEditor. The external listener, if set, gets the plain text
 * first, and then the editor re-applies its spans.
 */
package org.renvaren.app.android.scripture.components;

import android.text.Editable;

class HighlightRunnable implements Runnable {
    final UsfmEditor editor;

    HighlightRunnable(UsfmEditor src) {
        editor = src;
    }
    public void run()
    {
        Editable s = editor.getText();
        if (editor.listener != null) {
            editor.listener.onTextHighlighted(s.toString());
        }
        editor.applyHighlighting(s);
    }
}
