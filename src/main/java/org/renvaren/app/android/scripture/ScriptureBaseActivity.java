/*
 * Shared base for the scripture activities. It takes the project from the application once and
 * caches it, and it takes the reader and file helpers from the ScriptureState singleton, so all
 * activities share them. openNextScreen and getSplashDelay are no-op defaults that SplashActivity
 * overrides. Analytics events are sent only when the config enables analytics.
 */
package org.renvaren.app.android.scripture;

import android.app.DownloadManager;
import android.content.SharedPreferences;

import org.renvaren.app.android.scripture.reader.ReaderHelper;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Project;

public abstract class ScriptureBaseActivity extends org.renvaren.app.android.common.BaseActivity
{
  private Project cachedSession;
  private DownloadManager downloadManager = null;

  protected ScriptureApplication getApp()
  {
    return (ScriptureApplication)getApplicationContext();
  }
  
  /**
   * The first call caches the application's project and passes it to initProject; isReady,
   * getSettings and trackEvent all go through here.
   */
  protected Project getSession()
  {
    if (cachedSession == null)
    {
      cachedSession = getApp().getProject();
      initProject(cachedSession);
    }
    return cachedSession;
  }
  
  protected boolean isReady()
  {
    return getSession().isConfigLoaded();
  }
  
  protected AppConfig getSettings()
  {
    return getSession().getConfig();
  }
  
  /**
   * The system download service is looked up once and then reused.
   */
  protected DownloadManager getDownloadManager()
  {
    if (downloadManager == null)
    {
      downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
    }
    
    return downloadManager;
  }

  protected ReaderHelper getReaderHelper()
  {
    return ScriptureState.INSTANCE.getReaderHelper();
  }
  
  @Override
  protected org.renvaren.app.android.common.FileHelper getFileHelper()
  {
    return ScriptureState.INSTANCE.getFileHelper();
  }
  
  protected void openNextScreen()
  {
    
  }
  
  protected long getSplashDelay() { return 0; }
  
  protected void trackEvent(String id)
  {
    if (getSettings().getAnalyticsConfig().isEnabled()) {
      getApp().getAnalytics().logEvent(id);
    }
  }
  
  @Override
  protected SharedPreferences getPreferences()
  {
    return getApp().getAppPreferences();
  }
}
