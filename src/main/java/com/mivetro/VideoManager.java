/*
 * Keeps one VideoViewController per placement id, created lazily by the first show or cache call
 * and given the shared invoker, its id, and this manager as listener. A controller reports back
 * through hide or error, which detach it and drop it from the map, so the next show or cache for
 * that id builds a fresh controller. The readiness and pending-show queries only read the current
 * map entries.
 */
package com.mivetro;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.video.VideoViewController;
import com.mivetro.video.VideoViewControllerListener;

import java.util.concurrent.ConcurrentHashMap;

public class VideoManager implements VideoViewControllerListener {
    /**
     * Keyed by placement id; entries are added in showVideo and cacheVideo and removed only in
     * hide and error.
     */
    private ConcurrentHashMap<String, VideoViewController> controllers = new ConcurrentHashMap<>();

    private InvokeListenerMethods invoker;

    public VideoManager(InvokeListenerMethods invoker) {
        this.invoker = invoker;
    }

    public void showVideo(String placementId) {
        try {
            // A null or empty id is only logged; no controller is created or touched.
            if (placementId != null && placementId.length() != 0) {
                // Reusing the mapped controller means a cacheVideo followed by showVideo for the
                // same id acts on one controller, so the show can use what was cached.
                VideoViewController controller = controllers.get(placementId);
                if (controller == null) {
                    VideoViewController newController = new VideoViewController();
                    newController.setInvoker(invoker);
                    newController.setPlacementId(placementId);
                    newController.setListener(this);
                    controllers.put(placementId, newController);
                    controller = newController;
                }
                controller.show();
            } else {
                Log.log("[MiveTro][showVideo] Error! PlacementId is nil or empty.");
            }
        } catch (Exception exception) {
            // Any exception is reported to Profiling and swallowed, so the caller gets no signal
            // of failure.
            Profiling.sendEvent("Error", "VideoManager", "showVideo", exception.getMessage());
            exception.printStackTrace();
        }
    }

    public void cacheVideo(String placementId) {
        try {
            if (placementId != null && placementId.length() != 0) {
                VideoViewController controller = controllers.get(placementId);
                if (controller == null) {
                    VideoViewController newController = new VideoViewController();
                    newController.setInvoker(invoker);
                    newController.setPlacementId(placementId);
                    newController.setListener(this);
                    controllers.put(placementId, newController);
                    controller = newController;
                }
                controller.cache();
            } else {
                Log.log("[MiveTro][cacheVideo] Error! PlacementId is nil or empty.");
            }
        } catch (Exception exception) {
            Profiling.sendEvent("Error", "VideoManager", "cacheVideo", exception.getMessage());
            exception.printStackTrace();
        }
    }

    public boolean isReady(String placementId) {
        VideoViewController controller = this.controllers.get(placementId);
        // Returns false for an id with no live controller, such as one never requested or already
        // hidden.
        return controller == null ? false : controller.isReady();
    }

    public boolean isRequestShow() {
        for (VideoViewController controller : this.controllers.values()) {
            if (controller.isRequestShow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, with show requests pending on "a" and "b", passing "a" gives true; with only
     * "a" pending it gives false.
     */
    public boolean isRequestShowWithout(String placementId) {
        for (VideoViewController controller : this.controllers.values()) {
            if (controller.isRequestShow()) {
                if (!controller.getPlacementId().equals(placementId)) {
                    return true;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    @Override
    public void hide(VideoViewController controller) {
        try {
            String placementId = controller.getPlacementId();
            if (placementId != null) {
                // The listener is cleared before removal so the dismissed controller no longer
                // calls back into this manager.
                controller.setListener(null);
                this.controllers.remove(placementId);
            }
        } catch (Exception exception) {
            Profiling.sendEvent("Error", "VideoManager", "hide", exception.getMessage());
            exception.printStackTrace();
        }
    }

    @Override
    public void error(VideoViewController controller, AdError error) {
        String placementId = controller.getPlacementId();
        if (placementId != null) {
            controller.setListener(null);
            this.controllers.remove(placementId);
            // Failure is forwarded only after the controller is dropped, so a retry from the
            // callback starts with a new controller.
            if (this.invoker != null) {
                this.invoker.videoDidFailToLoad(placementId, error);
            }
        }
    }
}
