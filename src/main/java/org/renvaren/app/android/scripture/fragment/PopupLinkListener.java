/*
 * Implemented by the activity to open footnotes, cross references, illustrations, glossary entries
 * and references tapped in chapter text or popups. The chapter passes stackSize 0 and the footnote
 * popup passes 1.
 */
package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.lib.scripture.model.ReferenceList;
import org.renvaren.app.lib.scripture.model.Reference;

public interface PopupLinkListener {
    void onShowFootnote(int i, ReferenceList reference);

    void onOpenReference(Reference reference, int stackSize);

    void onShowCrossReference(int i, ReferenceList reference);

    void onShowIllustration(int i, ReferenceList reference);

    void onShowGlossary(int i);
}
