/*
 * Carries one interstitial ad from the request to the close, telling invoker of each step and
 * listener of the end or a final failure. cache() and show() queue requestAd on the single-thread
 * executor; the server's reply either reports a load failure or reserves the image and close
 * button files and hands them to ArrayLoaderHelper, whose callbacks mark the ad ready and, when a
 * show is pending, display it through PostVideoController on the main thread. A failed request or
 * download goes through repeatRequestAfterError, which retries after a delay, or after the app
 * resumes. The volatile flags are read and written from the caller's thread, the executor and the
 * main thread, and decide which call goes ahead.
 */
package com.mivetro.interstitial;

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
import com.mivetro.video.postvideo.PostVideoController;
import com.mivetro.video.postvideo.PostVideoControllerListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs one interstitial ad for a placement: request, image and close button download, the
 * full-screen image (the post video screen), click and close. Like VideoViewController it is
 * single-use, because didHidePostVideo destroys it.
 */
public class InterstitialViewController implements IArrayLoaderHelperListener, PostVideoControllerListener, ActivityResumeListener {

	/**
	 * showing spans from the posted display until a close; ready from a finished download until
	 * the display starts; loading from requestAd until the download ends or fails;
	 * postActivityDestroyed makes the forced-close path run once.
	 */
	private volatile boolean showing, ready, loading, postActivityDestroyed;
	private String placementId;
	private JSONObject jsonAd;// ad info received from the server
	/**
	 * tapAd: a click request is in flight; alreadySendTap: the server accepted a click, so later
	 * taps open the target at once; tapClose: the ad was closed, so late click replies are
	 * ignored; showAfterCached: a show is pending until the files are loaded.
	 */
	private volatile boolean tapAd, alreadySendTap, tapClose, showAfterCached;
	/**
	 * Names of the files reserved for the current ad, released on close, on a new reservation or
	 * on a full disk; null when nothing is reserved.
	 */
	private ArrayList<String> reservedNames;
	private boolean sentStartWatchingAd = false;

	private PostVideoController postVideoController;

	private InvokeListenerMethods invoker;// invoke callback methods
	private InterstitialViewControllerListener listener;

	private ArrayLoaderHelper loaderHelper;

	/**
	 * One thread runs ad requests, retries and click requests in order, off the main thread.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	/**
	 * Posts display and close work to the main thread; destroy drops its pending work and sets it
	 * to null.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * The object registered as resume listener; destroy sets it to null.
	 */
	private InterstitialViewController instance = this;
	// for listener of resume
	private volatile boolean waitResumeForRequest;
	/**
	 * True from submitting a request or retry until that task starts, so cache() and show() return
	 * instead of queueing a second one.
	 */
	private volatile boolean hasWaitedProcess;

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setListener(InterstitialViewControllerListener listener) {
		this.listener = listener;
	}

	public void setInvoker(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}

	/**
	 * Starts a load only when no ad is ready, loading, showing or queued; in each of those cases
	 * it only logs a warning.
	 */
	public void cache() {
		if (ready) {
			Log.log("[InterstitialViewController][cache] Warning: Invoke cache, when interstitial is ready.");
			return;
		} else if (loading) {
			Log.log("[InterstitialViewController][cache] Warning: Invoke cache twice, interstitial now loading...");
			return;
		} else if (showing) {
			Log.log("[InterstitialViewController][cache] Warning: Invoke cache, during interstitial showing.");
			return;
		} else if (hasWaitedProcess) {
			Log.log("[InterstitialViewController][cache] Warning: Has waiting process.");
			return;
		}
		submitRequest();
	}

