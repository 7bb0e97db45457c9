/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook, which no registry
 * serves: a session holding an access token, with no sign-in service behind it. authorize() can
 * reach no Facebook here and reports that to its listener as a dialog error; request() posts
 * nothing and fails. The session is valid only while an access token is set (SessionStore.restore
 * or setAccessToken).
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class Facebook {

	/**
	 * Told how an authorization or a dialog ended.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String mAccessToken;
	/** expiry in milliseconds since the epoch, 0 for never */
	private long mAccessExpires;

	public Facebook(String appId) {
		if (appId == null) {
			throw new IllegalArgumentException("an app id is needed");
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * @return true when an access token is set and has not expired
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Would show the sign-in of Facebook; no sign-in service can be reached here, so the listener
	 * hears a dialog error, on the main thread after the call returns.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new DialogError("Facebook is not reachable", -2, "https://m.facebook.com/dialog/oauth"));
			}
		});
	}

	/**
	 * Would call the Graph API; nothing is sent anywhere here.
	 *
	 * @throws IOException always: there is no Graph API to call
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		throw new IOException("Facebook is not reachable: " + httpMethod + " " + graphPath + " not sent");
	}
}
