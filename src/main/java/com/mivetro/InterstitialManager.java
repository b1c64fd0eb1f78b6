/*
 * Keeps one interstitial controller per placement id behind the SDK's static entry point. Show and
 * cache create the controller on first use, while isReady only looks it up. Each controller calls
 * this manager back when it hides or fails. Either callback detaches the controller and drops it
 * from the map, so the next show or cache for that placement starts with a fresh controller.
 * Failures also reach the host through the shared invoker.
 */
package com.mivetro;

import com.mivetro.interstitial.InterstitialViewController;
import com.mivetro.interstitial.InterstitialViewControllerListener;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;

import java.util.concurrent.ConcurrentHashMap;

public class InterstitialManager implements InterstitialViewControllerListener {
    /**
     * Holds one controller per placement id until that controller hides or fails.
     */
    private ConcurrentHashMap<String, InterstitialViewController> controllers = new ConcurrentHashMap<>();

    private InvokeListenerMethods invoker;

    public InterstitialManager(InvokeListenerMethods invoker) {
        this.invoker = invoker;
    }

    public void showInterstitial(String placementId) {
        try {
            // The check comes before getController because the map rejects a null key. An empty id
            // is refused here too and is only logged.
            if (placementId != null && placementId.length() != 0) {
                getController(placementId).show();
            } else {
                Log.log("[MiveTro][showInterstitial] Error! PlacementId is nil or empty.");
            }
        } catch (Exception exception) {
            // An exception from creating, caching or showing the controller goes to Profiling and
            // is not rethrown, so the host's call never throws from here.
            Profiling.sendEvent("Error", "InterstitialManager", "showInterstitial", exception.getMessage());
            exception.printStackTrace();
        }
    }

    public void cacheInterstitial(String placementId) {
        try {
            if (placementId != null && placementId.length() != 0) {
                getController(placementId).cache();
            } else {
                Log.log("[MiveTro][cacheInterstitial] Error! PlacementId is nil or empty.");
            }
        } catch (Exception exception) {
            Profiling.sendEvent("Error", "InterstitialManager", "cacheInterstitial", exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * The placement id must not be null, because ConcurrentHashMap rejects null keys; an unknown
     * placement reports not ready.
     */
    public boolean isReady(String placementId) {
        InterstitialViewController controller = this.controllers.get(placementId);
        return controller == null ? false : controller.isReady();
    }

    /**
     * Wires the invoker, the placement id and this manager as listener before storing the
     * controller, so hide and error can later find it by its placement id.
     */
    private InterstitialViewController getController(String placementId) {
        InterstitialViewController controller = this.controllers.get(placementId);
        if (controller == null) {
            controller = new InterstitialViewController();
            controller.setInvoker(invoker);
            controller.setPlacementId(placementId);
            controller.setListener(this);
            this.controllers.put(placementId, controller);
        }
        return controller;
    }

    @Override
    public void hide(InterstitialViewController controller) {
        try {
            String placementId = controller.getPlacementId();
            if (placementId != null) {
                // Clearing the listener before removal stops the dropped controller from calling
                // back into this manager.
                controller.setListener(null);
                this.controllers.remove(placementId);
            }
        } catch (Exception exception) {
            Profiling.sendEvent("Error", "InterstitialManager", "hide", exception.getMessage());
            exception.printStackTrace();
        }
    }

    @Override
    public void error(InterstitialViewController controller, AdError error) {
        String placementId = controller.getPlacementId();
        if (placementId != null) {
            controller.setListener(null);
            this.controllers.remove(placementId);
            if (this.invoker != null) {
                // The host hears of the failure only after the controller is gone, so a cache call
                // made from inside this callback gets a new controller.
                this.invoker.interstitialDidFailToLoad(placementId, error);
            }
        }
    }
}
