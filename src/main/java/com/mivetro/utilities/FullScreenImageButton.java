/*
 * Image button that clicks only on a single tap recognised by a GestureDetector, and takes every
 * touch event itself in place of the default button touch handling.
 */
package com.mivetro.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class FullScreenImageButton extends ImageButton {

    private GestureDetector gestureDetector;

    public FullScreenImageButton(Context context) {
        super(context);
        init();
    }

    public FullScreenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FullScreenImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so the detector exists before any touch arrives.
     */
    private void init() {
        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // onSingleTapUp returns true, so the detector reports true on the up event of a tap; long
        // presses and scrolls never reach performClick.
        if(gestureDetector.onTouchEvent(e)) {
            performClick();
        }
        // Returning true claims the whole gesture, so its later events keep arriving here.
        return true;
    }

    class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
