/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.DialogError, which no registry
 * serves: a Facebook dialog that failed to load its page.
 */
package com.facebook.android;

/**
 * Stores neither errorCode nor failingUrl, which the SDK's DialogError keeps for its getters.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
