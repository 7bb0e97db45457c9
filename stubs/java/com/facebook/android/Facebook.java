/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook, which no registry
 * serves; Facebook is a sign-in service, so this is a plain stand-in with no Facebook behind it.
 * authorize() asks the user in a dialog and, when confirmed, signs in with a new access token;
 * request() keeps what a signed-in session posts to "me/feed" (posts()) and answers with the
 * post's id as the Graph API's JSON. The session is valid only while an access token is set.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

	/** the parameters of the posts to "me/feed", oldest first */
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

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
	 * Asks the user whether the app may sign in with the permissions; confirmed, the session gets a
	 * new access token that does not expire and the listener its values, else onCancel.
	 */
	public void authorize(Activity activity, final String[] permissions, int activityCode, final DialogListener listener) {
		// activityCode is ignored here; the SDK uses it to start single sign-on for a result.
		new AlertDialog.Builder(activity).setTitle("Facebook")
				.setMessage("Stand-in sign-in: allow " + String.join(", ", permissions) + "?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAccessToken = UUID.randomUUID().toString();
						mAccessExpires = 0;
						Bundle values = new Bundle();
						values.putString("access_token", mAccessToken);
						values.putString("expires_in", "0");
						listener.onComplete(values);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * A signed-in POST to "me/feed" is kept with its parameters.
	 *
	 * @return the Graph API's JSON: the new post's id, or an error
	 */
	public String request(String graphPath, Bundle params, String httpMethod) {
		// The SDK's request declares IOException and goes over the network; this one throws no
		// checked exception.
		if (!isSessionValid()) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token is needed.\"}}";
		} else if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported " + httpMethod + " " + graphPath + "\"}}";
		}
		synchronized (sPosts) {
			sPosts.add(new Bundle(params));
			return "{\"id\":\"me_" + sPosts.size() + "\"}";
		}
	}

	/** The parameters of the posts that were kept, oldest first. */
	public static List<Bundle> posts() {
		synchronized (sPosts) {
			return new ArrayList<Bundle>(sPosts);
		}
	}
}
