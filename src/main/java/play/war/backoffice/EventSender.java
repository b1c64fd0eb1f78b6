/*
 * Builds CustomParams maps for events and passes each one to EventController.sendEvent. AppOpen
 * carries the full device description, sendEvent adds the common identity fields to any named
 * event, and purchase wraps sendEvent. DeviceInfoHelper's sended* fields record the last values
 * sent: sendAppOpen sets all four, sendEvent sets the game user id, and sendUpdateSettings sets
 * only the ones that changed, so an UpdateSetting event carries only differences from what was
 * last sent.
 */
package play.war.backoffice;

import play.war.backoffice.net.requests.OrderId;

public class EventSender
{
    private EventController eventController;
    private DeviceInfoHelper deviceInfo;

    public EventSender(DeviceInfoHelper deviceInfo, EventController eventController)
    {
        this.deviceInfo = deviceInfo;
        this.eventController = eventController;
    }

    public void sendAppOpen()
    {
        CustomParams params = new CustomParams();

        // The snapshot is taken before the params are built, so a later sendUpdateSettings
        // compares against exactly what AppOpen carried.
        deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();
        deviceInfo.sendedPushNotification = deviceInfo.pushToken();
        deviceInfo.sendedReferrer = deviceInfo.referrer();
        deviceInfo.sendedTrackerId = deviceInfo.trackerId();

        params.putString("bo_AppId", deviceInfo.appId());
        params.putString("bo_Name", "AppOpen");
        params.putString("bo_GameUserId", deviceInfo.sendedGameUserId);
        params.putInteger("bo_PlatformId", deviceInfo.platformId());
        params.putString("bo_RandomUID", deviceInfo.randomUID());
        params.putString("bo_InstallUID", deviceInfo.installUID());
        params.putString("bo_ClientVersion", deviceInfo.clientVersion());
        params.putString("bo_SDKVersion", deviceInfo.SDKVersion());
        params.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
        params.putString("bo_DeviceId", deviceInfo.deviceId());
        params.putString("bo_DeviceName", deviceInfo.deviceName());
        params.putString("bo_OSVersion", deviceInfo.OSVersion());
        params.putInteger("bo_DimensionX", deviceInfo.dimensionX());
        params.putInteger("bo_DimensionY", deviceInfo.dimensionY());
        params.putInteger("bo_RamSize", deviceInfo.ramSize());
        params.putString("bo_GpuType", deviceInfo.GPUType());
        params.putString("bo_Language", deviceInfo.language());
        params.putString("bo_BundleId", deviceInfo.bundleId());

        params.putString("bo_Referrer", deviceInfo.sendedReferrer);
        params.putString("bo_MACAdress", deviceInfo.MACAddress());

        // Every event takes the next number from OrderId, so the order value rises with each event
        // built.
        params.putInteger("bo_Order", OrderId.nextOrder());
        params.putBoolean("bo_LimitAdTracking", deviceInfo.limitAdTracking());

        params.putString("bo_SessionId", SessionManager.getInstance().getSessionId());
        // bo_AdvertisingId is omitted entirely when no advertising id is available, rather than
        // sent as null.
        if(deviceInfo.advertisingId() != null) {
            params.putString("bo_AdvertisingId", deviceInfo.advertisingId());
        }
        params.putString("bo_TrackerId", deviceInfo.sendedTrackerId);
        params.putString("bo_PushToken", deviceInfo.sendedPushNotification);

        eventController.sendEvent(params);
    }

    public void sendUpdateSettings()
    {
        CustomParams params = new CustomParams();
        // compare is true when the values differ. For example, if "abc" was last sent and the
        // token is now "xyz", the map gets bo_PushToken "xyz" and "xyz" becomes the recorded
        // value.
        if(compare(deviceInfo.sendedPushNotification, deviceInfo.pushToken())) {
            deviceInfo.sendedPushNotification = deviceInfo.pushToken();
            params.putString("bo_PushToken", deviceInfo.sendedPushNotification);
        }
        if(compare(deviceInfo.sendedReferrer, deviceInfo.referrer())) {
            deviceInfo.sendedReferrer= deviceInfo.referrer();
            params.putString("bo_Referrer", deviceInfo.sendedReferrer);
        }
        if(compare(deviceInfo.sendedTrackerId, deviceInfo.trackerId())) {
            deviceInfo.sendedTrackerId = deviceInfo.trackerId();
            params.putString("bo_TrackerId", deviceInfo.sendedTrackerId);
        }

        // A changed game user id alone still triggers a send: the map may be empty, and sendEvent
        // then records the new id and adds bo_GameUserId. If nothing differs, no event is sent.
        if(params.size() > 0 || compare(deviceInfo.sendedGameUserId, deviceInfo.getGameUserId())) {
            sendEvent("UpdateSetting", params);
        }
    }

    public void sendEvent(String event) {
        sendEvent(event, null);
    }

    public void sendEvent(String event, CustomParams params)
    {
        if(event == null) {
            return;
        }
        if(params == null) {
            params = new CustomParams();
        }

        // Records the id being sent, so sendUpdateSettings sees no game user id difference
        // afterwards.
        deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();

        // The common fields are written after the caller's entries, so a caller key with one of
        // these names gets this method's value.
        params.putString("bo_AppId", deviceInfo.appId());
        params.putString("bo_Name", event);
        params.putInteger("bo_PlatformId", deviceInfo.platformId());
        params.putString("bo_RandomUID", deviceInfo.randomUID());
        params.putString("bo_InstallUID", deviceInfo.installUID());
        params.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
        params.putInteger("bo_Order", OrderId.nextOrder());
        params.putString("bo_DeviceId", deviceInfo.deviceId());

        params.putString("bo_MACAdress", deviceInfo.MACAddress());

        params.putString("bo_GameUserId", deviceInfo.sendedGameUserId);
        params.putString("bo_ClientVersion", deviceInfo.clientVersion());

        // A session id the caller already supplied is kept; only a missing one is filled from
        // SessionManager.
        if(!params.containsString("bo_SessionId")) {
            params.putString("bo_SessionId", SessionManager.getInstance().getSessionId());
        }
        if(deviceInfo.advertisingId() != null) {
            params.putString("bo_AdvertisingId", deviceInfo.advertisingId());
        }
        eventController.sendEvent(params);
    }

    public void purchase(double price, String currency, String productId, String transactionId)
    {
        CustomParams params = new CustomParams();
        params.putDouble("Amount", price);
        params.putString("Currency", currency);
        params.putString("ProductId", productId);
        // An empty or null transaction id leaves the TransactionId key out of the event.
        if(transactionId != null && !transactionId.isEmpty()) {
            params.putString("TransactionId", transactionId);
        }

        sendEvent("Purchase", params);
    }

    /**
     * Returns true when the values differ, with null treated as "". For example, (null, "") gives
     * false and (null, "a") gives true.
     */
    private boolean compare(String value1, String value2)
    {
        if(value1 == null) {
            value1 = "";
        }
        if(value2 == null) {
            value2 = "";
        }
        return !value1.equals(value2);
    }
}
