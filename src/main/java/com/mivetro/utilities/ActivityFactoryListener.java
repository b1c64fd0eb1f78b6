package com.mivetro.utilities;

import android.app.Activity;

/**
 * Told by ActivityFactory when the activity it started for this listener is created.
 */
public interface ActivityFactoryListener {
    void created(Activity activity);
}
