package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache of the merchant logo list, kept across launches in its own preferences file. Each key
 * has a lifetime in seconds (0: no expiry); a key never set counts as expired.
 */
public class MerchantLogoCache {
	private static final String PreferencesName = "MerchantLogoCache";
	private static final String ExpirySuffix = ".expires";
	private static Context _context = null;

	public static void setContext(Context context) {
		_context = context;
	}

	private static SharedPreferences getPreferences() {
		return _context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	public static void set(String key, String value, int seconds) {
		getPreferences().edit().putString(key, value)
				.putLong(key + ExpirySuffix, seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0).commit();
	}

	/**
	 * Returns null when the key is expired.
	 */
	public static String get(String key) {
		return keyIsExpired(key) ? null : getPreferences().getString(key, null);
	}

	public static boolean keyIsExpired(String key) {
		SharedPreferences prefs = getPreferences();
		if (!prefs.contains(key))
			return true;
		long expires = prefs.getLong(key + ExpirySuffix, 0);
		return expires != 0 && System.currentTimeMillis() >= expires;
	}

	public static void clearAll() {
		getPreferences().edit().clear().commit();
	}
}
