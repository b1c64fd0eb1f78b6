/*
 * Drives one post-video image ad. show asks ActivityFactory to start PostVideoActivity with the
 * local file path for the ad's imageURL, and the factory's created callback hands back the
 * activity so the controller can register itself as its listener. Taps and forced destruction are
 * passed on to the controller's own listener, and closeView finishes the activity and reports the
 * view hidden. The activity reference is held from created until closeView.
 */
package com.mivetro.video.postvideo;

import android.app.Activity;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class PostVideoController implements ActivityFactoryListener, PostVideoActivityListener {

    // MARK: Members
    private PostVideoControllerListener listener;
    private JSONObject jsonAd;
    private PostVideoActivity activity;

    // MARK: Lifecycle.
    public PostVideoController(JSONObject jsonAd) {
        this.jsonAd = jsonAd;
    }

    // MARK: Public.
    public void setListener(PostVideoControllerListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.createActivity();
    }

    private void createActivity() {
        try {
            // getString throws if imageURL is missing, so no activity starts; the error is
            // reported, and the listener is not told.
            String fileURL = this.jsonAd.getString("imageURL");
            Hashtable<String, String> extra = new Hashtable<>();
            extra.put(Constants.FileName, ResourceManager.getInstance().pathToFileFromURL(fileURL));

            ActivityFactory.getInstance().createActivity(PostVideoActivity.class, extra, this);
        }
        catch (Exception exception) {
            Profiling.sendEvent("Error", "PostVideoController", "createActivity", exception.getMessage());
            Log.log("[PostVideoController][createActivity] Error create activity.");

            return;
        }

    }

    // MARK: ActivityFactoryListener.
    @Override
    public void created(Activity activity) {
        // The cast relies on the factory returning the PostVideoActivity it was asked to create.
        this.activity = (PostVideoActivity)activity;
        this.activity.setListener(this);
    }

    // MARK: PostVideoActivityListener.
    @Override
    public void tapCloseView() {
        if (this.listener != null) {
            this.listener.tapClosePostVideo();
        }
    }

    @Override
    public void tapTargetView() {
        if (this.listener != null) {
            this.listener.tapTarget();
        }
    }

    @Override
    public void postActivityForceDestroyed() {
        if (this.listener != null) {
            this.listener.postActivityForceDestroyed();
        }
    }

    // MARK: Public.
    public void closeView() {
        if (this.activity != null) {
            this.activity.finish();
            // The reference is cleared, so a second closeView doesn't finish the activity again,
            // but didHidePostVideo is still sent on every call.
            this.activity = null;
        }

        if (this.listener != null) {
            this.listener.didHidePostVideo();
        }
    }
}
