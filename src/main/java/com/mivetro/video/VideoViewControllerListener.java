package com.mivetro.video;

import com.mivetro.AdError;

/**
 * Told by VideoViewController when it has hidden its ad or failed for good.
 */
public interface VideoViewControllerListener {
	void hide(VideoViewController controller);

	void error(VideoViewController controller, AdError error);
}
