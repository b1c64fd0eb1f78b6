// Stand-in for the Unity player (com.unity3d.player.UnityPlayer), which the Unity engine provides in a game.
// Only what the project uses: the activity Unity runs in (the host sets it) and UnitySendMessage, which
// prints one line per message and keeps it in `messages` for tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String value) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + value + ")");
        messages.add(new String[]{object, method, value});
    }
}
