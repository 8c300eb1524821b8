/*
 * Shared base for the scripture screen's fragments. It gets the application object from the
 * inherited context and reaches the reader, settings and file helpers through the ScriptureState
 * singleton. It also wraps the application's audio controller and the host activity's display
 * queries in helpers that tolerate nulls. The project is looked up lazily by getProject and kept
 * in the library field, which the cached getters read directly. onAttach requires the host
 * activity to implement both listener interfaces. onDetach reports the fragment to one of them,
 * and ensureLibrary asks the other to reload when no project can be found.
 */
package org.renvaren.app.android.scripture.fragment;

import android.app.Activity;
import android.media.MediaPlayer;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.CommonSettings;
import org.renvaren.app.android.common.FileHelper;
import org.renvaren.app.android.common.fragment.BaseFragment;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.android.scripture.components.ProgressDialog2;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.PlaybackSettings;
import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.android.scripture.reader.ReaderHelper;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;

public abstract class BaseScriptureFragment extends BaseFragment {
    /**
     * Set by showLoadingDialog and never cleared; dismissLoadingDialog only checks it for null.
     */
    private ProgressDialog2 loadingDialog;
    private OnFragmentDestroyedListener destroyedListener;
    private OnNeedToReloadLibraryListener reloadListener;
    /**
     * Filled lazily by getProject. It stays null while the application or its project is
     * unavailable, so each later call retries the lookup.
     */
    protected Project library;
    /**
     * Static, so every fragment instance in the process shares this one tracker.
     */
    private static final DownloadTracker downloadTracker = new DownloadTracker();

    public BaseScriptureFragment() {
        super();
        loadingDialog = null;
    }

    /**
     * Returns null until the inherited context is set, so every caller here checks the result
     * before using it.
     */
    protected ScriptureApplication getApp() {
        ScriptureApplication app = null;
        if (context != null) {
            app = (ScriptureApplication)context.getApplicationContext();
        }
        return app;
    }
    
    protected ReaderHelper getReaderHelper() {
    	return ScriptureState.INSTANCE.getReaderHelper();
    }

    protected CommonSettings getCommonSettings() {
        return ScriptureState.INSTANCE.getCommonSettings();
    }
    
    protected FileHelper getFileHelper() {
    	return ScriptureState.INSTANCE.getFileHelper();
    }
    
