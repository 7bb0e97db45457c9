package de.mirorix.bundles;

/**
 * The community login: user name, password and whether they are kept for the next start.
 */
public class LoginData {

	private String mUser = "";
	private String mPassword = "";
	private boolean mKeepData;

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		mUser = user;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean getKeepData() {
		return mKeepData;
	}

	public void setKeepData(boolean keepData) {
		mKeepData = keepData;
	}

	/**
	 * @return true when user and password are there to log in with
	 */
	public boolean autoLogin() {
		return mUser != null && mUser.length() > 0 && mPassword != null && mPassword.length() > 0;
	}
}
