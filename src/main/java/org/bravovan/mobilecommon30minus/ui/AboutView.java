/*
 * Shows the about page as HTML in a WebView and fetches it from the server when the cache has
 * none. Setup reads the "ABOUT" cache entry. On a miss it shows a progress dialog and starts a
 * background thread that fills the cache. It then signals a UI-thread handler, which hides the
 * dialog and either shows an error or loads the cached HTML.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservice.methods.StaticMethods;
import org.bravovan.mobilecommon30minus.R;

public class AboutView extends BaseView {

	private WebView wv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetupView();
	}
	
	protected void SetupView() {
		
		setContentView(R.layout.aboutview);
		setTitle(R.string.ui_AboutLabel);
		wv = (WebView) findViewById(R.id.wvAbout);
		
		// The same "ABOUT" key is written by LoadAbout and read again in the handler, so the cache
		// carries the result between threads.
		String data = (String)DataCache.get("ABOUT");
		if (data == null) {
			ShowProgressDialog(this, getResources().getString(R.string.ui_ProgressTitle),getResources().getString(R.string.ui_AboutProgressDescription), true);
			LoadAbout();
		} else { 
			// With a null base URL, relative links in the HTML have nothing to resolve against.
			if (wv != null) wv.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
		}
	}

	private void LoadAbout() {
		new Thread() {
			public void run() {
				try {
					StaticMethods sm = new StaticMethods(getApplicationContext());
					DataCache.set("ABOUT", sm.getAboutInformation(), 0);
					// Signals success with an empty message, so msg.obj is null and the handler
					// takes the display path.
					LoadAboutHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Any failure, including in the StaticMethods constructor, puts the exception
					// in msg.obj; the handler branches on obj's type, not on the what code.
					LoadAboutHandler.sendMessage(LoadAboutHandler.obtainMessage(1, e));
				}
			}
		}.start();
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch the WebView
	 * and dialogs.
	 */
	private Handler LoadAboutHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	// Runs before the error check, so the progress dialog is closed on both success and
        	// failure.
        	HideProgressDialog();
        	if (msg.obj instanceof Exception) {
        		DialogUtility.ShowNoReturnDialog(AboutView.this,((Exception)msg.obj).getMessage());
        		return;
        	}
        	try {
    			String data = (String)DataCache.get("ABOUT");
    			// If the fetch returned nothing, "ABOUT" may still be null here.
    			if (wv != null) wv.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
        	} catch (Exception e) {
        		DialogUtility.ShowNoReturnDialog(AboutView.this,e.getMessage());
        	}
        	
        }
    };
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
