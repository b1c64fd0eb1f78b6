package com.mivetro.video.playvideo;

/**
 * Events of PlayerController: preparation, download and the video activity's life.
 */
public interface PlayerControllerListener {
	void playerControllerPrepared();

	void finishLoadingFile();

	void videoWindowWillDisplay();

	void didShowView();

	void tapCloseView();

	void finishedPlaying();

	/**
	 * 0 for a loading failure, 1 for a playback failure.
	 */
	void errorPlayingVideo(int error);

	void videoActivityForceDestroyed();
}
