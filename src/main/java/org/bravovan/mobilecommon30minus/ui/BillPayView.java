/*
 * Home screen of bill pay. Its three table rows open the schedule, pending-payments and history
 * screens, each only while the session is live. Each SetupView run also starts a
 * BillPayEnrollTask. onEnrollFinish stores the returned token in DataCache under "BPTOKEN", where
 * BillPayPendingListView reads it. A failed enrolment shows a dialog whose OK button closes this
 * screen, and a successful MFA check runs the enrolment again.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.tasks.BillPayEnrollTask;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class BillPayView extends BaseView implements View.OnClickListener, BillPayEnrollTask.onBillPayEnrollFinishListener
{
	//Class Level Views
	private TableRow rowSchedulePayment = null;
	/**
	 * The row fields are looked up again on every SetupView, because each setContentView builds
	 * new views.
	 */
	private TableRow rowPendingPayments = null;
	private TableRow rowViewPaymentHistory = null;
	
	
	//**********************************************
    //****  Start Activity LifeCycle Overrides  ****
    //**********************************************
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	SetupView();
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
    	super.onConfigurationChanged( newConfig );
        setContentView( R.layout.billpayhomeview );
        SetupView();
    }
    //**********************************************
    //****   End Activity LifeCycle Overrides   ****
	//**********************************************
    
    //**********************************************
    //****   Start Public/Private Class Methods ****
	//**********************************************
    private void SetupView()
    {
    	// The three rows must exist in billpayhomeview, since findViewById returns null otherwise
    	// and the setOnClickListener calls below would throw. The listeners are attached before
    	// the session check, so the rows are wired even when the session has already ended.
    	setContentView( R.layout.billpayhomeview );
    	
    	//Set local variables
    	rowPendingPayments = (TableRow) this.findViewById( R.id.rowPendingPayments );
    	rowSchedulePayment = (TableRow) this.findViewById( R.id.rowSchedulePayment );
    	rowViewPaymentHistory = (TableRow) this.findViewById( R.id.rowViewPaymentHistory );
    	
    	//Set on click listeners
    	rowPendingPayments.setOnClickListener( this );
    	rowSchedulePayment.setOnClickListener( this );
    	rowViewPaymentHistory.setOnClickListener( this );
    	
    	//Perform the payment enrollment service call
    	if ( HasSessionTimedOut() )
    		onSessionTimeout();    		
    	else
    	{
	    	// Enrolment runs on every SetupView, so a configuration change, which calls SetupView
	    	// again, repeats the service call.
	    	BillPayEnrollTask enrollTask = new BillPayEnrollTask( this );
	    	enrollTask.execute();
    	}
    }
    
	/**
	 * All three rows share this handler and are told apart by view id. Each opens its screen with
	 * request code 0 after the same session check.
	 */
	public void onClick( View v )
	{
		if ( v.getId() == R.id.rowSchedulePayment )
		{
			//Schedule a payment
			if ( HasSessionTimedOut() )
				onSessionTimeout();
			else
			{
				// The target class is looked up by name in KeysAndCodes.ActivityClasses, so the
				// screen each row opens is chosen in that map, not here.
				Intent bpIntent = new Intent( this, KeysAndCodes.ActivityClasses.get( "BillPayScheduleView" ) );
				startActivityForResult( bpIntent, 0 );
			}
		}
		else if ( v.getId() == R.id.rowPendingPayments )
		{
			//Pending payments
			if ( HasSessionTimedOut() )
				onSessionTimeout();
			else
			{
				Intent bpLVIntent = new Intent( this, KeysAndCodes.ActivityClasses.get( "BillPayPendingListView" ) );
				startActivityForResult( bpLVIntent, 0 );
			}
		}
		else if ( v.getId() == R.id.rowViewPaymentHistory )
		{
			//Payment history
			if ( HasSessionTimedOut() )
				onSessionTimeout();
			else
			{
				Intent bpHLVIntent = new Intent( this, KeysAndCodes.ActivityClasses.get( "BillPayHistoryListView" ) );
				startActivityForResult( bpHLVIntent, 0 );
			}
		}
		
	}
	//**********************************************
    //****   End Public/Private Class Methods   ****
	//**********************************************
	
    //**********************************************
    //****   Start BillPayEnroll Specific Methods 
    //**********************************************
	public void onEnrollFinish( String bpToken, boolean enrolled )
	{
		// Enrolment counts as successful only with a true flag and a non-null token; a null token
		// with enrolled true goes to the failure dialog.
		if ( enrolled && bpToken != null )
		{
			//Store the bpToken in the DataCache
			DataCache.set( "BPTOKEN", bpToken, 0 );
		}
		else
		{
			//Enrolment failed - so alert user and then close this window
			AlertDialog.Builder altDialog = new AlertDialog.Builder( BillPayView.this );
			// The message text comes from the application context's resources, while the dialog
			// itself is tied to this activity.
			altDialog.setMessage( this.getApplicationContext().getResources().getString( R.string.ui_BillPayEnrollFailedMessage ) );
			altDialog.setTitle( "" );
			altDialog.setPositiveButton( "OK", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which )
				{
					// Finishing from the OK button, not right after show, keeps this screen up
					// until the user has read the message.
					BillPayView.this.finish();
				}
			});

			altDialog.show();	
		}
	}
	//**********************************************
    //****    End BillPayEnroll Specific Methods 
    //**********************************************
	
    //****************************************************
 	//**** Start MFA Challenge/Response Override Methods
 	//****************************************************
    public void onMFACodeCheckComplete( boolean succeeded, String message )
	{
		super.onMFACodeCheckComplete( succeeded, message );
		// The base class handles the result first. Enrolment runs again only when the check
		// succeeded and the session has not timed out.
		if ( HasSessionTimedOut() )
			onSessionTimeout();
		else
		{
			if ( succeeded )
			{
		    	BillPayEnrollTask enrollTask = new BillPayEnrollTask( this );
		    	enrollTask.execute();
			}
		}
	}
	//****************************************************
	//****  End MFA Challenge/Response Override Methods
	//****************************************************
}
