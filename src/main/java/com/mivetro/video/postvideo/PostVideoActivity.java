/*
 * Shows a full-screen image after a video, with a close button, and reports taps to a listener
 * that PostVideoController sets once the activity exists. onCreate makes the window full screen
 * before setting the layout. It then loads the image from the file path in the Constants.FileName
 * extra and the close-button image from the local file for the configured URL. A tap on the image
 * calls tapTargetView. The close button or back calls tapCloseView and marks the close as
 * user-made, so onDestroy reports postActivityForceDestroyed only when the activity ends some
 * other way.
 */
package com.mivetro.video.postvideo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.FullScreenImageButton;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

public class PostVideoActivity extends BaseActivity {

    // MARK: Members.
    private PostVideoActivityListener listener;
    /**
     * Only clickClose sets this. If the activity is destroyed while it is still false, the
     * listener is told the activity was force-destroyed.
     */
    private boolean closedByUser;

    // MARK: Lifecycle.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // This must run before setContentView, because requestWindowFeature throws once
            // content has been added.
            fullScreen();
            setContentView(R.layout.post_video_layout);

            setImageView();
            setCloseButton();
        } catch (Exception exception) {
            Profiling.sendEvent("Error", "PostVideoActivity", "onCreate", exception.getMessage());
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        try {
            ImageButton fullScreenButton = (ImageButton) findViewById(R.id.fullScreenImageButton);
            if (fullScreenButton != null) {
                // If the drawable is null or not a BitmapDrawable, the cast or getBitmap throws
                // and the catch only prints it, so the listener step below still runs.
                BitmapDrawable bd = (BitmapDrawable)fullScreenButton.getDrawable();
                // Recycling frees the pixel memory at once. The image is cleared right after, so
                // the view keeps no recycled bitmap to draw.
                bd.getBitmap().recycle();
                fullScreenButton.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A close through clickClose sets closedByUser first, so only a destroy not preceded by
        // clickClose reaches postActivityForceDestroyed.
        if (!closedByUser && listener != null) {
            listener.postActivityForceDestroyed();
        }

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The immersive flags are set again each time focus returns, because the system can clear
        // them while other UI holds focus.
        if (hasFocus) {
            try {
                // The immersive flags exist from API 19 on. Older versions keep only the window
                // fullscreen flag set in fullScreen.
                if (Build.VERSION.SDK_INT >= 19) {
                    int systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;

                    this.getWindow().getDecorView().setSystemUiVisibility(systemVisibility);
                }
            } catch (Exception exception) {
                Profiling.sendEvent("Error", "PostVideoActivity", "onWindowFocusChanged", exception.getMessage());
                exception.printStackTrace();
            }
        }
    }

    // MARK: Private.
    protected void setImageView() {
        try {
            FullScreenImageButton imageButton = (FullScreenImageButton)findViewById(R.id.fullScreenImageButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTarget();
                }
            });

            Intent intent = getIntent();
            // PostVideoController puts here the local file for the ad's imageURL. A missing extra
            // gives null, and new File(null) throws, which ends in the catch.
            String imagePath = intent.getStringExtra(Constants.FileName);

            imageButton.setImageURI(Uri.fromFile(new File(imagePath)));
        }
        catch (Exception e) {
            Profiling.sendEvent("Error", "PostVideoActivity", "setImageView", e.getMessage());
            Log.log("[PostVideoActivity][setImageView] Error set image for Close Button");
        }
    }


    protected void setCloseButton() {
        try {
            ImageButton closeButton = (ImageButton)findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickClose();
                }
            });

            String closeURL = Configuration.getInstance().getCloseButtonURL();
            // If this fails, the button is left without an image but still responds to taps, since
            // its listener was set first.
            closeButton.setImageURI(Uri.fromFile(new File(ResourceManager.getInstance().pathToFileFromURL(closeURL))));
        }
        catch (Exception e) {
            Profiling.sendEvent("Error", "PostVideoActivity", "setCloseButton", e.getMessage());
            Log.log("[PostVideoActivity][setCloseButton] Error set image for Close Button");
        }
    }

    // MARK: Public.
    public void setListener(PostVideoActivityListener listener) {
        this.listener = listener;
    }

    // MARK: Actions.
    private void clickClose() {

        // This is set before the listener is notified, so if that callback leads to a finish,
        // onDestroy sees the close as user-made.
        this.closedByUser = true;

        if (this.listener != null) {
            this.listener.tapCloseView();
        }
    }

    private void clickTarget() {
        if (this.listener != null) {
            this.listener.tapTargetView();
        }
    }

    // MARK: Utils.
    protected void fullScreen() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FLAG_FULLSCREEN hides the status bar on every version; the flags below also hide the
            // navigation bar where the platform supports it.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

                this.getWindow().getDecorView().setSystemUiVisibility(systemVisibility);
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "PostVideoActivity", "fullScreen", e.getMessage());
            Log.log("[ExoVideoActivity][fullScreen] Error make activity full screen.");
        }
    }

    // MARK: Override.
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself. It is handled like a
        // close tap, and the listener decides what happens.
        clickClose();
    }
}
