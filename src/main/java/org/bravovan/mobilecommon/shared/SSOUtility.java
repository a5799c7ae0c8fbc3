/*
 * Keeps single-sign-on login state in static fields shared across the process: a context, an
 * encrypted user id, a token and an initialized flag. getUID returns null until a context is
 * stored and an id is cached, because it needs the stored context for Crypto.SetContext.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;

// static holder for SSO login state
public class SSOUtility {
	private static Context ctx = null;
	private static String username = new String("");
	private static String token = new String("");
	private static boolean isInitialized = false;
	
   	public static boolean isInitialized() {
		return isInitialized;
	}
	public static void setInitialized(boolean isInitialized) {
		SSOUtility.isInitialized = isInitialized;
	}
	public static String getToken() {
		return token;
	}
	public static void setToken(String token) {
		SSOUtility.token = token;
	}
	public static Context getContext() {
		return ctx;
	}
	public static void setContext(Context ctx) {
		SSOUtility.ctx = ctx;
	} 
	public static void cacheLogin(Context ctx, String uid, String token) {
		SSOUtility.setContext(ctx);
		// The old id is cleared first, so a uid of two characters or fewer, or a null context,
		// leaves no id cached; in that case isInitialized keeps its previous value.
		SSOUtility.username = new String("");
		if (SSOUtility.ctx != null) {
		 Crypto.SetContext(SSOUtility.ctx);
			try {
				if ((uid != null) && (uid.length() > 2)) {
					SSOUtility.username =  Crypto.encrypt(uid);
					setInitialized(true);
				}
				if ((token != null) && (token.length() > 10)) {
					// A token of ten characters or fewer is ignored, and the earlier token stays.
					SSOUtility.token = token;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static String getEncryptedUID() {
		if ((SSOUtility.username != null) && (SSOUtility.username.length() > 2))
			return SSOUtility.username;
		else
			return null;
	}
	
	public static String getUID() {
		try {
			if (SSOUtility.ctx != null) {
				Crypto.SetContext(SSOUtility.ctx);
				if ((SSOUtility.username != null) && (SSOUtility.username.length() > 2))
					return Crypto.decrypt(SSOUtility.username);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		};
		return null;
	}
}
