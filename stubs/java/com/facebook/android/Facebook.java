package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the old Facebook SDK, which no registry serves; sign-in is not rebuilt.
 * authorize completes at once with a token that expires in 60 days; request answers as the graph
 * would: "me" gives the user, and a POST to "me/feed" adds the message to the wall kept here and
 * answers the new post's id.
 */
public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/** The messages posted to the wall, oldest first. */
	public static final ArrayList<String> wall = new ArrayList<String>();

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() { return mAccessToken; }
	public void setAccessToken(String token) { mAccessToken = token; }
	public long getAccessExpires() { return mAccessExpires; }
	public void setAccessExpires(long time) { mAccessExpires = time; }

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "|" + Long.toHexString(System.nanoTime());
		mAccessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		listener.onComplete(values);
	}

	/** Ends the session. */
	public String logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid())
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token is required\"}}";
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			synchronized (wall) {
				wall.add(params.getString("message"));
				return "{\"id\":\"" + wall.size() + "\"}";
			}
		}
		return "{\"id\":\"" + graphPath + "\"}";
	}
}
