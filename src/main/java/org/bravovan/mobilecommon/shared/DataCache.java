package org.bravovan.mobilecommon.shared;

import android.content.Context;

import java.util.HashMap;

/**
 * In-memory cache of values by key, each with its own lifetime in seconds (0: no expiry).
 * It works before a context is set; the context is only kept for the screens that ask for it.
 */
public class DataCache {

	public static class CacheException extends Exception {
		public CacheException(String message) {
			super(message);
		}
	}

	private static class Entry {
		final Object value;
		final long expires;

		Entry(Object value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}

	private static final HashMap<String, Entry> _entries = new HashMap<String, Entry>();
	private static Context _context = null;

	public static Context getContext() {
		return _context;
	}

	public static void setContext(Context context) throws CacheException {
		if (context == null)
			throw new CacheException("The cache needs a context");
		_context = context;
	}

	public static synchronized void set(String key, Object value, int seconds) {
		_entries.put(key, new Entry(value, seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0));
	}

	/**
	 * Returns null for a key that was never set, was cleared or has expired.
	 */
	public static synchronized Object get(String key) {
		Entry entry = _entries.get(key);
		if (entry == null)
			return null;
		if (entry.expires != 0 && System.currentTimeMillis() >= entry.expires) {
			_entries.remove(key);
			return null;
		}
		return entry.value;
	}

	public static synchronized void clear(String key) {
		_entries.remove(key);
	}

	public static synchronized void clearAll() {
		_entries.clear();
	}
}
