package com.mivetro.video.playvideo.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.mivetro.profiling.Profiling;

/**
 * The platform VideoView that reports prepared, complete and error to a VideoStatusListener and
 * sets its sound through the MediaPlayer it receives when prepared.
 */
public class VideoView extends android.widget.VideoView
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

  private VideoStatusListener listener;
  /**
   * Set on each preparation; the platform view builds a new player when its surface returns.
   */
  private MediaPlayer mediaPlayer;
  private boolean soundOn = true;

  public VideoView(Context context) {
    this(context, null);
  }

  public VideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setOnPreparedListener(this);
    setOnCompletionListener(this);
    setOnErrorListener(this);
  }

  public void setListener(VideoStatusListener listener) {
    this.listener = listener;
  }

  public void setSoundOn(boolean value) {
    soundOn = value;
    setVolume();
  }

  /**
   * Continues playback after pause(). Before preparation it only asks the view to start once
   * prepared.
   */
  @Override public void resume() {
    start();
  }

  /**
   * Seconds still to play, for example 12.5 when 12500 ms are left.
   */
  public float getLeftTime() {
    return (getDuration() - getCurrentPosition()) / 1000F;
  }

  private void setVolume() {
    try {
      if (mediaPlayer != null) {
        float volume = soundOn ? 1.0f : 0.0f;
        mediaPlayer.setVolume(volume, volume);
      }
    } catch (Exception exception) {
      Profiling.sendEvent("Error", "VideoView", "setVolume", exception.getMessage());
    }
  }

  @Override public void onPrepared(MediaPlayer mp) {
    mediaPlayer = mp;
    setVolume();

    if (listener != null) {
      listener.prepared();
    }
  }

  @Override public void onCompletion(MediaPlayer mp) {
    if (listener != null) {
      listener.complete();
    }
  }

  /**
   * Returns true, so the platform shows no error dialog of its own.
   */
  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    if (listener != null) {
      listener.error();
    }
    return true;
  }
}
