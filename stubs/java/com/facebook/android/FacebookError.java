/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.FacebookError, which no
 * registry serves: an error that the Facebook service answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
