/*
 * Shows the splash layout and starts a StartupTask, which initializes ScriptureState in the
 * background and then calls openNextScreen once the splash delay has passed. openNextScreen starts
 * the subclass's main activity and finishes the splash, so Back does not return to it.
 */
package org.renvaren.app.android.scripture;

import android.content.Intent;
import android.os.Bundle;

import org.renvaren.app.lib.common.util.Platform;

public abstract class SplashActivity extends ScriptureBaseActivity
{
  @Override
  protected void openNextScreen()
  {
    final Class<?> screenClass = getMainActivityClass();
    
    Intent mainIntent = new Intent(this, screenClass);
    startActivity(mainIntent);
    finish();
  }

  @Override
  protected long getSplashDelay()
  {
    // Before the config loads this returns 1000 ms, a positive value, so StartupTask still records
    // its start time.
    return isReady() ? 
        getSession().getConfig().getSplashDuration(Platform.ANDROID) : 1000;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    
    StartupTask startupTask = new StartupTask(this);
    startupTask.execute();
  }
}
