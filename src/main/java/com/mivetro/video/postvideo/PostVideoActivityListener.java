/*
 * Declares three callbacks: close tap, target tap, forced destruction.
 */
package com.mivetro.video.postvideo;

/**
 * Events of PostVideoActivity.
 */
public interface PostVideoActivityListener {
    void tapCloseView();

    void tapTargetView();

    void postActivityForceDestroyed();
}
