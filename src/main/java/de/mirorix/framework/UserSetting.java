/*
 * Gives the setting stores typed getters with defaults and setters over one preferences file. Each
 * setter writes its value immediately. To store several values in one write, use
 * getPreferences().edit() and commit once.
 */
package de.mirorix.framework;

import android.content.Context;

import java.util.Set;

/**
 * Base of the user setting stores: typed access to one preferences file.
 */
public class UserSetting {

	private final Preferences mPreferences;

	public UserSetting(Context context, String name) {
		mPreferences = new Preferences(context, name);
	}

	public Preferences getPreferences() {
		return mPreferences;
	}

	public boolean hasKey(String key) {
		return mPreferences.contains(key);
	}

	public void deleteKey(String key) {
		// Like every setter below, this opens its own editor and commits at once, so each call is
		// a separate synchronous write.
		mPreferences.edit().remove(key).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInteger(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public void setInteger(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public Set<String> getStringSet(String key, Set<String> defaultValue) {
		return mPreferences.getStringSet(key, defaultValue);
	}

	public void setStringSet(String key, Set<String> value) {
		mPreferences.edit().putStringSet(key, value).commit();
	}
}
