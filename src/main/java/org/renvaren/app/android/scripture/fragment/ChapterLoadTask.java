package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.fragment.BackgroundTask;
import org.renvaren.app.lib.scripture.model.Project;

class ChapterLoadTask extends BackgroundTask {
    final ViewerFragment fragment;
    private String bookId;
    private int chapterNumber;

    public ChapterLoadTask(ViewerFragment fragment, String bookId, int chapterNumber) {
        super(fragment);
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterNumber = chapterNumber;
    }

    @Override
    protected long getTotalSize() {
        return fragment.getConfig().getSize();
    }

    @Override
    protected long getBlockSize() {
        // Progress advances in 512-byte blocks of the library data size.
        return 0x200L;
    }

    @Override
    protected boolean shouldProceed() {
        // A cancelled task stops at its next check.
        return !isCancelled();
    }

    @Override
    protected void onFinished() {
        // Only the viewer's onDestroy cancels the task, and then nothing is refreshed. The next
        // queued download is started by the viewer's handleDownload.
        if (!isCancelled()) {
            fragment.updateAudioState();

            Project project = fragment.getProject();
            if (project != null) {
                // With no selected book or chapter, the defaults "" and 1 are compared.
                String currBook = "";
                int currChap = 1;
                if (project.getCurrentBook() != null)
                    currBook = project.getCurrentBook().getId();
                if (project.getCurrentChapter() != null)
                    currChap = project.getCurrentChapter().getNumber();

                // only refresh when the loaded chapter is still the selected one
                if (currBook.equals(bookId) && currChap == chapterNumber) {
                    fragment.refreshAudioBar();
                    if (fragment.pendingPlay && fragment.isAudioPlaybackEnabled()) {
                        // Cleared before starting, so a pending play runs only once.
                        fragment.pendingPlay = false;
                        fragment.startPlayback();
                    }
                }
            }
        }
    }
}
