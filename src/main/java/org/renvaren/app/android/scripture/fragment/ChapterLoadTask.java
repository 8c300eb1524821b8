package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.fragment.BackgroundTask;
import org.renvaren.app.lib.scripture.model.Project;

class ChapterLoadTask extends BackgroundTask {
    final ViewerFragment fragment;
    private String bookId;
    private int chapterNumber;

    public ChapterLoadTask(ViewerFragment f, String s, int c) {
        super(f);
        fragment = f;
        bookId = s;
        chapterNumber = c;
    }

    @Override
    protected long getTotalSize() {
        return fragment.getLibraryData().getSize();
    }

    @Override
    protected long getBlockSize() {
        // Progress advances in 512-byte blocks of the library data size.
        return 0x200L;
    }

    @Override
    protected boolean shouldProceed() {
        // Cancelling through the settings stops the task at its next check.
        return !fragment.getSettings().isDownloadCancelled();
    }

    @Override
    protected void onFinished() {
        // Marked complete even when cancelled; a cancelled load then calls downloadCurrent instead
        // of refreshing.
        fragment.getSettings().setDownloadComplete(true);
        if (fragment.getSettings().isDownloadCancelled()) {
            fragment.downloadCurrent();
        } else {
            fragment.updateAudioState(false);

            Project sProject = fragment.getLibrary();
            if (sProject != null) {
                // With no selected book or chapter, the defaults "" and 1 are compared.
                String currBook = "";
                int currChap = 1;
                if (sProject.getSelectedBook() != null)
                    currBook = sProject.getSelectedBook().getBookId();
                if (sProject.getSelectedChapter() != null)
                    currChap = sProject.getSelectedChapter().getNumber();

                // only refresh when the loaded chapter is still the selected one
                if (currBook.equals(bookId) && currChap == chapterNumber) {
                    fragment.refreshPlayback();
                    if (fragment.pendingPlay && fragment.isAudioInstalled()) {
                        // Cleared before starting, so a pending play runs only once.
                        fragment.pendingPlay = false;
                        fragment.startPlayback();
                    }
                }
            }
        }
    }
}
