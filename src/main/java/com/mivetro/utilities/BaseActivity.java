/*
 * Applies the orientation lock passed in the launch intent, and releases it on any focus change
 * while system auto-rotation is on.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.mivetro.constants.Constants;

public class BaseActivity extends Activity  {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means the extra is absent, so no orientation is requested.
        int orientation = getIntent().getIntExtra(Constants.OrientationKey, -1);
        if(orientation != -1)
        {
            setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Because the setting is read again on each focus change, a lock set at launch lapses once
        // the user turns auto-rotation on.
        int isAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if(isAutoRotate == 1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
