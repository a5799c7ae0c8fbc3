/*
 * Posts a Twitter status for the caller without showing a layout, and finishes at the end of
 * onCreate on every path. It reads and trims the message and optional URL extras. With a non-empty
 * message and a serialized request token, TwitterUtility exchanges the token and verifier for an
 * access token, saves it and posts the message. Each outcome is reported with a toast; a
 * TwitterException shows the library's own message.
 */
package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.TwitterUtility;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterView extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if(intent != null)
        {
            String message = intent.getStringExtra("org.bravovan.ibranch.TwitterMerchantMessage");
            if(message != null)
            	message = message.trim();
            String url = intent.getStringExtra("org.bravovan.ibranch.TwitterMerchantUrl");
            if(url != null)
            	url = url.trim();
            // A message that is empty after trimming, for example "   ", skips posting and only
            // shows the unavailable toast.
            if(message != null && !message.equalsIgnoreCase(""))
            {
                try
                {
                	RequestToken requestToken = (RequestToken) intent.getSerializableExtra("org.bravovan.ibranch.TwitterRequestToken");
                    if(requestToken != null)
                    {
                        // The verifier is read under the same extra key that TwitterLoginView
                        // writes, and the access token is saved before the post is attempted.
                        AccessToken accessToken = TwitterUtility.GetAccessToken(this, requestToken, intent.getStringExtra("org.bravovan.ibranch.TwitterVerifiedToken"));
                        TwitterUtility.SaveAccessToken(this, accessToken);

                        // The URL is appended after one space, so message "Hi" with url "u" is
                        // posted as "Hi u".
                        if(url != null && !url.equalsIgnoreCase(""))
                        {
                        	// append the url to the message
                        	TwitterUtility.UpdateMessage(this, accessToken, (message + " " + url));
                        }
                        else
                        {
                        	TwitterUtility.UpdateMessage(this, accessToken, message);
                        }

                        // The confirmation toast repeats only the message, not the appended URL.
                        Toast.makeText(this, getResources().getString(R.string.ui_TwitterMessagePosted ) + " " + message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                    	Toast.makeText(this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show(); 
                    }
                }
                catch(TwitterException tex)
                {
                	Toast.makeText(this, tex.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch(Exception ex)
                {
                	Toast.makeText(this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
            	Toast.makeText(this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show(); 
            }
        }
        // Reached whether or not the intent was null or the post failed, so this screen never
        // stays open.
        finish();
    }
}
