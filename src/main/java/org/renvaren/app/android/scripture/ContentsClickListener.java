package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner, which opens the contents from the text viewer or else goes back
 * one contents screen.
 */
class ContentsClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  ContentsClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.goToContents();
  }
}
