/*
 * Stores and reads a Facebook access token and its expiry time in the app's private
 * SharedPreferences, in the file named by the ui_PreferenceKey resource. An empty stored token is
 * reported as null, and clearing logs out through the Facebook SDK before blanking the stored
 * token.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

import org.bravovan.mobilecommon.R;

public class FacebookUtility {
	/**
	 * Permission names requested from Facebook.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream" };
	
	
	public static String GetAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		String strFacebookAccessToken = prefs.getString("FACEBOOKACCESSTOKEN", "");
		
		// A missing key and an empty stored value both come back as null, so callers only need a
		// null check.
		if (strFacebookAccessToken.equalsIgnoreCase("")) {
			strFacebookAccessToken = null;
		}
		
		return strFacebookAccessToken;
	}
	
	public static void SaveAccessToken(Context context, String strFacebookAccessToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE).edit();
		editor.putString("FACEBOOKACCESSTOKEN", strFacebookAccessToken);
		editor.commit();
	}
	
	public static long GetAccessTokenExpireTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		// The default is 0 when no expiry time has been saved.
		return prefs.getLong("FACEBOOKEXPRETIME", 0);
	}
	
	public static void SaveAccessTokenExpireTime(Context context, long lExpireTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE).edit();
		editor.putLong("FACEBOOKEXPRETIME", lExpireTime);
		editor.commit();		
	}

	/**
	 * Only the token is blanked here, and the saved expiry time is left as it was. After this
	 * call, GetAccessToken returns null.
	 */
	public static void ClearAccessToken(Context context) {
		try {
			Facebook fbDemo = new Facebook(context.getResources().getString(R.string.appdata_FacebookAppId));
			fbDemo.logout(context);
		} catch (Exception ex) {
			// logout failures are ignored; the stored token is cleared regardless
		}
		
		SaveAccessToken(context, "");
	}
}
