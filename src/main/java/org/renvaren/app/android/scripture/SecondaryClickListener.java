package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner, which shows the chapter selector when a book is open.
 */
class SecondaryClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  SecondaryClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.showChapterSelector();
  }
}
