package com.mivetro.interstitial;

import com.mivetro.AdError;

/**
 * Told by InterstitialViewController when it has hidden its ad or failed for good.
 */
public interface InterstitialViewControllerListener {
	void hide(InterstitialViewController controller);

	void error(InterstitialViewController controller, AdError error);
}
