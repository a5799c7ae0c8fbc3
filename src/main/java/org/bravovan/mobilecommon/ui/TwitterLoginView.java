/*
 * Runs Twitter sign-in inside a WebView that loads the authorisation URL from the intent and
 * checks each finished page load. When a page URL starts with the callback URL resource, it takes
 * oauth_token and oauth_verifier from the query string, returns them with RESULT_OK along with the
 * caller's own extras, and finishes. Reaching one fixed Twitter home page finishes without a
 * result, and a missing intent or URL shows an "unavailable" toast and finishes.
 */
package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.bravovan.mobilecommon.R;

public class TwitterLoginView extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitterloginview);
 
        final WebView wv = (WebView)findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                
                // Finishing here without setResult leaves the default Android result,
                // RESULT_CANCELED, for the caller.
                if(url != null && url.equals("http://mobile.twitter.com/"))
                {
                    TwitterLoginView.this.finish();
                }
                else if(url != null && url.startsWith(getResources().getString(R.string.appdata_TwitterCallbackUrl)))
                {  	
                	String oauthToken;
                	String oauthVerifier;
                	// Example: a callback ending in "?oauth_token=abc&oauth_verifier=xyz" yields
                	// abc and xyz, and a missing parameter yields null.
                	Uri uri = Uri.parse(url);
                    oauthToken = uri.getQueryParameter("oauth_token");
                    oauthVerifier = uri.getQueryParameter("oauth_verifier");
                    
                    try
                	{
                        Intent resultIntent = new Intent();
                		// The incoming extras are copied so the caller receives its own data back
                		// alongside the two tokens.
                		resultIntent.putExtras(TwitterLoginView.this.getIntent());
                        resultIntent.putExtra("org.bravovan.ibranch.TwitterOAuthToken", oauthToken);
                        resultIntent.putExtra("org.bravovan.ibranch.TwitterVerifiedToken", oauthVerifier);
            		    setResult(Activity.RESULT_OK, resultIntent);
                	}
                    catch(Exception ex)
                    {
                    	ex.printStackTrace();
                    }
            		finally
            		{
            			// Running finish in finally closes the screen even if building the result
            			// throws.
            			TwitterLoginView.this.finish();
            		}
                }
            }
        });
        
        Intent intent = getIntent();
        if(intent != null)
        {
            String oauthUrl = intent.getStringExtra("org.bravovan.ibranch.TwitterOAuthUrl");
            if(oauthUrl != null)
            {
	            wv.loadUrl(oauthUrl);
            }
            else
            {
            	Toast.makeText(this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show();
            	finish();
            }
        }
        else
        {
        	Toast.makeText(this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show();
        	finish();
        }
    }
}
