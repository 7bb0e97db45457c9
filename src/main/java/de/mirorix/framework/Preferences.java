/*
 * Wraps one private SharedPreferences file. Reads go directly through getters that take defaults,
 * and writes go through a chained editor. Changes made on the editor take effect only when commit
 * is called, which writes them all at once.
 */
package de.mirorix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A named preferences file of the application.
 */
public class Preferences {

	private final SharedPreferences mPreferences;

	public Preferences(Context context, String name) {
		// MODE_PRIVATE limits the file to this application, and the same name always opens the
		// same file.
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public Set<String> getStringSet(String key, Set<String> defaultValue) {
		// SharedPreferences requires callers not to modify the set it returns.
		return mPreferences.getStringSet(key, defaultValue);
	}

	public PreferencesEditor edit() {
		// Each call starts a fresh editor, so changes collected on two editors are committed
		// independently.
		return new PreferencesEditor(mPreferences.edit());
	}

	/**
	 * Collects changes and writes them together on commit.
	 */
	public static class PreferencesEditor {

		private final SharedPreferences.Editor mEditor;

		private PreferencesEditor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public PreferencesEditor putBoolean(String key, boolean value) {
			mEditor.putBoolean(key, value);
			return this;
		}

		public PreferencesEditor putInt(String key, int value) {
			mEditor.putInt(key, value);
			return this;
		}

		public PreferencesEditor putLong(String key, long value) {
			mEditor.putLong(key, value);
			return this;
		}

		public PreferencesEditor putString(String key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		public PreferencesEditor putStringSet(String key, Set<String> value) {
			mEditor.putStringSet(key, value);
			return this;
		}

		public PreferencesEditor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		public boolean commit() {
			// Writes synchronously on the calling thread and returns false when the write to
			// storage failed.
			return mEditor.commit();
		}
	}
}
