/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.SessionEvents (of its
 * examples), which no registry serves: tells the registered listeners of logins and logouts.
 */
package com.facebook.android;

import java.util.LinkedList;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	private static final LinkedList<AuthListener> sAuthListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> sLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		sAuthListeners.remove(listener);
	}

	/**
	 * Logout listeners are only stored here; unlike the SDK example class, this stub never
	 * announces the begin or end of a logout to them.
	 */
	public static void addLogoutListener(LogoutListener listener) {
		sLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new LinkedList<AuthListener>(sAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(sAuthListeners)) {
			listener.onAuthFail(error);
		}
	}
}