	public void show() {
		if (showing) {
			Log.log("[InterstitialViewController][show] Warning: Invoke show, during interstitial showing.");
			return;
		}
		// Set before the loading and queued checks, so a show() during a load shows the ad once
		// its files are loaded.
		showAfterCached = true;
		if (loading) {
			Log.log("[InterstitialViewController][show] Warning: Interstitial now loading...");
			return;
		} else if (hasWaitedProcess) {
			Log.log("[InterstitialViewController][show] Warning: Has waiting process.");
			return;
		}
		// Not ready: the request is queued with showAfterCached already set, so
		// finishLoadingResources shows the ad once its files are in.
		if (!ready) {
			submitRequest();
			return;
		}
		// tapClose is cleared so click() acts on taps during this showing.
		tapClose = false;
		showWindow();
	}

	public boolean isReady() {
		return ready;
	}

	private void submitRequest() {
		hasWaitedProcess = true;
		service.submit(new Runnable() {

			@Override
			public void run() {
				hasWaitedProcess = false;
				requestAd();
			}
		});
	}

	// request interstitial ad for the placement
	private void requestAd() {
		// Runs on the executor thread and blocks it during the HTTP call; a reply other than 200
		// with data, or any exception, leads to a delayed retry.
		try {
			// Cleared because this method is also reached from a retry deferred until resume.
			waitResumeForRequest = false;
			if (loading) {
				Log.log("[InterstitialViewController][requestAd] Cancel, loading...");
				return;
			}
			loading = true;
			Log.log("[InterstitialViewController][requestAd] Request Interstitial Ad");
			JSONObject data = new JSONObject();
			data.put("appId", Configuration.getInstance().getAppID());
			data.put("randomUID", Configuration.getInstance().getRandomUID());
			data.put("placementId", placementId);
			data.put("orientation", Configuration.getInstance().getCurrentOrientation());
			data.put("isMobileNetwork", Configuration.getInstance().isMobileNetwork());
			JSONObject json = new JSONObject();
			json.put("getInterstitial", data);

			ResponceEntity responce = HTTPRequest.sendRequest(json.toString());
			if (responce == null || responce.code != 200 || responce.data == null) {
				Log.log("[InterstitialViewController][requestAd] Error request interstitial ad.");
				repeatRequestAfterError();
				return;
			}
			loadAdResource(responce.data);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialViewController", "requestAd", e.getMessage());
			Log.log("[InterstitialViewController][requestAd] Error! " + e.getMessage());
			repeatRequestAfterError();
		}
	}

