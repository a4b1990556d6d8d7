/*
 * Thin wrapper over one SharedPreferences instance; each put commits synchronously before
 * returning. Getters fall back to fixed defaults: for a missing key, getLong gives 0 and getString
 * gives null.
 */
package unnamed;

import android.content.SharedPreferences;

public class PrefsStore {

	private final SharedPreferences prefs;

	public PrefsStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Returns a boxed Long, but never null.
	 */
	public Long getLong(String key) {
		return prefs.getLong(key, 0L);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

}
