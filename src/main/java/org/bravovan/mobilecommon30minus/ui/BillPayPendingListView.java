/*
 * Shows the bill-pay payments still waiting to be processed, as a list sorted by process date. It
 * reads the session token and any cached list from DataCache. SetupView picks the path: no token
 * ends the session, no cached list starts a PendingPaymentsTask, and a cached list goes straight
 * to FillList. The task reports back through OnPendingTaskComplete, which caches the serialized
 * result under the same "BPPENDINGPAYMENTS" key that SetupView reads. Tapping a row opens a
 * details screen, and the list is fetched again after a return with result code 7 or after a
 * successful MFA check.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.tasks.PendingPaymentsTask;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class BillPayPendingListView extends BaseListView implements PendingPaymentsTask.OnPendingTaskCompleteListener
{
	//Class Level Variables
	private boolean isFirstStart = true;
	/**
	 * Holds the last list shown; FillList replaces it only when it is given a non-empty list.
	 */
	private ArrayList<Payment> payments = null;
	/**
	 * Holds the bill-pay token once it is found, so SetupView reads DataCache only while this is
	 * still null; onActivityResult rereads it.
	 */
	private String bpToken = null;
	/**
	 * The list position restored after each fill; a value below zero is clamped to 0.
	 */
	private int yScroll = 0;
	/**
	 * Kept so that onDestroy and onConfigurationChanged can cancel a fetch still in flight.
	 */
	private PendingPaymentsTask pendPaymentsTask = null;
	
	// **********************************************
    // ****  Start Activity LifeCycle Overrides  ****
    // **********************************************
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// isFirstStart belongs to this instance, so every new instance, including one the system
    	// recreates, builds its view here once.
    	if (isFirstStart) {
    		SetupView();
    		isFirstStart = false;
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        try
        {
	    	// isFinishing tells a real close apart from a teardown for recreation, and only a real
	    	// close cancels the fetch.
	    	if ( this.isFinishing() )
	    	{
	    		//Check to see if the activity is actually closing
	    		try
	    		{
	    			//cancel the pending payments task
	    			if (pendPaymentsTask != null) pendPaymentsTask.cancel( true );
	    			pendPaymentsTask = null;
	    		}
	    		catch ( Exception ex )
	    		{
	    			ex.printStackTrace();
	    		}
	    		
	    		// Resets this instance's flag; each new instance starts with its own.
	    		isFirstStart = true;
	    	}
        }
        catch ( Exception ex ) { ex.printStackTrace(); }
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
    	super.onConfigurationChanged( newConfig );
    	
    	//cancel the pending payments task
    	if (pendPaymentsTask != null && pendPaymentsTask.getStatus() == AsyncTask.Status.RUNNING) pendPaymentsTask.cancel( true );
    	SetupView();
    }
    // **********************************************
    // ****   End Activity LifeCycle Overrides   ****
	// **********************************************
	
	
    //************************************************
    //****   Start Public/Private Class Methods   ****
    //************************************************
	private void SetupView()
	{
		// The layout is set before the reads below, so FillList and the error dialog always find
		// the list view in place.
		setContentView( R.layout.listview );

		try
    	{
    		// The payments == null branch below relies on this giving null when nothing usable is
    		// cached.
    		payments = PaymentUtility.DeserializePaymentList( (String) DataCache.get( "BPPENDINGPAYMENTS" ) );
    		setTitle( this.getResources().getString( R.string.ui_BillPayPendingLabel ) );
    		
    		if ( bpToken == null )
    			bpToken = (String) DataCache.get( "BPTOKEN" );
    		
    		// The token is checked first; without it, neither the fetch nor the cached list is
    		// used.
    		if ( bpToken == null )
    			onSessionTimeout();
    		else if ( payments == null )
    			//query for pending payments
    			LoadPaymentList();
    		else
    			//retrieve cached payment list
    			FillList( payments );
    			
    	}
    	catch ( Exception ex ) 
    	{
    		// Any exception in this block, such as a failed cast or deserialization, shows the
    		// standard error and passes "FINISH" to the dialog.
    		DialogUtility.ShowNoReturnDialog( this, this.getResources().getString( R.string.ui_StandardErrorMessage ), "FINISH" );
    	}
	}
	
    private void LoadPaymentList()
    {
    	// Guarded here again because onActivityResult and onMFACodeCheckComplete also call this
    	// method.
    	if ( bpToken != null )
    	{
	    	pendPaymentsTask = new PendingPaymentsTask( bpToken,this );
			pendPaymentsTask.execute();
    	}
    	else
    	{
    		onSessionTimeout();
    	}
    }
    
    private void FillList( ArrayList<Payment> paymentList )
    {
    	// Null and empty lists are handled alike: both clear the selection and show the
    	// no-pending-payments message.
    	if ( paymentList != null  &&  paymentList.size() > 0 )
    	{
    		payments = paymentList;
        	// Copies the payments into an IAdapter list for ListItemAdapter; Payment has to be an
        	// IAdapter for this to compile.
        	ArrayList<IAdapter> adapterList = new ArrayList<IAdapter>( payments );
			
			if ( adapterList != null )
			{
				ListItemAdapter listItemAdapter = new ListItemAdapter( this
						,R.layout.billpayhistorylistviewitem
						,R.id.lblItemName
						,adapterList
						,0
						,1 );
				listItemAdapter.setShowHeader( true );
				listItemAdapter.setBoldHeader( true );
				listItemAdapter.setJustificationType( "Left" );
				// Sorts by will-process date, earliest first: a payment due before another gives a
				// negative compareTo, so it moves ahead. Null entries sort before non-null ones.
				listItemAdapter.sort(new Comparator<IAdapter>()
				{
					public int compare( IAdapter lhs, IAdapter rhs )
					{
						if ( lhs == null && rhs == null ) return 0;
						else if ( lhs != null && rhs == null ) return 1;
						else if ( lhs == null && rhs != null ) return -1;
		
						String lhsDate = ( (Payment) lhs ).getWillProcessDate();
						String rhsDate = ( (Payment) rhs ).getWillProcessDate();
						
						// Date strings that are equal, ignoring case, return 0 without being
						// parsed.
						if ( lhsDate.equalsIgnoreCase( rhsDate ) ) return 0;
						else 
						{
							// Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
							// IllegalArgumentException otherwise, so FormatDate must return that
							// shape.
							java.sql.Date date1 = Date.valueOf( Formatters.FormatDate( lhsDate, "yyyy-MM-dd", "yyyy-MM-dd" ) );
							java.sql.Date date2 = Date.valueOf( Formatters.FormatDate( rhsDate, "yyyy-MM-dd", "yyyy-MM-dd" ) );
							return date1.compareTo( date2 );
						}
					}
				});
	
				this.setListAdapter( listItemAdapter );
				this.getListView().setSelection( yScroll >= 0 ? yScroll : 0 );
			}
    	}
		else
		{
			this.getListView().clearChoices();
			DialogUtility.ShowNoReturnDialog( this, this.getResources().getString( R.string.ui_BillPayNoPendingPayments ), "FINISH" );
		}
    }
    
    @Override
	public void onListItemClick( ListView l, View v, int position, long id )
    {
		super.onListItemClick( l, v, position, id );

		if ( HasSessionTimedOut() )
			onSessionTimeout();
		else
		{
	    	// The clicked item is cast to Payment; the adapter was built only from Payment
	    	// objects.
	    	Payment currPayment = (Payment) this.getListView().getItemAtPosition( position );
	    	if ( currPayment != null )
	    	{
	    		// Serialize the payment
	    		String serializedTransaction = PaymentUtility.SerializePayment( currPayment );
	
		   		// Now open a detail view for this payment
		    	Intent detailsIntent = new Intent( BillPayPendingListView.this, KeysAndCodes.ActivityClasses.get( "BillPayPendingDetailsView" ) );
		    	// The details screen receives the payment as serialized text under this extra key.
		    	detailsIntent.putExtra( "org.bravovan.ibranch.BillPayPaymentItem", serializedTransaction );
		    	
		    	// Uses request code 0; onActivityResult reacts to the result code, not to this
		    	// request code.
		    	startActivityForResult( detailsIntent, 0);
	    	}
		}
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	// Result code 7 triggers a reload. The token is read again because it may have changed
    	// while the child screen was open, and a missing token or a timed-out session ends the
    	// session instead.
    	if (resultCode == 7)
    	{
    		//Check to see if bpToken has been updated
    		bpToken = (String) DataCache.get( "BPTOKEN" );
    		if ( bpToken != null && !HasSessionTimedOut() )
    			LoadPaymentList();
    		else
              	onSessionTimeout();
    	}
    	else
    		super.onActivityResult( requestCode, resultCode, data );
	}
	//************************************************
	//****    End Public/Private Class Methods    ****
	//************************************************

	//************************************************
	//****    Start Timer/Task Specific Methods    ****
	//************************************************
	public void OnPendingTaskComplete( ArrayList<Payment> payments )
	{
		// The result is cached before it is shown, so a later SetupView, such as after a rotation,
		// fills from the cache instead of fetching again.
		DataCache.set( "BPPENDINGPAYMENTS", PaymentUtility.SerializePaymentList( payments ), 0 );
		// Clears any row left checked in the previous list before the list is filled again.
		this.getListView().clearChoices();
		
		if ( payments != null  &&  payments.size() > 0 )
			FillList( payments );
		else
			FillList( null );
	}
    //************************************************
	//****     End Timer/Task Specific Methods     ****
	//************************************************

    //****************************************************
 	//**** Start MFA Challenge/Response Override Methods
 	//****************************************************
    public void onMFACodeCheckComplete( boolean succeeded, String message )
	{
		super.onMFACodeCheckComplete( succeeded, message );
		// The base class handles the MFA result first. The list is fetched again only when the
		// check succeeded and the session is still live.
		if ( HasSessionTimedOut() )
			onSessionTimeout();
		else
		{
			if ( succeeded )
				LoadPaymentList();
		}
	}
	//****************************************************
	//****  End MFA Challenge/Response Override Methods
	//****************************************************

}
