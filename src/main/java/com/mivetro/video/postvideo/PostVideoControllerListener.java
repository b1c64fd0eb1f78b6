/*
 * Declares four callbacks: close tap, target tap, forced destruction, hidden post-video.
 */
package com.mivetro.video.postvideo;

/**
 * Events of PostVideoController.
 */
public interface PostVideoControllerListener {
    void tapClosePostVideo();

    void tapTarget();

    void postActivityForceDestroyed();

    void didHidePostVideo();
}
