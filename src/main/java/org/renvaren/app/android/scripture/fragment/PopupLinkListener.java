package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.lib.scripture.model.Passage;
import org.renvaren.app.lib.scripture.model.Reference;

/**
 * Implemented by the host activity; i is the numeric suffix of the tapped link.
 */
public interface PopupLinkListener {
    void onShowFootnote(int i, Passage reference);

    void onOpenReference(Reference reference, int stackSize);

    void onShowCrossReference(int i, Passage reference);

    void onShowIllustration(int i, Passage reference);

    void onShowGlossary(int i);
}
