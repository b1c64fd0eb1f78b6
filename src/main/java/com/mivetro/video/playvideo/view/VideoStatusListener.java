package com.mivetro.video.playvideo.view;

/**
 * Status of the VideoView's playback, and destroy for the screen that holds it.
 */
public interface VideoStatusListener {
  void prepared();

  void complete();

  void error();

  void destroy();
}
