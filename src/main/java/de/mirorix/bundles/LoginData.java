/*
 * Holds a login's user name, password and keep flag, and carries them between screens through a
 * Parcel, which writes and reads the fields in the same order.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The community login: user name, password and whether they are kept for the next start.
 */
public class LoginData implements Parcelable {

	/**
	 * Both start as empty strings, so autoLogin is false for a new object; the setters or a parcel
	 * may still leave null here.
	 */
	private String mUser = "";
	private String mPassword = "";
	private boolean mKeepData;

	public LoginData() {
	}

	/**
	 * Must read in the order writeToParcel writes: user, password, then the flag as an int where
	 * any nonzero value means true.
	 */
	private LoginData(Parcel in) {
		mUser = in.readString();
		mPassword = in.readString();
		mKeepData = in.readInt() != 0;
	}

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
		// Null and empty both count as missing, so user "a" with password "" gives false.
		return mUser != null && mUser.length() > 0 && mPassword != null && mPassword.length() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUser);
		dest.writeString(mPassword);
		dest.writeInt(mKeepData ? 1 : 0);
	}

	public static final Parcelable.Creator<LoginData> CREATOR = new Parcelable.Creator<LoginData>() {
		@Override
		public LoginData createFromParcel(Parcel in) {
			return new LoginData(in);
		}

		@Override
		public LoginData[] newArray(int size) {
			return new LoginData[size];
		}
	};
}
