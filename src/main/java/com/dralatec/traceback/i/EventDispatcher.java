package com.dralatec.traceback.i;

import com.dralatec.traceback.LocalEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands named events to the handlers registered for them. This is how the integrations' results
 * reach the game, which registers its own handlers.
 */
public final class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final Map<String, List<LocalEvent>> handlers = new HashMap<String, List<LocalEvent>>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void register(String name, LocalEvent handler) {
        List<LocalEvent> list = handlers.get(name);
        if (list == null) {
            list = new ArrayList<LocalEvent>();
            handlers.put(name, list);
        }
        list.add(handler);
    }

    /**
     * Hands the data, as a JSONObject, to every handler registered for the name.
     */
    public void dispatch(String name, Map<String, ?> data, Object... params) {
        List<LocalEvent> list;
        synchronized (this) {
            list = handlers.containsKey(name) ? new ArrayList<LocalEvent>(handlers.get(name)) : new ArrayList<LocalEvent>();
        }
        JSONObject json = new JSONObject(data);
        for (LocalEvent handler : list) {
            handler.onEvent(json, params);
        }
    }
}