	private void loadAdResource(JSONObject obj) {
		try {
			// The reply is kept as jsonAd for the display, the click request, the target URL and
			// the start-watching event.
			jsonAd = obj;
			// An error reply clears the state, so a pending show is dropped and no retry is
			// scheduled.
			if (jsonAd.has("error")) {
				loading = false;
				ready = false;
				showing = false;
				showAfterCached = false;

				// The number indexes AdError's constants: 1 gives ErrorNoFill; a number outside
				// the enum throws, and the catch below schedules a retry instead of calling
				// interstitialDidFailToLoad.
				AdError error = AdError.values()[jsonAd.getInt("error")];
				if (invoker != null) {
					invoker.interstitialDidFailToLoad(placementId, error);
				}
				return;
			}
			// Files are reserved before the download starts; a reply with no imageURL reserves
			// only the close button, then throws at the next step and is retried.
			reserveAllResources(obj);
			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);
			loaderHelper.addNewForLoad(jsonAd.getString("imageURL"), false);
			loaderHelper.addNewForLoad(Configuration.getInstance().getCloseButtonURL(), false);
			loaderHelper.startLoad();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialViewController", "loadAdResource", e.getMessage());
			Log.log("[InterstitialViewController][loadAdResource] Error loading = " + e.getMessage());
			repeatRequestAfterError();
		}
	}

	/**
	 * Sent once per controller, when the window first displays; an ad without adId is sent with a
	 * null adId.
	 */
	private void sendStartWatchingAd() {
		if (sentStartWatchingAd) {
			return;
		}
		sentStartWatchingAd = true;

		try {
			String adId = jsonAd.has("adId") ? jsonAd.getString("adId") : null;
			EventSender.getInstance().sendStartWatchingAd(placementId, adId, AdType.Interstitial);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialViewController", "sendStartWatchingAd", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A retry reaches this again, so an earlier reservation is released first; null or empty names
	 * are skipped rather than reserved.
	 */
	private void reserveAllResources(JSONObject jsonObj) {
		if (reservedNames != null)
			unreserveAllResources();
		reservedNames = new ArrayList<String>();

		try {
			reservedNames.add(ResourceManager.convertURLToFileName(jsonObj.getString("imageURL")));
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialViewController", "reserveAllResources", e.getMessage());
			Log.log("[InterstitialViewController][reserveAllResources] Hasn't image");
		}
		reservedNames.add(ResourceManager.convertURLToFileName(Configuration.getInstance().getCloseButtonURL()));

		for (String filename : reservedNames) {
			if (filename == null || filename.isEmpty())
				continue;
			ReserveManager.getInstance().reserve(filename);
		}
	}

	/**
	 * Besides releasing each reservation, drops the file's link in ResourceManager; reservedNames
	 * is null afterwards.
	 */
	private void unreserveAllResources() {
		try {
			for (String name : reservedNames) {
				if (name == null || name.isEmpty())
					continue;
				ReserveManager.getInstance().unReserve(name);
				ResourceManager.getInstance().removeLink(name);
			}
			reservedNames = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this the controller cannot be reused. invoker is kept, so the close callback that
	 * follows still fires.
	 */
	private void destroy() {
		try {
			listener = null;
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
				// Drops display or close work still queued on the main thread, so none of it runs
				// against the cleared fields.
				uiHandler.removeCallbacksAndMessages(null);
				uiHandler = null;
			}
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWindow() {
		// If the app is not running nothing is posted; ready and showAfterCached stay as they
		// were, so a later show() can display the same ad.
		if (!ActivityFactory.getInstance().isRunning()) {
			Log.log("[InterstitialViewController][showWindow] App don't running");
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showing = true;
				ready = false;
				if (invoker != null)
					invoker.interstitialWindowWillDisplay(placementId);
				postVideoController = new PostVideoController(jsonAd);
				postVideoController.setListener(InterstitialViewController.this);
				postVideoController.show();
				if (invoker != null)
					invoker.interstitialWindowDidDisplay(placementId);
				sendStartWatchingAd();
			}
		});
	}

	/**
	 * showing is cleared and willClose fired on the calling thread, while closeView runs later on
	 * the main thread; listener.hide is called before the view has closed.
	 */
	private void hideWindow() {
		showing = false;
		if (invoker != null)
			invoker.interstitialWindowWillClose(placementId);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					postVideoController.closeView();
				} catch (Exception e) {
					Profiling.sendEvent("Error", "InterstitialViewController", "hideWindow", e.getMessage());
					e.printStackTrace();
				}
			}
		});
		if (listener != null) {
			listener.hide(this);
		}
	}

	/**
	 * The delay sleeps on the single executor thread, so a click request queued meanwhile waits
	 * behind it.
	 */
	private void repeatRequestAfterError() {
		if (showing) {
			// A failure during a show drops the pending show, so the retried ad is only cached.
			showAfterCached = false;
		}
		loading = false;
		ready = false;
		showing = false;
		// Set before the submit, so cache() and show() queue no second request during the delay.
		hasWaitedProcess = true;
		service.submit(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(Constants.DelayRepeatRequest);
					hasWaitedProcess = false;
					// If the app is in the background, the retry waits for resume().
					if (!ActivityFactory.getInstance().isRunning()) {
						waitResumeForRequest = true;
						// resume() removes instance and calls back into this method, so the retry
						// waits out a further delay before requesting.
						ActivityFactory.getInstance().addResumeListener(instance);
						return;
					}
					requestAd();
				} catch (Exception e) {
					Profiling.sendEvent("Error", "InterstitialViewController", "repeatRequestAfterError", e.getMessage());
					Log.log("[InterstitialViewController][repeatRequestAfterError] Exception: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> items) {
		loading = false;
		ready = true;
		// As with video, the cache is reported only when no show is pending.
		if (showAfterCached) {
			tapClose = false;
			showWindow();
		} else if (invoker != null) {
			invoker.interstitialDidCache(placementId);
		}
	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError error) {
		// Out of disk space is final: the listener is told and the controller is destroyed instead
		// of retrying.
		if (error == LoadError.ErrorNoFreeSpace) {
			listener.error(this, AdError.ErrorNoFreeDiskSpace);
			unreserveAllResources();
			destroy();
		} else {
			repeatRequestAfterError();
		}
	}

	@Override
	public void tapClosePostVideo() {
		// tapClose is set before hiding, so a click reply still in flight opens nothing.
		tapClose = true;
		hideWindow();
	}

	@Override
	public void postActivityForceDestroyed() {
		if (postActivityDestroyed)
			return;
		postActivityDestroyed = true;
		showing = false;
		if (invoker != null)
			invoker.interstitialWindowWillClose(placementId);
		if (listener != null) {
			listener.hide(this);
		}
		didHidePostVideo();
	}

	@Override
	public void tapTarget() {
		if (alreadySendTap) {
			click();
			return;
		} else if (tapAd) {
			Log.log("Already sent clickAd to the server, wait response.");
			return;
		}
		// A failed or refused click request clears tapAd without setting alreadySendTap, so the
		// next tap sends the request again.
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
					data.put("adType", AdType.Interstitial.ordinal());
					if (jsonAd.has("adId")) {
						data.put("adId", jsonAd.getString("adId"));
					}

					JSONObject json = new JSONObject();
					json.put("clickAd", data);
					Log.log("[InterstitialViewController][tapTarget] Send click to server");
					ResponceEntity responce = HTTPRequest.sendRequest(json.toString());
					if (responce != null && responce.code == 200) {
						alreadySendTap = true;
						// On success click() runs on the executor thread, not on the main thread.
						click();
					} else {
						Log.log("[InterstitialViewController][tapTarget] Error request click ad.");
					}
					tapAd = false;
				} catch (Exception e) {
					tapAd = false;
					Profiling.sendEvent("Error", "InterstitialViewController", "tapTarget", e.getMessage());
				}
			}
		});
	}

	private void click() {
		// A click response that arrives after the close is ignored.
		if (tapClose) {
			Log.log("[InterstitialViewController][click] Receive responce from server on clickAd request, but interstitial already closed.");
			return;
		}
		if (!ActivityFactory.getInstance().isRunning()) {
			Log.log("[InterstitialViewController][click] App don't running");
			return;
		}
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonAd.getString("targetURL")));
			ActivityFactory.getInstance().getCurrentActivity().startActivity(browserIntent);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialViewController", "tapTarget", e.getMessage());
			Log.log("[InterstitialViewController][tapTarget] Error open target URL: " + e.getMessage());
		}
		// interstitialDidClick fires even when opening the target URL failed, but not when the ad
		// was closed or the app was not running.
		if (invoker != null)
			invoker.interstitialDidClick(placementId);
	}

	@Override
	public void didHidePostVideo() {
		// Reservations are released before destroy clears the fields, and
		// interstitialWindowDidClose comes last, after the controller can no longer be used.
		unreserveAllResources();
		destroy();
		if (invoker != null)
			invoker.interstitialWindowDidClose(placementId);
	}

	@Override
	public void resume() {
		// A request is retried only if one was deferred.
		ActivityFactory.getInstance().removeResumeListener(instance);
		if (waitResumeForRequest) {
			waitResumeForRequest = false;
			repeatRequestAfterError();
		}
	}
}
