package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry analytics, which no registry serves: it records nothing and sends nothing.
 */
public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
