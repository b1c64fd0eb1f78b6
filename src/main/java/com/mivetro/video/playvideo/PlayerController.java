/*
 * Coordinates downloading a video through ResourceManager and showing it in a video activity, then
 * relays activity events to a PlayerControllerListener. prepareFromURL either reports ready at
 * once for a file that is already loaded or starts a download. The download callbacks check how
 * much has arrived and report ready once, when enough is buffered. play asks ActivityFactory for
 * an activity, and created configures it with the saved skip delay and sound setting. Android
 * versions below API 16 use the plain VideoActivity and wait for a fully ready file; newer
 * versions use ExoVideoActivity and can start on a partial file.
 */
package com.mivetro.video.playvideo;

import android.app.Activity;
import android.os.Build;

import com.mivetro.constants.Constants;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.resources.FileInfoStatus;
import com.mivetro.utilities.resources.IDownloadListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Hashtable;

public class PlayerController implements IDownloadListener, VideoActivityListener, ActivityFactoryListener {

// Fields	
	
	private PlayerControllerListener listener;
	private String videoFileName;
	/**
	 * Guards finishedPlaying so the listener hears about the end once per prepareFromURL; stop
	 * also sets it, so a later end event is not reported.
	 */
	private boolean isFinishedPlaying;

// Private	
	private boolean oldAndroidVersion = Build.VERSION.SDK_INT < 16;
	/**
	 * Set when a download starts and cleared by checkLoadFile once the file counts as prepared, so
	 * playerControllerPrepared fires once for that download.
	 */
	private boolean needPrepare;

	private VideoActivity activity;

	/**
	 * Byte count a partial file must exceed on newer Android before it counts as prepared;
	 * startLoading replaces it with a share of the full size.
	 */
	private int bufferedSize = Constants.DefaultVideoBufferSize;
	private int allowSkipAfter;
	private boolean soundEnable = true;
	
// Methods	

	public void setListener(PlayerControllerListener listener) {
		this.listener = listener;
	}
	
	public void prepareFromURL(String urlString, String fileName) {
		isFinishedPlaying = false;
		
		videoFileName = fileName;		
		if (ResourceManager.getInstance().isLoaded(fileName)) {						
			if (listener != null) {
				listener.playerControllerPrepared();
			}
		}
		else {
			needPrepare = true;
			ResourceManager.getInstance().loadUrl(urlString, fileName, this);
		}
	}
	
	public boolean isPrepared() {
		return isPreparedFile();
	}
	
	public void play() {
		createActivity();
	}
	
	public void setAllowSkipAfter(int allowSkipAfter) {
		this.allowSkipAfter = allowSkipAfter;
	}
	
	public void setSoundEnable(boolean enable) {
		soundEnable = enable;
		// An activity already on screen gets the change at once; one created later gets it in
		// created.
		if (activity != null) {
			activity.setSoundOn(enable);
		}
	}
	
	public void stop() {
		isFinishedPlaying = true;
		
		ResourceManager.getInstance().cancelLoading(videoFileName);
	}
	
	public boolean isPreparedFile() {
		boolean result = false;
		
		if (videoFileName != null) {
			if (ResourceManager.getInstance().isLoaded(videoFileName)) {
				result = true;
			}
			else {
				FileInfoStatus fileStatus = ResourceManager.getInstance().getLoadInfo(videoFileName);
				if (fileStatus != null) {
					if (isOldVersion()) {
						result = fileStatus.isReady;
					}
					else {
						// The test is strictly greater, so exactly bufferedSize bytes is not yet
						// enough.
						result = (fileStatus.loadedSize > bufferedSize);
					}
				}
			}
		}
		
		return result;
	}
	
	private void createActivity() {
		if (listener != null) {
			listener.videoWindowWillDisplay();
		}
		
		Hashtable<String, String> param = new Hashtable<>();
		param.put(Constants.FileName, videoFileName);
		
		if (isOldVersion()) {
			ActivityFactory.getInstance().createActivity(VideoActivity.class, param, this);
		}
		else {
			ActivityFactory.getInstance().createActivity(ExoVideoActivity.class, param, this);
		}
	}	
	
// PRIVATE - IDownloadListener	
	
	@Override
	public void errorLoadingResource(String urlString, LoadError error) {
		// A late loading error is ignored if the file already loaded fully. Otherwise any open
		// activity is closed and error code 0 is sent for loading, whereas errorPlayVideo sends 1
		// for playback.
		if (!ResourceManager.getInstance().isLoaded(videoFileName)) {
			if (activity != null) {
				activity.destroy();
			}
			
			if (listener != null) {
				listener.errorPlayingVideo(0);
			}
		}
	}

	@Override
	public void startLoading(String urlString) {
		FileInfoStatus fileStatus = ResourceManager.getInstance().getLoadInfo(urlString);
		if (fileStatus != null) {
			if (fileStatus.fullSize > 0) {
				// Scales the full size by Constants.VideoBufferPercent and truncates the result to
				// int; when the full size is 0 or less, the default threshold stays.
				bufferedSize = (int)(fileStatus.fullSize * Constants.VideoBufferPercent);
			}
		}
	}

	@Override
	public void finishLoading(String urlString) {
		checkLoadFile();
		
		if (listener != null) {
			listener.finishLoadingFile();
		}
	}

	@Override
	public void receiveData(int size) {
		checkLoadFile();
	}
	
	private void checkLoadFile() {
		if (needPrepare) {
			if (isPreparedFile()) {
				needPrepare = false;
				if (listener != null) {
					listener.playerControllerPrepared();
				}
			}
		}
	}
	
// PRIVATE - ActivityFactoryListener	
	
	@Override
	public void created(Activity activity) {
		// The listener, skip delay and sound setting are applied before didShowView, so the
		// activity is already set up when the listener is told.
		if (activity instanceof VideoActivity) {
			this.activity = (VideoActivity)activity;
			this.activity.setListener(this);
			this.activity.setAllowSkipAfter(allowSkipAfter);
			this.activity.setSoundOn(soundEnable);
			
			if (listener != null) {
				listener.didShowView();
			}
		}
	}

// PRIVATE - VideoActivityListener	
	
	@Override
	public void tapCloseView() {
		if (listener != null) {
			listener.tapCloseView();
		}
	}

	@Override
	public void finishedPlaying() {
		if (!isFinishedPlaying) {
			isFinishedPlaying = true;
			
			if (listener != null) {
				listener.finishedPlaying();
			}
		}
	}

	@Override
	public void errorPlayVideo() {
		if (listener != null) {
			listener.errorPlayingVideo(1);
		}
	}

	@Override
	public void videoActivityForceDestroyed() {
		if (activity != null) {
			// Lets the activity free its data before the listener learns of the forced destroy.
			activity.releaseData();
		}
		
		if (listener != null) {
			listener.videoActivityForceDestroyed();
		}
	}
	
// PUBLIC
	
	public void closeView() {
		if (activity != null) {
			activity.destroy();
			// Cleared so that setSoundEnable and errorLoadingResource no longer reach the closed
			// activity.
			activity = null;
		}
	}
	
	private boolean isOldVersion() {
		return oldAndroidVersion;
	}
}
