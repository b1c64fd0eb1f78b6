/*
 * Plays one video file full screen and reports its outcome to a listener. create reads the file
 * name from the launching intent, binds the skip, timer, sound and full-screen buttons, and hands
 * the resolved path to the video view, which calls back prepared, complete or error. Once
 * prepared, videoReady starts a repeating main-thread tick that pushes playback time to the timer
 * and skip buttons, and schedules a fallback that makes the skip button closable after the
 * remaining time. showButtons and hideButtons slide the top container and sound button in and out,
 * with posted runnables that hide them after inactivity. skipOrFinishPlaying records whether
 * playback ended through a close, completion or error, so onDestroy can report any other exit.
 */
package com.mivetro.video.playvideo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.profiling.utilities.LogProfiling;
import com.mivetro.ui.SkipButton;
import com.mivetro.ui.TimerProgressBar;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;
import com.mivetro.video.playvideo.view.VideoStatusListener;
import com.mivetro.video.playvideo.view.VideoView;

import java.io.File;

public class VideoActivity extends BaseActivity implements VideoStatusListener, View.OnClickListener {

  /**
   * Period in milliseconds of the repeating tick that refreshes the timer and skip buttons.
   */
  protected static final int UpdateUITime = 30;
  /**
   * Length in milliseconds of each slide-in and slide-out animation.
   */
  protected static final int AnimateUITime = 300;
  /**
   * Milliseconds after which shown buttons slide out again unless the countdown is restarted.
   */
  protected static final int HideUIDelayTime = 3000;
  /**
   * Read from the intent extra in create and resolved to a full path through ResourceManager.
   */
  private String fileName;
  /**
   * Receives close, finish, error and forced-destroy events; most calls check it for null first.
   */
  private VideoActivityListener listener;
  private VideoView videoView;
  protected View topContainer;
  protected ImageButton soundButton;
  protected TimerProgressBar timerButton;
  protected SkipButton skipButton;
  /**
   * Set by the close fallback runnable; lets the back key close the view even when the skip button
   * is not ready.
   */
  protected boolean allowPressBack;
  /**
   * True once playback ended by a close, completion or error; onDestroy reads it to decide whether
   * to report a forced destroy.
   */
  protected boolean skipOrFinishPlaying;
  protected Button fullScreenButton;
  protected ValueAnimator animatorShow;
  protected ValueAnimator animatorHide;
  /**
   * Whether the buttons are shown or sliding in; switchShowUI toggles on it.
   */
  protected boolean showButtons;
  protected Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Holds only the pending auto-hide runnables, so clearing it cancels auto-hide without stopping
   * the time refresh.
   */
  protected Handler handlerHideUI = new Handler(Looper.getMainLooper());
  protected Handler handlerShowClose = new Handler(Looper.getMainLooper());
  /**
   * Non-null while the fallback is scheduled; videoReady schedules a new one only when this is
   * null, so repeated prepared callbacks do not stack it.
   */
  protected Runnable runnableShowClose;
  /**
   * Starts false, so playback begins muted unless setSoundOn runs first.
   */
  protected boolean soundOn;
  /**
   * Lets videoReady slide the buttons in only on the first prepare.
   */
  private boolean videoReadyBefore = false;
  /**
   * Seconds before skipping is allowed; a negative value hides the skip button when the video is
   * ready, and the fallback resets it to 0.
   */
  private int allowSkipAfter;

  public VideoActivityListener getListener() {
    return listener;
  }

  public void setListener(VideoActivityListener listener) {
    this.listener = listener;
  }

  /**
   * The field is stored first because setVolumeLevel and validateSoundButton both read it rather
   * than an argument; the icon is then swapped to match.
   */
  public void setSoundOn(boolean value) {
    try {
      soundOn = value;
      setVolumeLevel(soundOn ? 1 : 0);
      validateSoundButton();
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoActivity", "setSoundOn", exception.getMessage());
    }
  }

