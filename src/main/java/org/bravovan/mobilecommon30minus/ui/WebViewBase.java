/*
 * Sets up one or two WebViews on a screen and routes user input and page events around them.
 * SetupView inflates the layout, reads the display metrics and gives each WebView it finds the
 * same settings, link client, chrome client and touch listener. onKeyDown then maps hardware keys
 * to back, forward or 80-pixel scrolling of the first view. It falls back to the superclass when
 * the view is missing or has no history in that direction. Link clicks pass through
 * WebViewBaseClient, which sends tel: and mailto: links to other apps as intents, while script
 * dialogs and geolocation prompts pass through WebViewBaseChromeClient. The static origin, allow
 * and remember fields are shared by every instance and are written here only through invoke.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.bravovan.mobilecommon.shared.DialogUtility;

public class WebViewBase extends BaseView implements 
GeolocationPermissions.Callback,
View.OnTouchListener, KeyEvent.Callback

{

	/**
	 * Last origin recorded by invoke; static, so one value is shared by all instances of this
	 * class.
	 */
	protected static String origin = "";
	protected static boolean allow = true; 
	protected static boolean remember = false; 
	/**
	 * Holds the most recent confirm-dialog answer from any instance: true after OK, false after
	 * Cancel.
	 */
	public static boolean confirmedJSDialog = false;
	/**
	 * Used for email intents and script dialogs, so it must be set through onCreate(Bundle,
	 * Activity) before a link or dialog reaches those paths.
	 */
	protected Activity context;

	/**
	 * Main view driven by the key handlers; null until SetupView finds it in the layout.
	 */
	protected WebView wv;
	/**
	 * Second view, set only by the three-argument SetupView; onKeyDown never uses it.
	 */
	protected WebView wv2;

	public DisplayMetrics metrics = new DisplayMetrics();

	public void onCreate(Bundle savedInstanceState, Activity context) {
		super.onCreate(savedInstanceState);
		this.context = context;


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// make sure the touched view has focus
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the WebView still scrolls and clicks on
		// its own after focus is requested.
		return false;
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Starts as consumed; only the fallback branches replace it with the superclass answer.
		boolean handled = true; 
		switch (keyCode) {
		// Keys that force page back
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_B:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_SOFT_LEFT:{
			// With no back history, or before SetupView has found the view, the key falls through
			// to the superclass.
			if (wv!=null && wv.canGoBack()) {
				wv.goBack();
			} else {
				handled =  super.onKeyDown(keyCode, event);
			}
			break;
		}
		// Keys that force page forward
		case KeyEvent.KEYCODE_SOFT_RIGHT: 			
		case KeyEvent.KEYCODE_MEDIA_NEXT:						
		case KeyEvent.KEYCODE_DPAD_RIGHT:	
		case KeyEvent.KEYCODE_F:	
		case KeyEvent.KEYCODE_TAB: {
			if (wv!=null && wv.canGoForward()) {
				wv.goForward();
			}  else {
				handled =  super.onKeyDown(keyCode, event);
			}
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (wv!=null) {
				// While the view exists, the volume key is consumed here and the superclass never
				// sees it; each press moves the page 80 pixels.
				wv.scrollBy(0, 80);
			} else {
				handled =  super.onKeyDown(keyCode, event);
			}
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			if (wv!=null) {
				wv.scrollBy(0, -80);
			} else {
				handled =  super.onKeyDown(keyCode, event);
			}
			break;
		}  
		default: {
			handled =  super.onKeyDown(keyCode, event);
			break;
		}
		}


		return handled; 
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);		
	}

	@Override
	public boolean onKeyLongPress (int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);		
	}

	@Override
	public boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);		
	}

	
	/**
	 * Must run after onCreate, since it needs the window and files directory. If the id is not in
	 * the layout, only the metrics are updated and no client is attached.
	 */
	public void SetupView(int layout, int webview) {
		setContentView(layout);

		// Recreates the metrics object if the public field was set to null, then fills it from the
		// default display.
		if (metrics!=null) {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} else {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		wv = (WebView) findViewById(webview);

		if (wv != null) {
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setSupportMultipleWindows(false);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			wv.getSettings().setPluginsEnabled(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setGeolocationEnabled(true);
			wv.getSettings().setLoadsImagesAutomatically(true);
			// Stored geolocation permissions live in the app's private files directory.
			wv.getSettings().setGeolocationDatabasePath(this.getFilesDir().getAbsolutePath());

			wv.setMapTrackballToArrowKeys(true);
			wv.setClickable(true);
			wv.setEnabled(true);

			// Link clicks in this view now go through the scheme checks in WebViewBaseClient.
			wv.setWebViewClient(new WebViewBaseClient());
			wv.setSoundEffectsEnabled(true);
			wv.requestFocus(View.FOCUS_DOWN);	
			
			wv.setOnTouchListener(this);			

			// Before the client is attached, the stored origin is granted and the prompt handler
			// is called once with this object as callback. That call records allow=true and
			// remember=false through invoke, then passes the same values back to invoke.
			GeolocationPermissions p = new GeolocationPermissions();
					WebViewBaseChromeClient client = new WebViewBaseChromeClient();
					p.allow(origin);
					client.onGeolocationPermissionsShowPrompt(origin, this);

			wv.setWebChromeClient(client);
             
		}

	}

	/**
	 * Same setup as the two-argument form, applied separately to each view found. Each view gets
	 * its own link and chrome client. wv2 asks for focus after wv, so it is the last to request
	 * it.
	 */
	public void SetupView(int layout, int webview, int webview2) {
		setContentView(layout);

		if (metrics!=null) {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} else {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		wv = (WebView) findViewById(webview);
		wv2 = (WebView) findViewById(webview2);


		if (wv != null) {
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setSupportMultipleWindows(false);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			wv.getSettings().setPluginsEnabled(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setGeolocationEnabled(true);
			wv.getSettings().setLoadsImagesAutomatically(true);
			wv.getSettings().setGeolocationDatabasePath(this.getFilesDir().getAbsolutePath());			

			wv.setMapTrackballToArrowKeys(true);
			wv.setClickable(true);
			wv.setEnabled(true);

			wv.setWebViewClient(new WebViewBaseClient());
			wv.setSoundEffectsEnabled(true);
			wv.requestFocus(View.FOCUS_DOWN);	
			
			wv.setOnTouchListener(this);			

			GeolocationPermissions p = new GeolocationPermissions();
					WebViewBaseChromeClient client = new WebViewBaseChromeClient();
					p.allow(origin);
					client.onGeolocationPermissionsShowPrompt(origin, this);
					
			wv.setWebChromeClient(client);
     
		}
		
		if (wv2 != null) {
			wv2.getSettings().setBuiltInZoomControls(true);
			wv2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv2.getSettings().setSupportMultipleWindows(false);
			wv2.getSettings().setDomStorageEnabled(true);
			wv2.getSettings().setAppCacheEnabled(true);
			wv2.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			wv2.getSettings().setPluginsEnabled(true);
			wv2.getSettings().setJavaScriptEnabled(true);
			wv2.getSettings().setSupportZoom(true);
			wv2.getSettings().setGeolocationEnabled(true);
			wv2.getSettings().setLoadsImagesAutomatically(true);
			wv2.getSettings().setGeolocationDatabasePath(this.getFilesDir().getAbsolutePath());
			
			wv2.setMapTrackballToArrowKeys(true);
			wv2.setClickable(true);
			wv2.setEnabled(true);

			wv2.setWebViewClient(new WebViewBaseClient());
			wv2.setSoundEffectsEnabled(true);
			wv2.requestFocus(View.FOCUS_DOWN);	
			
			wv2.setOnTouchListener(this);			

			GeolocationPermissions p = new GeolocationPermissions();
					WebViewBaseChromeClient client = new WebViewBaseChromeClient();
					p.allow(origin);
					client.onGeolocationPermissionsShowPrompt(origin, this);
			
					wv2.setWebChromeClient(client);
     
		}

	}
	
	/**
	 * When a page follows a link, phone and mail links open other apps and web links load in the
	 * same view. Any other scheme returns false, so the WebView handles it itself.
	 */
	public class WebViewBaseClient extends WebViewClient
	{


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true; // assume we will be able to process this

			// ACTION_DIAL opens the dialer with the number from the tel: URI filled in. The view
			// is then reloaded in place.
			if (url.startsWith("tel:")) {
				Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(callintent);
				view.reload();
			} else if (url.startsWith("mailto:")) {				
				// The recipient, subject, body and cc taken from the mailto: URI become extras of
				// a send intent.
				Intent emailintent = parseEmailIntent(context, url);
				startActivity(emailintent);
				view.reload();
			} else if ((url.startsWith("http:")) || (url.startsWith("https:"))) {
				view.setHorizontalScrollBarEnabled(true);
				view.loadUrl(url);

			} else
				result = false;

			return result; 
		
		}
	}

	/**
	 * Shows page script dialogs through the stored activity and answers geolocation prompts
	 * without asking the user.
	 */
	final class WebViewBaseChromeClient extends WebChromeClient {
		public WebViewBaseChromeClient() {
			super();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {			
			// The result is confirmed right after the dialog is shown, without waiting for a
			// button, so the script continues at once.
			DialogUtility.ShowNoReturnDialog(context, new String[]{message, url});	
			result.confirm();
			return true;
		}

		@Override 
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The page gets the user's answer once a button is pressed.
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is BUTTON_POSITIVE for OK and BUTTON_NEGATIVE for Cancel, so any
					// button other than OK cancels.
					confirmedJSDialog = which == DialogInterface.BUTTON_POSITIVE;
					if (confirmedJSDialog==true) {
						result.confirm();
					} else  { 
						result.cancel();
					}
				}
			};
			// Because the dialog cannot be cancelled, it closes only through a button, and each
			// button settles the JsResult.
			new AlertDialog.Builder(context).setTitle(url).setMessage(message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, answer).setNegativeButton(android.R.string.cancel, answer).show();
			return true;
		}

		@Override 
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { 			
			// always grant geolocation without prompting
			invoke(origin, true, false);
			// allow and remember here are the outer static fields that invoke just wrote, so the
			// callback receives true and false.
			callback.invoke(origin, allow, remember);  
			super.onGeolocationPermissionsShowPrompt(origin, callback);  
		} 

	}

	/**
	 * Used when this object is passed as the geolocation callback; the answer goes into the shared
	 * static fields rather than into this instance.
	 */
	@Override
	public void invoke(String origin, boolean allow, boolean remember) {
		this.origin = origin;
		this.allow = allow;
		this.remember = remember;
	}
	

	/**
	 * Get new email intent to send the mailto: to the default email client
	 */
	public static Intent parseEmailIntent(Activity listActivity, String url)    
	{
		// MailTo splits the URI into recipient, subject, body and cc; a part missing from the URI
		// comes back as null.
		MailTo mailTo    = MailTo.parse(url);                    
		return newEmailIntent(listActivity ,  // Context
				mailTo.getTo(),       // To
				mailTo.getSubject(),  // Mail Subject
				mailTo.getBody(),     // Mail body
				mailTo.getCc());      // Mail cc
	}   
	
	/**
	 * Overload chosen for ListActivity arguments; it builds the same intent as the Activity form.
	 */
	public static Intent parseEmailIntent(ListActivity listActivity, String url)    
	{
		MailTo mailTo    = MailTo.parse(url);                    
		return newEmailIntent(listActivity ,  // Context
				mailTo.getTo(),       // To
				mailTo.getSubject(),  // Mail Subject
				mailTo.getBody(),     // Mail body
				mailTo.getCc());      // Mail cc
	}   

	/**
	 * The recipient and cc are wrapped in one-element arrays because those email extras take
	 * string arrays. A null cc is left out entirely, while a null subject or body is still put as
	 * an extra.
	 */
	public static Intent newEmailIntent(Context context,
			String address,
			String subject,
			String body,
			String cc) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		i.putExtra(Intent.EXTRA_TEXT,  body);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (cc != null) i.putExtra(Intent.EXTRA_CC, new String[]{cc});

		// The message/rfc822 type limits the handlers offered to apps that accept email messages.
		i.setType("message/rfc822");

		return i;                       
	}


}
