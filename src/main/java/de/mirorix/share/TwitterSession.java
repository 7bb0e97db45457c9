package de.mirorix.share;

import android.content.Context;

import de.mirorix.framework.UserSetting;

import twitter4j.auth.AccessToken;

/**
 * TwitterSession is a UserSetting that stores/retrieves the Twitter access token and the username
 * to be displayed in the UI.
 * 
 */

public class TwitterSession extends UserSetting {
	/** Preference object name */
	private static final String SHARED = "Twitter_Preferences";

	/** Keys within the preference to store the access key, the secret and the user name */
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";

	public TwitterSession(Context ctx) {
		super(ctx, SHARED);
	}

	public void storeAccessToken(AccessToken accessToken, String username) {
		// commit writes synchronously and stores the token, secret and user name in a single edit.
		getPreferences().edit().putString(TWEET_AUTH_KEY, accessToken.getToken())
				.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret()).putString(TWEET_USER_NAME, username)
				.commit();
	}

	public void resetAccessToken() {
		// Writing null removes the keys, so getAccessToken returns null afterwards.
		getPreferences().edit().putString(TWEET_AUTH_KEY, null).putString(TWEET_AUTH_SECRET_KEY, null)
				.putString(TWEET_USER_NAME, null).commit();
	}

	public String getUsername() {
		return getString(TWEET_USER_NAME, "");
	}

	public AccessToken getAccessToken() {
		String token = getString(TWEET_AUTH_KEY, null);
		String tokenSecret = getString(TWEET_AUTH_SECRET_KEY, null);

		// A token is returned only when both parts are stored; a single stored part counts as not
		// logged in.
		if ((token != null) && (tokenSecret != null)) {
			return new AccessToken(token, tokenSecret);
		} else {
			return null;
		}
	}

}
