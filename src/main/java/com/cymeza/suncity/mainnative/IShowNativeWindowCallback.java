package com.cymeza.suncity.mainnative;

/**
 * Unity's callback for the native dialog: one method per button.
 */
public interface IShowNativeWindowCallback
{
	void onFirstButtonClick();

	void onSecondButtonClick();
}
