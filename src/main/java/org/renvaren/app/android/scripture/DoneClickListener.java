/*
 * Hands every click, whatever view it came from, to the owner's exitEditMode.
 */
package org.renvaren.app.android.scripture;

import android.view.View;

class DoneClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  DoneClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.exitEditMode();
  }
}
