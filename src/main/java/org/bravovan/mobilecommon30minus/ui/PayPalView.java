/*
 * Home menu whose three rows open the payment, history and how-it-works screens. Each setup pass
 * needs a ConfigurationInfo from DataCache. If none is there, a LoadConfigTask fetches it, and its
 * completion caches it and runs SetupView again. When the config says the agreement is not yet
 * accepted, a StaticTask fetches its content, caches it and shows it in a dialog that cannot be
 * cancelled. Accepting runs PayPalEULAAcceptedTask, whose completion sets the flag in the cached
 * config; refusing closes the screen.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableRow;

import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.tasks.LoadConfigTask;
import org.bravovan.mobilecommon.tasks.PayPalEULAAcceptedTask;
import org.bravovan.mobilecommon.tasks.StaticTask;
import org.bravovan.mobilecommon.tasks.StaticTaskTypes;
import org.bravovan.mobilecommon.ui.PayPalHowView;
import org.bravovan.mobilecommon.ui.PayPalPaymentView;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class PayPalView extends BaseView 
		implements View.OnClickListener, PayPalEULAAcceptedTask.OnEULAAcceptedTaskCompleteListener,
		LoadConfigTask.onLoadConfigCompleteListener {
	
	private TableRow rowSendMoney = null;
	private TableRow rowHistory = null;
	private TableRow rowHowItWorks = null;
	private String ActiveTaskName;
	/**
	 * Last content returned by the agreement StaticTask; LaunchEULA falls back to it when the
	 * cache has no entry.
	 */
	private String EULAURL = "";
	
	private StaticTask _EULATask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetupView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		setContentView(R.layout.paypalhomeview);
		
		SetupView();
	}
	
	private void SetupView()
	{
		setContentView(R.layout.paypalhomeview);
		rowHistory = (TableRow)findViewById(R.id.rowHistory);
        rowSendMoney = (TableRow)findViewById(R.id.rowSendMoney);
        rowHowItWorks = (TableRow)findViewById(R.id.rowHow);

        rowHistory.setOnClickListener(this);
        rowSendMoney.setOnClickListener(this);
        rowHowItWorks.setOnClickListener(this);
        
        LoadConfigTask _loadTask;
		
		// The timeout check comes before any cache read or task start, so an expired session does
		// no loading.
		if (HasSessionTimedOut())
		{
			onSessionTimeout();
			return;
		}
		
		ConfigurationInfo cfg = ConfigurationInfoUtility.DeserializeConfigurationInfo(
				(String)(DataCache.get("ConfigurationInfo")));
		
        // With no cached config, only the load task runs. Its completion calls SetupView again, so
        // the agreement check happens on that second pass.
        if (cfg == null)
        {
        	_loadTask = new LoadConfigTask(this);
        	_loadTask.setOnLoadConfigCompleteListener(this);
        	_loadTask.setOnSessionTimeoutListener(this);
        	_loadTask.execute();
        }
        else
        {
        	// An accepted agreement needs nothing more; only an unaccepted one triggers the
        	// content fetch and dialog.
        	if (!cfg.IsPaymentEULAAccepted())
        	{
        		_EULATask = new StaticTask(this, StaticTaskTypes.PayPalEULA);
        		_EULATask.setStaticTaskCompleteListener(new StaticTask.OnStaticTaskCompleteListener() {

					public void onStaticTaskComplete(String title, String subtext, String content,
							StaticTaskTypes requestType) {
						
						// The content is cached before LaunchEULA runs, because the dialog reads
						// it back from the cache first.
						DataCache.set("mobilecommonPayPalEULA", content, 0);
						EULAURL = content;
						
						LaunchEULA();
					}
				});
        		
        		_EULATask.setOnSessionTimeoutListener(this);
        		_EULATask.execute();
        	}
        }
	}
	
	public void onSessionTimeout() {
		setResult(201);
		finish();
	}
	
	public void onClick(View v) {
		
		if (!HasSessionTimedOut())
		{
			if (v.getId() == R.id.rowSendMoney) {
	
					if (HasSessionTimedOut()) {
						onSessionTimeout();
					}
					else {
						startActivityForResult(new Intent(this, PayPalPaymentView.class), 0);
					}
			}
			else if (v.getId() == R.id.rowHistory) {
	
				if (HasSessionTimedOut()){
					onSessionTimeout();
				}
				else {
					// The history screen class is looked up by name in
					// KeysAndCodes.ActivityClasses, which SplashScreen fills at startup.
					startActivityForResult(new Intent(this, KeysAndCodes.ActivityClasses.get("PayPalHistoryListView")), 0);
				}
			}
			else if (v.getId() == R.id.rowHow) {
	
				if (HasSessionTimedOut()) {
					onSessionTimeout();
				}
				else {
					Intent in = new Intent(this, PayPalHowView.class);
					startActivityForResult(in, 0);
				}
			}
		}
		else
		{
			onSessionTimeout();
		}
	}
	
	/**
	 * Builds the agreement dialog with a WebView body. Because the dialog cannot be cancelled, the
	 * user must pick accept or refuse.
	 */
	public void LaunchEULA() {
    	
    	String eula;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.ui_PayPalEULATitle);
    	builder.setCancelable(false);
    	
    	builder.setPositiveButton(R.string.ui_PayPalEULAAccept, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (HasSessionTimedOut())
				{
					onSessionTimeout();
				}
				else
				{
					// Recorded so onMFACodeCheckComplete can resend the acceptance.
					ActiveTaskName = PayPalEULAAcceptedTask.class.getName();
					PayPalEULAAcceptedTask task = (PayPalEULAAcceptedTask) new PayPalEULAAcceptedTask(PayPalView.this);
					task.execute();
				}
			}
    	});
    	
    	builder.setNegativeButton(R.string.ui_PayPalEULARefuse, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (HasSessionTimedOut())
				{
					onSessionTimeout();
				}
				else
				PayPalView.this.finish();
			}
    	});
    	
    	WebView web = new WebView(this);
    	eula = (String)DataCache.get("mobilecommonPayPalEULA");
    	
    	if(web != null)
    	{
    		// Cached content is preferred; the field set by the StaticTask listener is the
    		// fallback.
    		if(eula == null || eula == ""){
    			eula = EULAURL;	
    		}
    		
	    	// Loads the text as UTF-8 HTML with no base URL.
	    	web.loadDataWithBaseURL(null, eula, "text/html", "UTF-8", null);
    	}

    	builder.setView(web);
    	AlertDialog dialog = builder.create();
    	dialog.show();
    	
    }
    
    /**
     * Rewrites the cached config with the accepted flag set, so later SetupView passes skip the
     * dialog. The result string is not used.
     */
    public void onEULAAcceptedComplete(String result) {
    	
    	ConfigurationInfo cfg = ConfigurationInfoUtility.DeserializeConfigurationInfo(
				(String)(DataCache.get("ConfigurationInfo")));
    	
    	cfg.setIsPaymentEULAAccepted(true);
    	DataCache.set("ConfigurationInfo", ConfigurationInfoUtility.SerializeConfigurationInfo(cfg), 0);
    }
    
    public void onMFACodeCheckComplete(boolean passFail, String verifyCode)
	{
		// Resends the acceptance only if accept was the last action that started a task.
		if(ActiveTaskName.equalsIgnoreCase(PayPalEULAAcceptedTask.class.getName()))
		{
			PayPalEULAAcceptedTask task = (PayPalEULAAcceptedTask) new PayPalEULAAcceptedTask(this);
			task.execute();
		}
	}

	/**
	 * Caches the config and then runs SetupView again, which now finds the config and goes on to
	 * the agreement check.
	 */
	public void onLoadConfigComplete(ConfigurationInfo configInfo) {
		
		DataCache.set("ConfigurationInfo", ConfigurationInfoUtility.SerializeConfigurationInfo(configInfo), 0);
		SetupView();
	}

}
