package com.google.android.exoplayer2.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.internal.Player;

/**
 * Stand-in for the video player library's PlayerView: a plain View for layouts. It draws nothing,
 * as the stand-in player decodes nothing.
 */
public class PlayerView extends View {
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
    }

    public void setPlayer(Player player) {
    }
}
