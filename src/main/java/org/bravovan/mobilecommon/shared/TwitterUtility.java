/*
 * Wraps the twitter4j OAuth steps and status posting. GetRequestToken starts authorization with a
 * callback URL. The request token and the verifier returned later are traded in the three-argument
 * GetAccessToken for an access token. SaveAccessToken keeps that token in the app's private
 * preferences, and the one-argument GetAccessToken reads it back for UpdateMessage. Each network
 * method configures its own Twitter object with the consumer key and secret from string resources,
 * and declares TwitterException for the caller to handle.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.SharedPreferences;

import org.bravovan.mobilecommon.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterUtility {
	
	public static AccessToken GetAccessToken(Context ctx, RequestToken requestToken, String verifier) throws TwitterException{
		
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(ctx.getResources().getString(R.string.appdata_TwitterConsumerKey), ctx.getResources().getString(R.string.appdata_TwitterSecretKey));
		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
		
		return accessToken;
	}
	
	/**
	 * Returns null unless both the token and its secret are stored and non-empty, so a cleared or
	 * half-saved pair reads as signed out.
	 */
	public static AccessToken GetAccessToken(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		String accessToken = sp.getString("TWITTERACCESSTOKEN", "");
		String accessSecretToken = sp.getString("TWITTERACCESSSECRETTOKEN", "");
		AccessToken ret = null;
		if(!accessToken.equalsIgnoreCase("") && !accessSecretToken.equalsIgnoreCase(""))
			ret = new AccessToken(accessToken, accessSecretToken);
		return ret;
	}
	
	public static RequestToken GetRequestToken(Context ctx, String callbackUrl) throws TwitterException{
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(ctx.getResources().getString(R.string.appdata_TwitterConsumerKey), ctx.getResources().getString(R.string.appdata_TwitterSecretKey));
		RequestToken requestToken = twitter.getOAuthRequestToken(callbackUrl);
		
		return requestToken;
	}
	
	/**
	 * accessToken must not be null. The token and the secret are written in two separate commits.
	 */
	public static void SaveAccessToken(Context ctx, AccessToken accessToken){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		sp.edit().putString("TWITTERACCESSTOKEN", accessToken.getToken()).commit();
		sp.edit().putString("TWITTERACCESSSECRETTOKEN", accessToken.getTokenSecret()).commit();
	}
	
	public static void ClearAccessToken(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getResources().getString(R.string.ui_PreferenceKey), Context.MODE_PRIVATE);
		sp.edit().remove("TWITTERACCESSTOKEN").commit();
		sp.edit().remove("TWITTERACCESSSECRETTOKEN").commit();
	}
	
	/**
	 * Posts message as a new status for the account the given access token authorizes. Nothing is
	 * read from preferences here, so callers pass the token they got from GetAccessToken(ctx).
	 */
	public static void UpdateMessage(Context ctx, AccessToken accessToken, String message) throws TwitterException{
		
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(ctx.getResources().getString(R.string.appdata_TwitterConsumerKey), ctx.getResources().getString(R.string.appdata_TwitterSecretKey));
		twitter.setOAuthAccessToken(accessToken);
		twitter.updateStatus(message);
		
	}
	
}
