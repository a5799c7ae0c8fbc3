/*
 * Shows a personal-finance web page inside a WebView, starting from the serialized configuration
 * held in DataCache. SetupView shows a progress dialog, sets up the layout and the WebView, then
 * builds the target URL: the configured PFM URL followed by an encrypted payload made from an ID
 * taken from the stored user token (or the user ID), the logon notification email, a GMT date and
 * a trailing 5. The progress dialog is hidden when a page finishes loading. Geolocation answers
 * pass through invoke into three static fields shared by all instances, and the home button closes
 * the screen.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.Crypto;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon30minus.R;

public class GeezeoWebView extends BaseView implements GeolocationPermissions.Callback, View.OnTouchListener, View.OnClickListener
{
  /**
   * Static, so every instance shares these fields; invoke overwrites them and SetupView reads
   * origin when it grants geolocation.
   */
  protected static String origin = "";
  protected static boolean allow = true;
  protected static boolean remember = false;
  private WebView webview;
  private Button homeButton;
  private TextView lblTotalFinance;
  /**
   * Callback for a geolocation prompt: it records the answer in the shared static fields and
   * passes it nowhere else.
   */
  @Override
  public void invoke(String origin, boolean allow, boolean remember)
  {
    GeezeoWebView.origin = origin;
    GeezeoWebView.allow = allow;
    GeezeoWebView.remember = remember;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    SetupView();
  }
  private void SetupView()
  {
    // The configuration is stored as a string under "ConfigurationInfo" and is deserialized on
    // each setup; the calls below read its PFM name, URL, flag and email.
    ConfigurationInfo configurationInfo = ConfigurationInfoUtility.DeserializeConfigurationInfo((String)DataCache.get("ConfigurationInfo"));
    // The progress dialog opens before the layout is set and stays until onPageFinished below
    // closes it.
    ShowProgressDialog(GeezeoWebView.this, getResources().getString(R.string.ui_ProgressTitle), String.format(getResources().getString(R.string.ui_LoadPFMProgressDescription), configurationInfo.getPFMDisplayName()), false);     
    setContentView(R.layout.geezeoview);
    homeButton = (Button)findViewById(R.id.wvGeezeoHomeButton);
    lblTotalFinance = (TextView)findViewById(R.id.TitleBarLabel);
    homeButton.setOnClickListener(this);
    // The title bar label keeps its layout text unless the PFM display name is longer than two
    // characters, so "AB" is skipped and "ABC" is shown.
    if((configurationInfo.getPFMDisplayName() != null) && (configurationInfo.getPFMDisplayName().length() > 2))
      lblTotalFinance.setText(configurationInfo.getPFMDisplayName());
    
    webview = (WebView)findViewById(R.id.wvGeezeo);
    webview.getSettings().setBuiltInZoomControls(true);
    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webview.getSettings().setSupportMultipleWindows(true);
    webview.getSettings().setDomStorageEnabled(true);
    webview.getSettings().setAppCacheEnabled(true); 
    webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    webview.getSettings().setPluginsEnabled(true);
    webview.getSettings().setJavaScriptEnabled(true); 
    webview.getSettings().setSupportZoom(true);  
    webview.getSettings().setGeolocationEnabled(true); 
    webview.setMapTrackballToArrowKeys(true);
    webview.setClickable(true);
    webview.setEnabled(true);
    webview.setWebViewClient(new GeezeoWebViewClient());
    webview.setSoundEffectsEnabled(true);
    webview.getSettings().setLoadsImagesAutomatically(true);  
    webview.requestFocus(View.FOCUS_DOWN);
    webview.setOnTouchListener(this);
    // Geolocation data is stored in the app's private files directory.
    webview.getSettings().setGeolocationDatabasePath(this.getFilesDir().getAbsolutePath());
    
    // A WebView holds only one WebViewClient, so this anonymous client replaces the
    // GeezeoWebViewClient set above, and only its page-finished handling is in effect.
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url){
        super.onPageFinished(view, url);
        if (ProgressShowing())
          HideProgressDialog();
      } 
    });
    
    // This activity is its own permission callback, so the prompt below goes through GeoClient,
    // which calls invoke(origin, true, false) here and stores allow=true and remember=false.
    final GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback)this;
    final GeolocationPermissions geolocationPermissions = new GeolocationPermissions();
    GeoClient geoClient = new GeoClient();
    webview.setWebChromeClient(geoClient);
    // The prompt runs at once with the current static origin, which is "" on the first setup, and
    // not in answer to a page request.
    geoClient.onGeolocationPermissionsShowPrompt(origin, callback);        
    geolocationPermissions.allow(origin);
    
    if(configurationInfo.IsPFMEnabled())
    {
      String userToken;
      try
      {
        // If decryption throws, the token is treated as empty, and the payload falls back to the
        // user ID.
        userToken = Crypto.decrypt(PreferenceUtility.GetUserToken(getApplicationContext()));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        userToken = "";
      }
      String[] tokenArray = null;
      
      if(userToken != null && !userToken.equalsIgnoreCase(""))
        tokenArray = userToken.split(";");
      
      String authID = "";
      
      // Only the fourth ';'-separated field is used, and it goes through an int to strip its
      // formatting: for a token "a;b;c;0042", authID becomes "42".
      if((tokenArray != null)&&(tokenArray.length > 3))
        authID = Integer.toString (Integer.parseInt(tokenArray[3]));      
  
      // The encrypted payload is appended directly to the configured PFM URL, with no separator
      // added here.
      String parm = new String(configurationInfo.getPFMUrl());
      String payload;
      // Payload layout is id|email|GMT date|5, with id being authID when present and otherwise the
      // login user ID, for example "42|user@host|<date>|5".
      if((authID != null)&&(!authID.equalsIgnoreCase("")))
        payload = new String (authID + "|" + configurationInfo.getLogonNotificationEmail() + "|" + LoginUtility.GetFormattedDate(getApplicationContext(), "GMT") + "|5");
      else
        payload = new String (LoginUtility.GetUserID(getApplicationContext()) + "|" + configurationInfo.getLogonNotificationEmail() + "|" + LoginUtility.GetFormattedDate(getApplicationContext(), "GMT") + "|5");
      
      // The application context is set on Crypto before encrypt is called.
      Crypto.SetContext(getApplicationContext());
      try {
        payload = Crypto.encrypt(payload);
        parm += payload;
      } catch (Exception e) {
        e.printStackTrace();
        // If encryption fails, an error dialog opens with the "FINISH" argument and parm is set to
        // null before the load below.
        DialogUtility.ShowNoReturnDialog(GeezeoWebView.this, getResources().getString(R.string.ui_StandardErrorMessage),
            "FINISH");
        parm = null;
      }         

      webview.loadUrl(parm);    
    }
    else
    {
      // When PFM is disabled, no URL is loaded and only the error dialog is shown.
      DialogUtility.ShowNoReturnDialog(GeezeoWebView.this, getResources().getString(R.string.ui_StandardErrorMessage), "FINISH");
    }
  }

  /**
   * Chrome client that grants every geolocation prompt for its origin without asking the user, and
   * tells the callback not to remember the choice.
   */
  final class GeoClient extends WebChromeClient
  {
     @Override
     public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
     {   
       super.onGeolocationPermissionsShowPrompt(origin, callback);
       callback.invoke(origin, true, false);
     }
  }

  /**
   * On a press or a release, gives the touched view focus if it lacks it, then returns false so
   * the WebView still handles the touch itself.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  { 
    switch(event.getAction())
    {
      case MotionEvent.ACTION_DOWN :
      case MotionEvent.ACTION_UP :
        if(v.hasFocus() == false)
          v.requestFocus();
      break;
    }

    return false;
  }
  @Override
  public void onClick(View v)
  { 
    if( v.getId() == R.id.wvGeezeoHomeButton)
    {
      finish();
    }
    
  }
  private class GeezeoWebViewClient extends WebViewClient
  {  
      @Override  
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {  
          view.loadUrl(url);  
          return true;  
      }  
  }   
}
