/*
 * Drives one video ad for a placement from the server request through download, playback and a
 * post-video screen to teardown. cache() or show() queue requestAd() on one background thread; the
 * reply is kept in jsonAd, its image and the shared button images are fetched by an
 * ArrayLoaderHelper, and then PlayerController prepares the video. The callbacks
 * finishLoadingResources and playerControllerPrepared mark the ad ready and, when a show is
 * pending, start playback on the main thread. Closing or finishing the video opens
 * PostVideoController; closing that releases the reserved files, tears the controller down and
 * reports close and reward to the invoker. A failure before display clears the flags and schedules
 * a delayed retry, which waits for the app to resume if it is in the background.
 */
package com.mivetro.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;
import com.mivetro.video.playvideo.PlayerController;
import com.mivetro.video.playvideo.PlayerControllerListener;
import com.mivetro.video.postvideo.PostVideoController;
import com.mivetro.video.postvideo.PostVideoControllerListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VideoViewController implements IArrayLoaderHelperListener, PlayerControllerListener, PostVideoControllerListener, ActivityResumeListener {

	/**
	 * showing is set once playback is posted to the main thread and cleared on hide. ready means
	 * the images are loaded and the player is prepared. loading runs from a request until every
	 * resource is ready or an error clears it. The two Destroyed flags stop the force-destroy
	 * callbacks, which call each other, from running twice.
	 */
	private volatile boolean showing, sentWatchedAd = false, videoActivityDestroyed, postActivityDestroyed, ready, loading;
	private String placementId;
	private JSONObject jsonAd;// ad info received from the server
	/**
	 * Taken from skipVideo in the reply, or -1 when that key is absent, and handed to the player.
	 */
	private int allowSkipAfter;
	/**
	 * invokedCache makes videoDidCache fire at most once. tapAd marks a click request in flight,
	 * and alreadySendTap marks a click the server accepted. showAfterCached makes playback start
	 * as soon as resources are ready.
	 */
	private volatile boolean isSuccessfulWatchVideo, invokedCache, tapAd, alreadySendTap, tapClose, requestShow, showAfterCached;
	/**
	 * File names reserved for the current ad and released in unreserveAllResources; null until the
	 * first reply is handled.
	 */
	private ArrayList<String> reservedNames;
	private boolean soundEnable = true;
	private boolean sentStartWatchingAd = false;// used for successfull ad showing event
	
	private PlayerController playerController = new PlayerController();
	private PostVideoController postVideoController;
	
	private InvokeListenerMethods invoker;// invoke callback methods
	private VideoViewControllerListener listener;
	
	private ArrayLoaderHelper loaderHelper;
	
	/**
	 * One thread runs requests, retry delays and click requests in order, so a retry that is
	 * sleeping also holds back a click request submitted after it.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	/**
	 * Player and post-video views are only touched from runnables posted here, which run on the
	 * main thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Anonymous runnables use this field to register the controller itself, because this inside
	 * them refers to the runnable.
	 */
	private VideoViewController instance = this;
	// for listener of resume
	private volatile boolean waitResumeForRequest;
	/**
	 * True while a requestAd task is queued or a retry is sleeping, so cache() and show() do not
	 * queue another one.
	 */
	private volatile boolean hasWaitedProcess;
			
	public String getPlacementId() {
		return placementId;
	}
	
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
	
	public VideoViewController() {
	}
	
	public void setListener(VideoViewControllerListener listener) {
		this.listener = listener;
	}
	
	public void setInvoker(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}
	
	/**
	 * Starts loading without display. Does nothing when the ad is ready, loading or showing, or
	 * when a request is already queued.
	 */
	public void cache() {
		if (ready) {
			Log.log("[VideoViewController][cache] Warning: Invoke cache, when video is ready.");
			return;
		} else if (loading) {
			Log.log("[VideoViewController][cache] Warning: Invoke cache twice, video now loading...");
			return;
		} else if (showing) {
			Log.log("[VideoViewController][cache] Warning: Invoke cache, during video showing.");
			return;
		} else if (hasWaitedProcess) {
			Log.log("[VideoViewController][cache] Warning: Has waiting process.");
			return;
		}
		// Set before submit and cleared by the task itself, so a second call that arrives before
		// the task runs is refused.
		hasWaitedProcess = true;
		service.submit(new Runnable() {
			
			@Override
			public void run() {
				hasWaitedProcess = false;
				requestAd();
			}
		});
	}
	
	/**
	 * Marks a show as wanted before checking state. A load already in progress or queued therefore
	 * still ends in playback once playerControllerPrepared sees showAfterCached.
	 */
	public void show() {
		if (showing) {
			Log.log("[VideoViewController][show] Warning: Invoke cache, during video showing.");
			return;
		} else {
			showAfterCached = true;
			requestShow = true;

			if (loading) {
				Log.log("[VideoViewController][show] Warning: Invoke cache twice, video now loading...");
				return;
			} else if (hasWaitedProcess) {
				Log.log("[VideoViewController][show] Warning: Has waiting process.");
				return;
			}
			
			// Not ready and nothing running, so load first; playback then follows from the
			// prepared callback.
			if (!ready) {
				hasWaitedProcess = true;
				service.submit(new Runnable() {
					
					@Override
					public void run() {
						hasWaitedProcess = false;
						requestAd();
					}
				});
				return;
			}
			showReadyVideo();
		}
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public boolean isRequestShow() {
		return requestShow;
	}
	
	// request video ad for the placement
	private void requestAd() {
		try {
			// Any request clears the wait for resume, since the request that wait was for is now
			// running.
			waitResumeForRequest = false;
			if (loading) {
				Log.log("[VideoViewController][requestAd] Cancel, loading...");
				return;
			}
			loading = true;
			Log.log("[VideoViewController][requestAd] Request Video Ad");
			JSONObject data = new JSONObject();
			data.put("appId", Configuration.getInstance().getAppID());
			data.put("randomUID", Configuration.getInstance().getRandomUID());
			data.put("placementId", placementId);
			data.put("orientation", Configuration.getInstance().getCurrentOrientation());
			data.put("isMobileNetwork", Configuration.getInstance().isMobileNetwork());
			JSONObject json = new JSONObject();
			json.put("getVideo", data);
			
			ResponceEntity responce = HTTPRequest.sendRequest(json.toString());
			// A missing reply, a status other than 200 or an empty body all go to the delayed
			// retry.
			if (responce==null || responce.code!=200 || responce.data == null) {
				Log.log("[VideoViewController][requestAd] Error request video ad.");
				repeatRequestAfterError();
				return;
			}
			loadAdResource(responce.data);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "requestAd", e.getMessage());
			Log.log("[VideoViewController][requestAd] Error! " + e.getMessage());
			repeatRequestAfterError();
		}
		
	}
	
	private void loadAdResource(JSONObject obj) {
		try {
			if (obj == null) {
				Profiling.sendEvent("Info", "VideoViewController", "loadAdResource", "Error! Json Ad can't equals nil.");
				Log.log("[VideoViewController][loadAdResource] Error! Json Ad can't equals nil.");
				repeatRequestAfterError();
				return;
			}
			// A new reply starts as not watched, so a reward is reported only for a video that
			// finishes after this point.
			isSuccessfulWatchVideo = false;
			jsonAd = obj;
			// A reply with an error key ends the attempt without a retry. All flags are cleared so
			// that a later cache() or show() can start over.
			if (jsonAd.has("error")) {
				loading = false;
				ready = false;
				showing = false;
				showAfterCached = false;
				requestShow = false;
				
				// The error number is used as an index into AdError's declared order. A number
				// outside that range throws, and the catch block sends it into the retry path.
				AdError error = AdError.values()[jsonAd.getInt("error")];
				if (invoker!=null) {
					invoker.videoDidFailToLoad(placementId, error);
				}
				return;
			}
			if (jsonAd.has("skipVideo")) {
				allowSkipAfter = jsonAd.getInt("skipVideo");
			} else {
				allowSkipAfter = -1;
			}
			if (jsonAd.has("soundEnable")) {
				soundEnable = jsonAd.getBoolean("soundEnable");
			} else {
				soundEnable = true;
			}
			playerController.setSoundEnable(soundEnable);
			playerController.setAllowSkipAfter(allowSkipAfter);
			// Reserving comes before the downloads. The four images queued below are the same ones
			// reserved there; the video is reserved too, but it goes to PlayerController
			// afterwards.
			reserveAllResources(obj);
			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);
			String urlImage = jsonAd.getString("imageURL");
			loaderHelper.addNewForLoad(urlImage, false);
			String urlClose = Configuration.getInstance().getCloseButtonURL();
			loaderHelper.addNewForLoad(urlClose, false);
			String soundOffURL = Configuration.getInstance().getSoundOffButtonURL();
			loaderHelper.addNewForLoad(soundOffURL, false);
			String soundOnURL = Configuration.getInstance().getSoundOnButtonURL();
			loaderHelper.addNewForLoad(soundOnURL, false);
			// Completion arrives in finishLoadingResources and failure in
			// errorLoadingResourcesByHelper.
			loaderHelper.startLoad();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "loadAdResource", e.getMessage());
			Log.log("[VideoViewController][loadAdResource] Error loading = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	/**
	 * Second stage, after the images. The player gets the video URL and the file name derived from
	 * it, and reports back through playerControllerPrepared and finishLoadingFile.
	 */
	private void loadVideoFile(JSONObject obj) {
		try {
			String urlVideo = obj.getString("videoURL");
			if (urlVideo == null) {
				repeatRequestAfterError();
				return;
			}
			String filename = ResourceManager.convertURLToFileName(urlVideo);
			playerController.setListener(this);
			playerController.prepareFromURL(urlVideo, filename);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "loadVideoFile", e.getMessage());
			Log.log("[VideoViewController][loadVideoFile] Error load video file = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	private boolean isValid(JSONObject json) {
		boolean ret = false;
		try {
			if (json == null) {
				return false;
			} else if (!json.has("videoURL") || !json.has("imageURL")) {
				return ret;
			}
			ret = true;
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "isValid", e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Sends the start-watching event once per controller; adId stays null when the reply lacks it.
	 */
	private void sendStartWatchingAd() {
		if (sentStartWatchingAd) {
			return;
		}
		sentStartWatchingAd = true;
		
		String adId = null;
		try {
			if (jsonAd.has("adId")) {
				adId = jsonAd.getString("adId");
			}
			
			EventSender.getInstance().sendStartWatchingAd(placementId, adId, AdType.Video);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "sendStartWatchingAd", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a list of up to five file names (post image, close, sound off, sound on, video) and
	 * reserves each non-empty one. A previous list is released first, so names from an earlier
	 * reply do not stay reserved. A missing image or video key only drops that one name.
	 */
	private void reserveAllResources(JSONObject jsonObj) {
		if (reservedNames != null)
			unreserveAllResources();
		reservedNames = new ArrayList<String>();
		
		try {
			String urlImg = jsonObj.getString("imageURL");
			reservedNames.add(ResourceManager.convertURLToFileName(urlImg));
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", e.getMessage());
			Log.log("[VideoViewController][reserveAllResources] Hasn't post image");
		}
		
		String urlClose = Configuration.getInstance().getCloseButtonURL();
		reservedNames.add(ResourceManager.convertURLToFileName(urlClose));
		String soundOffURL = Configuration.getInstance().getSoundOffButtonURL();
		reservedNames.add(ResourceManager.convertURLToFileName(soundOffURL));
		String soundOnURL = Configuration.getInstance().getSoundOnButtonURL();
		reservedNames.add(ResourceManager.convertURLToFileName(soundOnURL));
		try {
			String urlVideo = jsonObj.getString("videoURL");
			reservedNames.add(ResourceManager.convertURLToFileName(urlVideo));
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", "Hasn't video. Message = " + e.getMessage());
			Log.log("[VideoViewController][reserveAllResources] Hasn't video");
		}

		for (int i=0;i<reservedNames.size();i++) {
			String filename = reservedNames.get(i);
			if (filename == null || filename.isEmpty())
			continue;
			ReserveManager.getInstance().reserve(filename);
		}
	}
	
	/**
	 * Releases every reservation together with its resource link, then drops the list so the next
	 * reserve starts fresh.
	 */
	private void unreserveAllResources() {
		try {
			for (int i=0;i<reservedNames.size();i++) {
				String name = reservedNames.get(i);
				if (name == null || name.isEmpty())
					continue;
				ReserveManager.getInstance().unReserve(name);
				ResourceManager.getInstance().removeLink(name);
			}
			if (reservedNames != null) {
				reservedNames.clear();
				reservedNames = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the listeners, player, helpers and reply, shuts the executor and clears pending
	 * main-thread work. Afterwards service, uiHandler and playerController are null.
	 */
	private void destroy() {
		try {
			listener = null;
			playerController = null;
			if (postVideoController != null) {
				postVideoController.setListener(null);
				postVideoController = null;
			}
			if (loaderHelper != null) {
				loaderHelper.setListener(null);
				loaderHelper = null;
			}
			jsonAd = null;
			if (service != null) {
				service.shutdown();
				service = null;
			}
			if (uiHandler != null) {
				// Passing null removes every pending runnable of this handler, so queued playback
				// or close steps do not run after teardown.
				uiHandler.removeCallbacksAndMessages(null);
				uiHandler = null;
			}
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skipped while the app is in the background. The state changes happen in the posted runnable,
	 * after play() has been called.
	 */
	private void showWindow() {
		if (!ActivityFactory.getInstance().isRunning()) {
			Log.log("[VideoViewController][showWindow] App don't running");
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				playerController.play();
				showing = true;
				showAfterCached = true;
				// ready goes false once playback starts, so show() cannot replay this load
				// directly.
				ready = false;
				sendStartWatchingAd();
			}
		});
	}

	/**
	 * The flags change at once, but the views close later on the main thread, so the listener is
	 * told before they have closed.
	 */
	private void hideWindow() {
		showing = false;
		requestShow = false;
		if (invoker!=null)
			invoker.videoWindowWillClose(placementId);
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					playerController.closeView();
					postVideoController.closeView();
				} catch (Exception e) {
					Profiling.sendEvent("Error", "VideoViewController", "hideWindow", e.getMessage());
					e.printStackTrace();
				}
			}
		});
		if (listener!=null) {
			listener.hide(VideoViewController.this);
		}
	}
	
	/**
	 * Creates the post-video screen at most once per controller, whether it is reached by close,
	 * by finish or by a playback error.
	 */
	private void showPostVideoView() {
		if (postVideoController != null)
			return;
		postVideoController = new PostVideoController(jsonAd);
		postVideoController.setListener(VideoViewController.this);
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				postVideoController.show();
				if (invoker!=null) {
					invoker.videoDidDismiss(placementId);
				}
			}
		});
	}
	
	/**
	 * True once every queued image is loaded and the player is prepared. As a side effect it
	 * clears loading, which ends the load phase.
	 */
	private boolean isReadyAllResources() {
		boolean ret = false;
		if (loaderHelper != null && loaderHelper.isLoaded() && playerController.isPrepared()) {
			loading = false;// reset to default value
			ret = true;
		}
		return ret;
	}
	
	/**
	 * A failure during display drops the pending show, so the next load only caches. The task
	 * waits Constants.DelayRepeatRequest on the executor; if the app is then not running, it
	 * registers for resume, and resume() calls this method again.
	 */
	private void repeatRequestAfterError() {
		if (showing) {
			showAfterCached = false;
		}
		loading = false;
		ready = false;
		showing = false;
		hasWaitedProcess = true;
		service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(Constants.DelayRepeatRequest);
					hasWaitedProcess = false;
					if (!ActivityFactory.getInstance().isRunning()) {
						waitResumeForRequest = true;
						ActivityFactory.getInstance().addResumeListener(instance);
						return;
					}
					requestAd();
				} catch (Exception e) {
					Profiling.sendEvent("Error", "VideoViewController", "repeatRequestAfterError", e.getMessage());
					Log.log("[VideoViewController][repeatRequestAfterError] Exception: " + e.getMessage());	
				}
			}
		});
	}
	
	private void showReadyVideo() {
		tapClose = false;
		showWindow();
	}
	
	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> items) {
		loadVideoFile(jsonAd);
	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError error) {
		// Lack of disk space ends this controller for good instead of retrying; other load errors
		// are retried after the delay.
		if (error == LoadError.ErrorNoFreeSpace) {
			listener.error(this, AdError.ErrorNoFreeDiskSpace);
			unreserveAllResources();
			destroy();
		} else {
			repeatRequestAfterError();
		}
	}

	/**
	 * Tap on close button
	 */
	@Override
	public void tapCloseView() {
		try {
			playerController.stop();
			showPostVideoView();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "tapCloseView", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void videoWindowWillDisplay() {
		if (invoker != null) {
			invoker.videoWindowWillDisplay(placementId);
		}
	}

	@Override
	public void didShowView() {
		if (invoker != null) {
			invoker.videoWindowDidDisplay(placementId);
		}
	}

	@Override
	public void finishedPlaying() {// video player finish playing
		isSuccessfulWatchVideo = true;
		String adId = null;
		try {
			if (jsonAd.has("adId")) {
				adId = jsonAd.getString("adId");
			}
			if (!sentWatchedAd) {
				sentWatchedAd = true;
				EventSender.getInstance().sendWatchedAd(placementId, adId, AdType.Video);
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "finishedPlaying", e.getMessage());
			e.printStackTrace();
		}
		showPostVideoView();
	}

	@Override
	public void playerControllerPrepared() {// finish prepare video from file
		if (isReadyAllResources())
			ready = true;
		// The cache callback is sent only for a load that is not followed by display, and only
		// once ResourceManager reports the video file as loaded; otherwise finishLoadingFile sends
		// it later.
		if (!showAfterCached && !invokedCache) {
			if (isDownloadedFile()) {
				invokedCache = true;
				if (invoker!=null)
					invoker.videoDidCache(placementId);
			}
		}
		// Example: show() was called while loading, so showAfterCached is true and playback starts
		// here as soon as everything is ready.
		if (isReadyAllResources() && showAfterCached)
			showWindow();
	}

	@Override
	public void finishLoadingFile() {
		// Sends the cache callback that playerControllerPrepared held back because the video file
		// was not yet reported as loaded at that time.
		if (ready && !showAfterCached && !invokedCache) {
			if (isDownloadedFile()) {
				invokedCache = true;
				if (invoker!=null)
					invoker.videoDidCache(placementId);
			}
		}
	}

	@Override
	public void videoActivityForceDestroyed() {
		// This method and postActivityForceDestroyed call each other; the flags stop the recursion
		// after one round.
		if (videoActivityDestroyed)
			return;
		videoActivityDestroyed = true;
		// Without a post-video screen nothing else will run the close sequence, so dismissal and
		// closing start from here.
		if (postVideoController == null) {
			if (invoker!=null)
				invoker.videoDidDismiss(placementId);
			postActivityForceDestroyed();
		}
	}

	private boolean isDownloadedFile() {
		boolean downloaded = false;
		try {
			String urlVideo = jsonAd.getString("videoURL");
			String filename = ResourceManager.convertURLToFileName(urlVideo);
			downloaded = ResourceManager.getInstance().isLoaded(filename);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", "Hasn't video. Message = " + e.getMessage());
			Log.log("[VideoViewController][reserveAllResources] Hasn't video");
		}
		return downloaded;
	}

	@Override
	public void errorPlayingVideo(int error) {
		// During display a playback error goes to the post-video screen; before display it counts
		// as a failed load and is retried.
		if (showing) {
			showPostVideoView();
		} else {
			repeatRequestAfterError();
		}
	}

	@Override
	public void tapClosePostVideo() {
		tapClose = true;
		hideWindow();
	}

	@Override
	public void postActivityForceDestroyed() {
		if (postActivityDestroyed)
			return;
		if (!videoActivityDestroyed) {
			videoActivityForceDestroyed();
		}
		postActivityDestroyed = true;
		showing = false;
		requestShow = false;
		if (invoker!=null)
			invoker.videoWindowWillClose(placementId);
		if (listener!=null) {
			listener.hide(VideoViewController.this);
		}
		didHidePostVideo();
	}

	@Override
	public void tapTarget() {
		// Once the server has accepted a click, later taps open the target at once without another
		// request. While a request is in flight, taps are ignored.
		if (alreadySendTap) {
			click();
			return;
		} else if (tapAd) {
			Log.log("Already sent clickAd to the server, wait response.");
			return;
		}
		tapAd = true;
		
		service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject();
					data.put("appId", Configuration.getInstance().getAppID());
					data.put("randomUID", Configuration.getInstance().getRandomUID());
					data.put("appUserId", Configuration.getInstance().getAppUserId());
					data.put("placementId", placementId);
					data.put("adType", AdType.Video.ordinal());
					if (jsonAd.has("adId")) {
						data.put("adId", jsonAd.getString("adId"));
					}
					
					JSONObject json = new JSONObject();
					json.put("clickAd", data);
					Log.log("[VideoViewController][tapTarget] Send click to server");
					ResponceEntity responce = HTTPRequest.sendRequest(json.toString());
					// Only a 200 reply opens the target. On any failure tapAd is cleared so that
					// the next tap sends the request again.
					if (responce != null && responce.code == 200) {
						alreadySendTap = true;
						click();
						tapAd = false;
					} else {
						Log.log("[VideoViewController][tapTarget] Error request click ad.");
						tapAd = false;
					}
				} catch (Exception e) {
					tapAd = false;
					Profiling.sendEvent("Error", "VideoViewController", "tapTarget", e.getMessage());
				}
			}
		});
	}
	
	private void click() {
		// The click reply can arrive after the user has closed the post-video screen, and then no
		// browser is opened.
		if (tapClose) {
			Log.log("[VideoViewController][click] Receive responce from server on clickAd request, but video already closed.");
			return;
		}
		if (!ActivityFactory.getInstance().isRunning()) {
			Log.log("[VideoViewController][click] App don't running");
			return;
		}
		if (invoker!=null)
			invoker.videoPostViewDidClick(placementId);
		try {
			String urlTarget = jsonAd.getString("targetURL");
			// Opens targetURL with a view intent from the current activity; a missing key or a
			// failed start is logged.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTarget));
			ActivityFactory.getInstance().getCurrentActivity().startActivity(browserIntent);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoViewController", "tapTarget", e.getMessage());
			Log.log("[VideoViewController][tapTarget] Error open target URL: " + e.getMessage());
		}
	}

	@Override
	public void didHidePostVideo() {
		unreserveAllResources();
		destroy();
		if (invoker!=null)
			invoker.videoWindowDidClose(placementId);
		if (isSuccessfulWatchVideo && invoker!=null) {
			invoker.videoReceiveReward(placementId);
		}
	}

	@Override
	public void resume() {
		// Removes itself first so that it fires once per wait. Only a wait set by
		// repeatRequestAfterError restarts loading.
		ActivityFactory.getInstance().removeResumeListener(instance);
		if (waitResumeForRequest) {
			waitResumeForRequest = false;
			repeatRequestAfterError();
		}
	}
}
