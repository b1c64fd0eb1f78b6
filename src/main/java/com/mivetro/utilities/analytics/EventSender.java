package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.constants.AdType;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.JsonEscape;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Class for batch create and send event to server.
 *
 * Events:
 * - eventPurchase
 * - startWatchingAd
 * - watchedAd
 */
public class EventSender {
    /**
     * The single shared instance is created on the first getInstance() call.
     */
    private static EventSender instance;
    private EventController controller;
    private ExecutorService service;

    public EventSender() {
        controller = new EventController();
        // Events are built on this single worker, in the order the calls arrive, off the caller's
        // thread.
        service = Executors.newSingleThreadExecutor();
    }

    public static EventSender getInstance() {
        if(instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    /**
     * Creation of event controller for analytics.
     * @param context activity
     */
    public void initialize(Context context) {
        // Must run before any event is sent so the controller has its storage.
        controller.initialize(context);
    }

    //region Send Event

    /**
     * When user purchase item.
     * @param amount price
     * @param currency USD, etc
     * @param receipt receipt
     * @param signature signature
     */
    public void sendEventPurchase(final double amount, final String currency, final String receipt, final String signature) {
        // If building the event throws, the error is printed and the event is dropped before it is
        // saved.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("amount", amount);
                    // Values that can hold form characters are URL-encoded. HTTPRequest sends the
                    // JSON raw as a form field and hashes its URL-decoded text.
                    json.put("currency", URLEncoder.encode(currency));
                    // The receipt is JSON-escaped first and then URL-encoded.
                    json.put("receipt", URLEncoder.encode(JsonEscape.escape(receipt)));
                    json.put("signature", URLEncoder.encode(signature));

                    JSONObject jsonPurchase = new JSONObject();
                    // The single outer key names the event type for the server.
                    jsonPurchase.put("eventPurchase", json);
                    controller.sendEvent(jsonPurchase.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send start watching by video ad.
     * @param placementId placement
     * @param adId ad
     * @param adType type of ad
     */
    public void sendStartWatchingAd(final String placementId, final String adId, final AdType adType) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("placementId", placementId);
                    json.put("adId", adId);
                    // adType is sent as the constant's ordinal, so reordering AdType changes the
                    // number the server receives.
                    json.put("adType", adType.ordinal());

                    JSONObject jsonEvent = new JSONObject();
                    jsonEvent.put("startWatchingAd", json);
                    controller.sendEvent(jsonEvent.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send watched video or image to user. User can click on cross and close player, so we don't know
     * is player show entire video or image.
     * @param placementId placement
     * @param adId ad
     * @param adType type of ad
     */
    public void sendWatchedAd(final String placementId, final String adId, final AdType adType) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("placementId", placementId);
                    json.put("adId", adId);
                    json.put("adType", adType.ordinal());

                    JSONObject jsonEvent = new JSONObject();
                    jsonEvent.put("watchedAd", json);
                    controller.sendEvent(jsonEvent.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //endregion

    /**
     * Marks the server as reachable.
     */
    public void serverConnected() {
        // Until this is called, events are only saved, never sent.
        controller.serverConnected();
    }
}
