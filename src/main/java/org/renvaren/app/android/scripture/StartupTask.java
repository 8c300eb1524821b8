package org.renvaren.app.android.scripture;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.Time;

/**
 * Loads the app off the main thread, then either opens the next screen or shows the load error.
 */
public class StartupTask extends AsyncTask<Void, Integer, Void>
  {
    final ScriptureBaseActivity activity;
    /**
     * Written in the background step and read in handleResult; AsyncTask runs onPostExecute only
     * after doInBackground has finished.
     */
    private boolean configLoaded = true;
    private String errorMessage = "";
    private long startTimeMillis = 0;
  
    protected StartupTask(ScriptureBaseActivity activity)
    {
      this.activity = activity;
    }
    
    protected Void loadInBackground(Void... params)
    {
      configLoaded = ScriptureState.INSTANCE.initialize();
      if (!configLoaded)
        errorMessage = ScriptureState.INSTANCE.getLastError();
      return null;
    }
  
    protected void handleResult(Void result)
    {
      super.onPostExecute(result);
      if (configLoaded)
      {
        // To show the splash screen longer than the initial loading took,
        // we estimate how much longer we should wait.
        if (activity.getSplashDelay() > 0)
        {
           Time now = new Time();
           now.setToNow();
           long currentTimeMillis = now.toMillis(false);
           // Example: with a 3000 ms splash delay and loading that took 1200 ms, it waits the
           // remaining 1800 ms; if loading took longer, there is no wait.
           long delayLeft = activity.getSplashDelay() - (currentTimeMillis - startTimeMillis);
           if (delayLeft > 0)
           {
             // The wait is posted, not slept, so the main thread stays free meanwhile.
             new Handler().postDelayed(new Runnable()
             {
               @Override
               public void run()
               {
                 activity.openNextScreen();
               }
             }, delayLeft);
             return;
           }
        }
              
        activity.openNextScreen();          
      }
      else
        activity.showMessage("Reader", errorMessage);            
    }
    
    protected void onProgress(Integer... values)
    {
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
      return loadInBackground(params);
    }
  
    @Override
    protected void onPostExecute(Void result)
    {
      handleResult(result);
    }
    
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      
      // The start time is recorded only when a delay applies; handleResult reads it only under the
      // same condition.
      if (activity.getSplashDelay() > 0)
      {
        Time now = new Time();
        now.setToNow();
        startTimeMillis = now.toMillis(false);    
      }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values)
    {
      onProgress(values);
    }
  }
