package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner to resume chapter audio.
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
    owner.resumeAudioChapter();
  }
}