	/**
	 * Reads a style value from the project config and converts it from dp to pixels. If
	 * StringUtils.toInt gives zero or less, defValue is used instead: a value of "12" gives
	 * dpToPx(12), while "0" gives dpToPx(defValue). It needs a loaded project, because getConfig
	 * returns null without one.
	 */
	protected int getIntSetting(String name, String key, int defValue) {
		String value = getConfig().getStyleValue(name, key);
		return dpToPx(StringUtils.toInt(value) > 0 ? StringUtils.toInt(value) : defValue);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts fail at attach time, so ensureLibrary and onDetach can call the stored
		// listeners without null checks once the fragment is attached.
		try {
	        destroyedListener = (OnFragmentDestroyedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnFragmentDestroyedListener");
	    }
		try {
	        reloadListener = (OnNeedToReloadLibraryListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnNeedToReloadLibraryListener");
	    }
	}

    protected void showLoadingDialog() {
        // Each call stores the dialog it just showed, and dismissLoadingDialog acts only on the
        // latest one.
        loadingDialog = ProgressDialog2.showProgress(getActivity());
    }
    
    protected void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public Project getProject() {
    	// Only a non-null result is cached, so while the application has no project each call asks
    	// it again.
    	if (library == null) {
    		library = (getApp() != null) ? getApp().getProject(): null; 
    	}
        return library;
    }
    
    /**
     * Goes through getProject, so checking also triggers and caches the lazy lookup.
     */
    protected boolean hasLibrary() {
    	return getProject() != null;
    }
    
    protected void ensureLibrary() {
    	if (!hasLibrary()) {
    		// Hands the reload to the activity stored in onAttach; this method loads nothing
    		// itself.
    		reloadListener.onNeedToReloadLibrary();
    	}
    }

    @Override
    public AppConfig getConfig() {
        // Null without a project, and getIntSetting dereferences this result directly.
        return hasLibrary() ? getProject().getConfig() : null;
    }
    
    /**
     * These read the cached field directly and return null until getProject has found a project.
     */
    protected Book getCachedBook() {
    	return (library != null) ? library.getCurrentBook(): null;
    }
    
    protected Chapter getCachedChapter() {
    	return (library != null) ? library.getCurrentChapter(): null;
    }
    
    protected Chapter getEndPosition() {
    	return (library != null) ? library.getCurrentChapter(): null;
    }
    
    protected AudioController getAudioController() {
    	ScriptureApplication app = getApp();
    	return (app != null) ? app.getAudioController(): null;
    }
    
    protected MediaPlayer getMainPlayer() {
    	AudioController audio = getAudioController();
    	return (audio != null) ? audio.getMainPlayer(): null;    	
    }
    
    protected MediaPlayer getExtraPlayer() {
    	AudioController audio = getAudioController();
    	return (audio != null) ? audio.getExtraPlayer(): null;    	
    }
    
    /**
     * PLAYING while the player plays, PAUSED while it is only loaded, OFF without a player.
     */
    protected PlaybackState getMainPlaybackState() {
    	return getPlaybackState(getMainPlayer());
    }
    
    protected PlaybackState getExtraPlaybackState() {
    	return getPlaybackState(getExtraPlayer());
    }
    
    private PlaybackState getPlaybackState(MediaPlayer player) {
    	if (player == null) {
    		return PlaybackState.OFF;
    	}
    	return player.isPlaying() ? PlaybackState.PLAYING : PlaybackState.PAUSED;
    }
    
    /**
     * The project's current book and chapter; null without a project.
     */
    protected Book getCurrentBook() {
    	return hasLibrary() ? getProject().getCurrentBook() : null;
    }
    
    protected Chapter getCurrentChapter() {
    	return hasLibrary() ? getProject().getCurrentChapter() : null;
    }
    
    /**
     * Builds a new manager on each call from the current context and project.
     */
    protected AudioFileManager getAudioFileManager() {
    	return new AudioFileManager(context, getProject());
    }
    
    protected DownloadTracker getDownloadTracker() {
    	return downloadTracker;
    }
    
    protected PlaybackSettings getPlaybackSettings() {
    	ScriptureApplication app = getApp();
    	return (app != null) ? app.getPlaybackSettings(): null;
    }
    
    protected PlaybackState getPlayMode() {
    	AudioController audio = getAudioController();
    	// Without an application or controller the state reported is OFF.
    	return (audio != null) ? audio.getState(): PlaybackState.OFF;    	
    }
    
    protected PlaybackState getPlayState() {
    	AudioController audio = getAudioController();
    	return (audio != null) ? audio.getState(): PlaybackState.OFF;    	
    }
    
    protected boolean isPlaying() {
    	AudioController audio = getAudioController();
    	// False when no audio controller is available.
    	return (audio != null) ? audio.isPlaying(): false;
    }

    protected void pausePlayback() {
    	AudioController audio = getAudioController();
    	if (audio != null) {
    		audio.pause();
    	}
    }
    
    protected void resumePlayback() {
    	AudioController audio = getAudioController();
    	if (audio != null) {
    		audio.resume();
    	}
    }
    
    protected boolean isSplitView() {
    	// These display helpers cast the host activity to BaseActivity, so they need an attached
    	// activity of that type.
    	return ((BaseActivity)getActivity()).isSplitView();
    }
    
    protected boolean isSinglePane() {
    	return !((BaseActivity)getActivity()).isSplitView();
    }
    
    protected int getDisplayWidth() {
    	return ((BaseActivity)getActivity()).getDisplayWidth();
    }
    
    protected int getRealDisplayWidth() {
    	return ((BaseActivity)getActivity()).getRealDisplayWidth();
    }
    
    protected int getDisplayHeight() {
    	return ((BaseActivity)getActivity()).getDisplayHeight();
    }
    
    protected int getStatusBarHeight() {
    	return ((BaseActivity)getActivity()).getStatusBarHeight();
    }
    
    protected int getActionBarHeight() {
    	return ((BaseActivity)getActivity()).getActionBarHeight();
    }
    
    protected boolean isShowingControls() {
    	return ((BaseActivity)getActivity()).isShowingControls();
    }
    
    protected boolean isFullScreen() {
    	return ((BaseActivity)getActivity()).isFullScreen();
    }
    
    @Override
	public void onDetach() {
		super.onDetach();
		// Runs after the framework's own detach handling and uses the listener stored in onAttach.
		destroyedListener.onFragmentDestroyed(this);
	}
}