  /**
   * Forwards the stored soundOn flag to the video view; before create has found the view this is a
   * no-op.
   */
  protected void setVolumeLevel(final float level) {
    try {
      if (videoView != null) {
        videoView.setSoundOn(soundOn);
      }
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoActivity", "setVolumeLevel",
          exception.getMessage());
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the display awake for the whole playback.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    create();
  }

  @Override protected void onResume() {
    super.onResume();

    resume();
  }

  @Override protected void onPause() {
    super.onPause();
    pause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    try {
      // If no close, completion or error set the flag, the activity went away by other means and
      // the listener is told; an exception here is only reported.
      if (!skipOrFinishPlaying) {
        listener.videoActivityForceDestroyed();
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "onDestroy", e.getMessage());
    }
  }

  /**
   * fullScreen must run before setContentView because it calls requestWindowFeature. Any exception
   * stops the sequence, leaving later fields null.
   */
  protected void create() {
    try {
      fileName = getIntent().getStringExtra(Constants.FileName);
      fullScreen();
      setContentView(R.layout.activity_video);
      setSkipButton();
      setRemainingButton();
      setSoundButton();
      fullScreenButton = (Button) findViewById(R.id.fullScreenButton);
      fullScreenButton.setOnClickListener(this);
      videoView = (VideoView) findViewById(R.id.videoView);
      videoView.setListener(this);
      videoView.setOnClickListener(this);
      // The path from ResourceManager is what the view loads; the sound flag is passed right after
      // so the view starts with the stored state.
      videoView.setVideoPath(ResourceManager.getInstance().pathToFile(fileName));
      videoView.setSoundOn(soundOn);
      topContainer = findViewById(R.id.topContainer);
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "create", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Resumes the video and slides the buttons in, which also queues their auto-hide through the
   * animation updates.
   */
  protected void resume() {
    try {
      if (videoView != null) {
        videoView.resume();
      }

      showButtons();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "resume", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * The fallback runnable is nulled as well as removed so a later videoReady can schedule it again
   * with the then remaining time.
   */
  protected void pause() {
    try {
      if (runnableShowClose != null) {
        handlerShowClose.removeCallbacks(runnableShowClose);
        runnableShowClose = null;
      }

      if (handler != null) {
        // Passing null removes every pending callback and message on this handler, which stops the
        // self-rescheduling time tick.
        handler.removeCallbacksAndMessages(null);
      }

      if (videoView != null) {
        videoView.pause();
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "pause", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Stops all timers and animations before finishing so no posted callback touches the views after
   * the activity closes.
   */
  @Override public void destroy() {
    try {
      releaseData();
      finish();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "destroy", e.getMessage());
      e.printStackTrace();
    }
  }

  protected void releaseData() {
    try {
      handler.removeCallbacksAndMessages(null);
      // Auto-hide runnables are cleared here, not in pause.
      handlerHideUI.removeCallbacksAndMessages(null);
      handlerShowClose.removeCallbacksAndMessages(null);

      runnableShowClose = null;

      if (animatorShow != null) {
        animatorShow.cancel();
      }

      if (animatorHide != null) {
        animatorHide.cancel();
      }
    } catch (Exception e) {
      Log.log("[VideoActivity] Error set image for Close Button");
    }
  }

  protected void setSkipButton() {
    try {
      skipButton = (SkipButton) findViewById(R.id.skipButton);
      skipButton.setOnClickListener(this);
      // allowSkipAfter may not be set yet; videoReady applies it again once the video is ready.
      skipButton.setDuration(allowSkipAfter);
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "setSkipButton", e.getMessage());
      Log.log("[VideoActivity] Error set image for Close Button");
    }
  }

  protected void setSoundButton() {
    try {
      soundButton = (ImageButton) findViewById(R.id.soundButton);
      soundButton.setOnClickListener(this);
      validateSoundButton();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "setSoundButton", e.getMessage());
    }
  }

  /**
   * Picks the on or off icon URL from Configuration and loads the local file ResourceManager maps
   * it to; does nothing before setSoundButton has found the button.
   */
  private void validateSoundButton() {
    try {
      if (soundButton != null) {
        String soundURL;
        if (soundOn) {
          soundURL = Configuration.getInstance().getSoundOnButtonURL();
        } else {
          soundURL = Configuration.getInstance().getSoundOffButtonURL();
        }

        soundButton.setImageURI(Uri.fromFile(new File(
            ResourceManager.getInstance().pathToFileFromURL(soundURL))));
      }
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoActivity", "validateSoundButton",
          exception.getMessage());
    }
  }

  protected void setRemainingButton() {
    try {
      timerButton = (TimerProgressBar) findViewById(R.id.timerButton);
      timerButton.setOnClickListener(this);
    } catch (Exception e) {
      Log.log("[VideoActivity][setRemainingButton] Error = " + e.getLocalizedMessage());
    }
  }

  /**
   * Run on each tick every UpdateUITime ms; both buttons get the same playback time in seconds.
   */
  protected void updateCurrentTimeUI() {
    try {
      float currentTime = getCurrentTime();

      if (timerButton != null) {
        timerButton.setCurrentTime(currentTime);
      }

      if (skipButton != null) {
        skipButton.setCurrentTime(currentTime);
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "updateCurrentTimeUI",
          e.getMessage());
    }
  }

  protected void fullScreen() {
    try {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // The same system UI visibility flags are set again in onWindowFocusChanged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        getWindow().getDecorView().setSystemUiVisibility(0x1F06);
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "fullScreen", e.getMessage());
      Log.log("[VideoActivity][fullScreen] Error make activity full screen.");
    }
  }

  @Override public void onBackPressed() {
    try {
      // Back is ignored until the fallback has set allowPressBack or the skip button reports
      // ready; without a listener it does nothing and the flag stays false.
      boolean skipReady = (skipButton != null && skipButton.isReady());

      if (allowPressBack || skipReady) {
        if (listener != null) {
          skipOrFinishPlaying = true;

          listener.tapCloseView();
        }
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "onBackPressed", e.getMessage());
    }
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Restores the system UI state set in fullScreen whenever the window regains focus.
    if (hasFocus) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          getWindow().getDecorView().setSystemUiVisibility(0x1F06);
        }
      } catch (Exception e) {
        Profiling.sendEvent("Error", "VideoActivity", "onWindowFocusChanged",
            e.getMessage());
        e.printStackTrace();
      }
    }
  }

  protected float getCurrentTime() {
    // The view reports milliseconds; dividing by 1000F gives seconds, e.g. 12500 becomes 12.5.
    // Returns 0 before the view is found.
    return (videoView == null) ? 0 : (videoView.getCurrentPosition() / 1000F);
  }

  protected float getDuration() {
    return (videoView == null) ? 0 : (videoView.getDuration() / 1000F);
  }

  protected float getLeftTime() {
    // Passed through unconverted; videoReady multiplies it by 1000 for a delay in milliseconds, so
    // it is used as seconds.
    return (videoView == null) ? 0 : videoView.getLeftTime();
  }

  protected void videoReady() {
    try {
      // Clearing first means a second prepared call leaves one refresh loop rather than two.
      handler.removeCallbacksAndMessages(null);

      if (timerButton != null) {
        timerButton.setDuration(getDuration());
      }

      if (skipButton != null) {
        skipButton.setDuration(allowSkipAfter);
        // A negative allowSkipAfter hides the skip button; the fallback below can later make it
        // visible anyway.
        skipButton.setVisibility((allowSkipAfter < 0) ? View.INVISIBLE : View.VISIBLE);
      }

      updateCurrentTimeUI();

      // Each run posts itself again after UpdateUITime, so the loop lasts until handler callbacks
      // are removed in pause, releaseData or the next videoReady.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          updateCurrentTimeUI();

          handler.postDelayed(this, UpdateUITime);
        }
      }, UpdateUITime);

      if (runnableShowClose == null) {
        runnableShowClose = new Runnable() {
          @Override public void run() {
            try {
              Log.log("skipButton visibility = " + skipButton.getVisibility());

              // Acts only while the skip button is still hidden, so a visible button is left to
              // its own countdown.
              if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
                Log.log("Show close button");

                allowPressBack = true;
                skipButton.setVisibility(View.VISIBLE);
                // The button gets a zero skip delay and a current time one second past the video
                // end, e.g. 31 for a 30 second video; allowSkipAfter is zeroed too so a later
                // videoReady keeps it visible.
                skipButton.setDuration(0);

                allowSkipAfter = 0;

                skipButton.setCurrentTime(getDuration() + 1);

                showButtons();
              }
            } catch (Exception exception) {
              Profiling.sendEvent("Error", "VideoActivity", "prepared|runnableShowClose",
                  exception.getMessage());
              Log.log("[VideoActivity][runnableShowClose] Error show close button");
            }
          }
        };

        // The delay is the remaining play time in milliseconds plus
        // Constants.AdditionTimeForShowCloseButton; e.g. 8.2 seconds left gives 8200 plus that
        // addition, with fractions of a millisecond truncated by the cast.
        Log.log("left time = " + getLeftTime());
        // The close button is forced visible 5 seconds after the remaining play time
        handlerShowClose.postDelayed(runnableShowClose,
            (long) (getLeftTime() * 1000) + Constants.AdditionTimeForShowCloseButton);
      }

      // Only the first prepare slides the buttons in; later ones keep whatever state the user
      // left.
      if (!videoReadyBefore) {
        showButtons();
      }

      videoReadyBefore = true;
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "prepared", e.getMessage());
      e.printStackTrace();
    }
  }

  protected void switchShowUI() {
    try {
      Log.log("switchShowUI");

      if (showButtons) {
        hideButtons();
      } else {
        showButtons();
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "switchShowUI", e.getMessage());
    }
  }

  protected void showButtons() {
    try {
      // Stops a running hide so two animators do not move the same views at once.
      if (!showButtons && animatorHide != null) {
        animatorHide.cancel();
      }

      showButtons = true;

      final int screenHeight = getHeightScreen();
      final float padding = Constants.UIPadding * getResources()
          .getDisplayMetrics().density;

      // Start positions are captured now, so a show that interrupts a hide continues from where
      // the views are. The top container ends at padding: with padding 16 and a start of -80, the
      // difference is 96 and the end is 16.
      final float topStartY = topContainer.getY();
      final float topDiffY = -topContainer.getY() + padding;

      final float bottomStartY = soundButton.getY();
      // The sound button ends at screenHeight minus its height minus padding, e.g. 1920 - 100 - 16
      // = 1804.
      final float offsetY = screenHeight - bottomStartY - soundButton.getHeight() - padding;

      animatorShow = ValueAnimator.ofFloat(0.0f, 1.0f);
      animatorShow.setInterpolator(new AccelerateDecelerateInterpolator());
      animatorShow.setDuration(AnimateUITime);
      animatorShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
          float t = (float) animatorShow.getAnimatedValue();

          topContainer.setY(topStartY + (t * topDiffY));
          soundButton.setY(((bottomStartY + (t * offsetY))));

          // Runs on every animation frame and posts without clearing, so hides queue up about
          // HideUIDelayTime after each frame unless shiftDelayHideUI clears and reposts.
          delayHideUI();
        }
      });
      animatorShow.start();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "showButtons", e.getMessage());
    }
  }

  protected void hideButtons() {
    try {
      // Drops pending auto-hides and cancels a running show before starting the hide.
      if (showButtons && animatorShow != null) {
        handlerHideUI.removeCallbacksAndMessages(null);

        animatorShow.cancel();
      }

      final int screenHeight = getHeightScreen();

      showButtons = false;

      final float topStartY = topContainer.getY();
      // The top container ends at minus its height, just above the screen, e.g. -120 for a 120
      // pixel container.
      final float offsetY = -topContainer.getHeight() - topContainer.getY();

      final float bottomStartY = soundButton.getY();
      // The sound button ends at screenHeight, at the bottom edge of the display.
      final float diffBottomY = screenHeight - soundButton.getY();

      animatorHide = ValueAnimator.ofFloat(0.0f, 1.0f);
      animatorHide.setInterpolator(new AccelerateDecelerateInterpolator());
      animatorHide.setDuration(AnimateUITime);
      animatorHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
          float t = (float) animatorHide.getAnimatedValue();

          topContainer.setY(topStartY + (t * (offsetY)));
          soundButton.setY((bottomStartY + (t * (diffBottomY))));
        }
      });
      animatorHide.start();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "showButtons", e.getMessage());
    }
  }

  /**
   * Adds one pending hide without clearing others; shiftDelayHideUI is the variant that restarts
   * the countdown.
   */
  protected void delayHideUI() {
    try {
      handlerHideUI.postDelayed(new Runnable() {
        @Override public void run() {
          hideButtons();
        }
      }, HideUIDelayTime);
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "delayHideUI", e.getMessage());
    }
  }

  protected void shiftDelayHideUI() {
    try {
      // Clearing first restarts the countdown, so a tap keeps the buttons up for another
      // HideUIDelayTime.
      handlerHideUI.removeCallbacksAndMessages(null);

      delayHideUI();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "shiftDelayHideUI", e.getMessage());
    }
  }

  @Override public void prepared() {
    videoReady();
  }

  @Override public void complete() {
    try {
      // Set before notifying so onDestroy does not also report a forced destroy.
      skipOrFinishPlaying = true;

      if (listener != null) {
        listener.finishedPlaying();
      }
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoActivity", "complete", exception.getMessage());
    }
  }

  @Override public void error() {
    try {
      skipOrFinishPlaying = true;

      if (listener != null) {
        listener.errorPlayVideo();
      }
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoActivity", "error", exception.getMessage());
    }
  }

  @Override public void onClick(View v) {
    try {
      // Every click is ignored without a listener, including sound and full-screen taps; clicks on
      // the video view or timer button match no branch.
      if (listener != null) {
        if (v == skipButton) {
          if (skipButton.isReady()) {
            skipOrFinishPlaying = true;

            listener.tapCloseView();
          } else {
            // A tap before the skip button is ready only extends how long the buttons stay shown.
            shiftDelayHideUI();
          }
        } else if (v == fullScreenButton) {
          switchShowUI();
        } else if (v == soundButton) {
          setSoundOn(!soundOn);
          shiftDelayHideUI();
        }
      }
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoActivity", "onClick", e.getMessage());
    }
  }

  private int getHeightScreen() {
    int deviceHeight = 0;

    try {
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

      Point size = new Point();

      // getRealSize on API 17 and up gives the full display height; older versions fall back to
      // display metrics. On any failure 0 is returned.
      if (Build.VERSION.SDK_INT >= 17) {
        windowManager.getDefaultDisplay().getRealSize(size);
        deviceHeight = size.y;
      } else {
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);

        deviceHeight = metrics.heightPixels;
      }
    } catch (Exception e) {
      LogProfiling.log("[DeviceInfoHelper][dimensionY] Error = " + e.getMessage());
    }

    return deviceHeight;
  }

  /**
   * Read by setSkipButton and videoReady, so it takes effect only if set before those run.
   */
  public void setAllowSkipAfter(int allowSkipAfter) {
    this.allowSkipAfter = allowSkipAfter;
  }

}
