/*
 * Posts a message, optionally followed by a URL, to the user's Facebook feed through the Facebook
 * Android SDK, then closes. A stored access token and expiry time are restored through
 * FacebookUtility. If the session is not valid, authorize runs, and its onComplete stores the new
 * token before posting. Otherwise the post happens at once. Failures are shown as toasts, and each
 * outcome ends with finish().
 */
package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.FacebookUtility;

public class FacebookView extends Activity {
	private Facebook facebook = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.facebookview);

		// The app id comes from a string resource.
		facebook = new Facebook(getResources().getString(R.string.appdata_FacebookAppId));

		// restore existing token
		String access_token = FacebookUtility.GetAccessToken(this);
		long expires = FacebookUtility.GetAccessTokenExpireTime(this);
		if (access_token != null)
			facebook.setAccessToken(access_token);
		// A null token or a zero expiry is treated as nothing stored and is not applied.
		if (expires != 0)
			facebook.setAccessExpires(expires);

		// On this branch onCreate returns without finishing. The listener callbacks close the
		// activity once authorization ends.
		if (!facebook.isSessionValid())
			facebook.authorize(this, FacebookUtility.PERMISSIONS, new Facebook.DialogListener() {

				@Override
				public void onComplete(Bundle values) {
					try {
						// store the new token
						org.bravovan.mobilecommon.shared.FacebookUtility.SaveAccessToken(FacebookView.this,
								facebook.getAccessToken());
						org.bravovan.mobilecommon.shared.FacebookUtility.SaveAccessTokenExpireTime(FacebookView.this,
								facebook.getAccessExpires());
						
						Intent intent = getIntent();
						if (intent != null) {
							String facebookMsg = intent.getStringExtra("org.bravovan.ibranch.FacebookMerchantMessage");
							String facebookUrl = intent.getStringExtra("org.bravovan.ibranch.FacebookMerchantUrl");
							// The post happens only with a non-empty message. A non-empty URL is
							// appended after one space, so "Deal" and "u" become "Deal u".
							if (facebookMsg != null && !facebookMsg.equalsIgnoreCase("")) {
								if (facebookUrl != null && !facebookUrl.equalsIgnoreCase("")) {
									postToWall(facebookMsg + " " + facebookUrl);
								}
								else {
									postToWall(facebookMsg);
								}
							}
						}
					}
					catch(Exception e) {
						// Any exception while saving the token or posting shows the unavailable
						// message, and the activity still finishes.
						Toast.makeText(FacebookView.this, FacebookView.this.getResources()
								.getString(R.string.ui_FacebookUnavailable), Toast.LENGTH_LONG).show();
					}
					
					finish();
				}

				@Override
				public void onError(DialogError e) {
					Toast.makeText(FacebookView.this, FacebookView.this.getResources()
							.getString(R.string.ui_FacebookUnavailable), Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void onCancel() {
					finish();
				}

				@Override
				public void onFacebookError(FacebookError e) {
					// SDK errors show the SDK's own message, not the app's unavailable text.
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					finish();
				}

			});
		else {
			try {
				Intent intent = getIntent();
				if (intent != null) {
					String facebookMsg = intent.getStringExtra("org.bravovan.ibranch.FacebookMerchantMessage");
					String facebookUrl = intent.getStringExtra("org.bravovan.ibranch.FacebookMerchantUrl");
					if (facebookMsg != null && !facebookMsg.equalsIgnoreCase("")) {
						if (facebookUrl != null && !facebookUrl.equalsIgnoreCase("")) {
							postToWall(facebookMsg + " " + facebookUrl);
						}
						else {
							postToWall(facebookMsg);
						}
					}
				}
			}
			catch(Exception e) {
				Toast.makeText(FacebookView.this, FacebookView.this.getResources()
						.getString(R.string.ui_FacebookUnavailable), Toast.LENGTH_LONG).show();
			}
			
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned result to the SDK so an authorization that ran in another activity
		// can complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Both requests run one after the other on the calling thread.
	 */
	public void postToWall(String message) {
		Bundle params = new Bundle();
		params.putString("message", message);

		try {
			facebook.request("me");
			String response = facebook.request("me/feed", params, "POST");
			// A null, empty or "false" response counts as failure. On success the label is
			// followed directly by the posted message.
			if (response != null && !response.equals("") && !response.equals("false")) {
				Toast.makeText(this, getResources().getString(R.string.ui_FacebookMessagePosted) + message,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.ui_FacebookUnavailable), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.ui_FacebookUnavailable), Toast.LENGTH_LONG).show();
		}
	}
}
