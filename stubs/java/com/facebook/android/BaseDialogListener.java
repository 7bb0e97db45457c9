/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.BaseDialogListener (of its
 * examples), which no registry serves: a dialog listener whose subclasses pick what they handle.
 */
package com.facebook.android;

public abstract class BaseDialogListener implements Facebook.DialogListener {

	@Override
	public void onFacebookError(FacebookError e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}
}
