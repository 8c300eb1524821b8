package org.renvaren.app.android.scripture;

import android.view.View;

/**
 * Sends every click to the owner to leave edit mode.
 */
class TertiaryClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  TertiaryClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.exitEditMode();
  }
}
