/*
 * Shows a single web page whose address and optional progress text arrive as intent extras.
 * onCreate reads the extras, then SetupView inflates the layout, may show a progress dialog,
 * configures the WebView and loads the address. The dialog is hidden when a page finishes loading
 * or when setup throws. Every link the page follows is loaded back into the same view.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon30minus.R;

public class webView extends BaseView {

	/**
	 * Replaced by the URL extra in onCreate; null if that extra is absent, and then nothing is
	 * loaded.
	 */
	private String _url = "";
	private int _titleId = 0;
	private WebView wv = null;
	private String _progressMessage;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		if (i!=null) {
			_url = i.getStringExtra("URL");
			_progressMessage = i.getStringExtra("ProgressMessage");
		}
		SetupView();
	}
	
	protected void SetupView()
	{
		setContentView(R.layout.webview);
		
		// A missing or empty message skips the dialog, so onPageFinished then finds nothing to
		// hide.
		if (_progressMessage != null && !_progressMessage.equalsIgnoreCase("")) {
			ShowProgressDialog(this, this.getResources().getString(R.string.ui_ProgressTitle), _progressMessage, true);
		}
		
		try {
			wv = (WebView) findViewById(R.id.wv);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setSupportMultipleWindows(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			wv.getSettings().setPluginsEnabled(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setGeolocationEnabled(true);

			wv.setMapTrackballToArrowKeys(true);
			wv.setClickable(true);
			wv.setEnabled(true);
			
			wv.setSoundEffectsEnabled(true);
			wv.getSettings().setLoadsImagesAutomatically(true);
			wv.requestFocus(View.FOCUS_DOWN);	
			
			wv.getSettings().setGeolocationDatabasePath(this.getFilesDir().getAbsolutePath()); 
			// Hides the progress dialog after a page finishes; the check keeps later pages from
			// hiding it twice.
			wv.setWebViewClient(new webViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (ProgressShowing()) HideProgressDialog();
				}
			});
			
			if (_url != null)
			{		
				wv.loadUrl(_url);
				wv.requestFocus();
			}
		} catch (Exception e) {
			if (ProgressShowing()) HideProgressDialog();			
			DialogUtility.ShowNoReturnDialog(this,  e.getMessage() );
		}
	}
	
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 // Save UI state changes to the savedInstanceState.
		 super.onSaveInstanceState(savedInstanceState);
		 // These keys differ from the URL extra that onCreate reads.
		 savedInstanceState.putString("Url", _url);
		 savedInstanceState.putInt("Title", _titleId);
	}

	
	public class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Every URL, whatever its scheme, is loaded here; returning true stops the WebView
			// from handling it a second time.
			view.loadUrl(url);
			return true;
		}
	}
	
}
