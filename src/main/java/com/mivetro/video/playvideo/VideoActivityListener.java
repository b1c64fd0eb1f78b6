package com.mivetro.video.playvideo;

/**
 * Events of VideoActivity and ExoVideoActivity.
 */
public interface VideoActivityListener {
	void tapCloseView();

	void finishedPlaying();

	void errorPlayVideo();

	void videoActivityForceDestroyed();
}
