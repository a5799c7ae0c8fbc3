/*
 * Shows the FAQ HTML in a web view. The text comes from DataCache under "FAQS" or, when absent, is
 * fetched on a background thread while a progress dialog shows. The thread stores the text in
 * DataCache and signals LoadFAQsHandler. The handler hides the dialog and loads the cached text
 * into the web view, or shows the error message on failure. Once the text is cached, later visits
 * skip the network.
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

public class FAQsView extends BaseView
{
	//*******************************
	//****  Start Class Level Variables
	//*******************************
	private WebView wv = null;
	
	//************************************
	//****  Start Activity LifeCycle Overrides  ****
	//************************************
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		
    	SetupView();
    }
    
	//***********************************
	//****   Start Public Class Methods   ****
	//***********************************
	protected void SetupView()
	{
		try
		{
			this.setContentView( R.layout.aboutview );
			this.setTitle( R.string.ui_FAQLabel );
			
			wv = (WebView) findViewById( R.id.wvAbout );			
			// JavaScript is enabled before any content loads, so scripts in the FAQ HTML can run.
			wv.getSettings().setJavaScriptEnabled( true );
			String faqs = null; 
			faqs = (String) DataCache.get( "FAQS" );
      
	      	if ( faqs == null )
	      	{
	      		this.ShowProgressDialog( this
	      				,this.getResources().getString( R.string.ui_ProgressTitle ) 
	      				,this.getResources().getString( R.string.ui_FAQProgressDescription ) 
	      				,true );
	      		
	      		//query the server for the FAQs 
	      		this.LoadFAQs();
	      	}
	      	else
	      	{
	      		// With a null base URL, the page gets about:blank as its origin.
	      		if ( wv != null )
	      			wv.loadDataWithBaseURL( null, faqs, "text/html", "UTF-8", null );
	      	}
      	
		}
		catch ( Exception ex )
		{
			// Hides a dialog that may already be showing, then reports the exception message.
			this.HideProgressDialog();
			DialogUtility.ShowNoReturnDialog( this, ex.getMessage() );
		}

	}

	private void LoadFAQs()
	{
		//Set a Thread to perform the FAQ call
    	new Thread()
    	{
    		public void run()
    	  	{
    			try
    			{
	    			// Runs off the main thread. The result is cached before the signal is sent, so
	    			// the handler reads it from DataCache.
	    			String faqs = (new StaticMethods( FAQsView.this.getApplicationContext() )).getFAQInformation();
    			    DataCache.set("FAQS", faqs, 0);
	    			
	    			//send a message to the LoadFAQsHandler
	    			LoadFAQsHandler.sendEmptyMessage( 0 );
    			}
    			catch ( Exception ex )
    			{
    				//send a message to the LoadFAQsHandler so dialogs are dismissed
	    			LoadFAQsHandler.obtainMessage( 1, ex.getMessage() ).sendToTarget();
    			}
    	  	}
    	}.start();
	}
	
	/**
	 * Created as a field during construction, on the activity's thread, so handleMessage runs on
	 * that thread and can touch the views.
	 */
	private Handler LoadFAQsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			FAQsView.this.HideProgressDialog();
			// Code 1 comes from the thread's catch block and carries the exception message as obj;
			// code 0 means success.
			if ( msg.what == 1 )
			{
				DialogUtility.ShowNoReturnDialog( FAQsView.this, (String) msg.obj );
				return;
			}
			try
			{	
				String faqs = (String) DataCache.get( "FAQS" );
	      		if ( FAQsView.this.wv != null )
	      			wv.loadDataWithBaseURL( null, faqs, "text/html", "UTF-8", null );
			}
			catch ( Exception ex )
			{
    			DialogUtility.ShowNoReturnDialog( FAQsView.this, ex.getMessage() );
			}

		}
	};
}
