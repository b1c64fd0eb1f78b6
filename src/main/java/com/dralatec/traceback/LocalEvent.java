package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * A handler for one named event, registered with EventDispatcher.
 */
public abstract class LocalEvent {
    public LocalEvent() {
    }

    public abstract void onEvent(JSONObject data, Object... params);
}
