package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner, which shows the chapter selector when a book is open.
 */
class ChapterClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  ChapterClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.showChapterSelector();
  }
}
