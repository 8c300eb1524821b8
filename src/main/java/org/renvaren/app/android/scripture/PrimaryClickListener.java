package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner, which opens the contents from the text viewer or else goes back
 * one contents screen.
 */
class PrimaryClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  PrimaryClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.goToContents();
  }
}
