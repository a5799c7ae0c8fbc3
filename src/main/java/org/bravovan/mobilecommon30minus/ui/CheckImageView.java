/*
 * Displays one side of a check image, taken from a transaction passed as a serialized intent
 * extra, with zooming, side switching and emailing through the options menu. SetupView decodes the
 * transaction, and ShowImage builds the bitmap, a new zoom control and both touch listeners, then
 * attaches whichever listener the current zoom mode selects. Several fields are static, so the
 * chosen side, the zoom mode, the one-time hint toasts and the list of sent image names carry over
 * between instances in the same process. whichSide goes back to "FRONT" only when a screen
 * finishes. Emailing writes the bitmap to external storage and opens a share chooser, whose return
 * is recorded in SentImages.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.bravovan.mobilecommon.ImageZoom.DynamicZoomControl;
import org.bravovan.mobilecommon.ImageZoom.ImageZoomView;
import org.bravovan.mobilecommon.ImageZoom.LongPressZoomListener;
import org.bravovan.mobilecommon.ImageZoom.PinchZoomListener;
import org.bravovan.mobilecommon.adapters.CheckImageAdapter;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.TransactionUtility;
import org.bravovan.mobilecommon30minus.R;

public class CheckImageView extends BaseView implements MenuItem.OnMenuItemClickListener
{
	//Class Variables
	private static boolean longpressZoom = false;
	/**
	 * Limits the long-press hint toast to the first switch into that mode in the process.
	 */
	private static boolean isFirstToast = true;
	/**
	 * Limits the pinch hint toast to the first image shown in the process.
	 */
	private static boolean isAppStartup = true;
	/**
	 * The side to show, "FRONT" or "BACK", compared ignoring case. It is static, so a recreated
	 * screen opens on the side last chosen.
	 */
	protected static String whichSide = "FRONT";
	private FrameLayout checkLayout;
	private MenuItem mnuCheckImage;
	private MenuItem mnuCheckImageZoom;
	/**
	 * The check number as text, used in the email subject and in the saved file name.
	 */
	protected String checkNumber;
	/**
	 * Names of images already shared, in the form "check_" + number + "_" + side + ".png". The
	 * list is created once and kept for the life of the process.
	 */
	public static ArrayList<String> SentImages;
	
	//Pinch zoom variables
	private DynamicZoomControl mZoomControl;
    private LongPressZoomListener mZoomListener;
    private PinchZoomListener mPinchZoomListener;
    
	//Check Image Variables
    protected Bitmap checkBitmap;
	private ImageZoomView checkZoomView;
	
	
	
	// **********************************************
	// ****  Start Activity LifeCycle Overrides  ****
	// **********************************************
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Created only when absent, so names added by earlier screens are kept.
        if ( SentImages == null ) SentImages = new ArrayList<String>();
        SetupView();
    }
    // **********************************************
    // ****   End Activity LifeCycle Overrides   ****
	// **********************************************
    

	// ************************************************
    // ****   Start Public/Private Class Methods   ****
    // ************************************************
    private void SetupView()
    {
		setContentView( R.layout.checkimageview );
		
	    checkZoomView = (ImageZoomView) findViewById( R.id.CheckImageZoomView );
	    checkLayout = (FrameLayout) findViewById( R.id.CheckImageFrameLayout );
	    
		LinearLayout topLayout = new LinearLayout( getApplicationContext() );
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
		// The title bar is inflated against a throwaway LinearLayout only to get layout
		// parameters. It is then inserted into the frame at index 1 and raised above the image.
		ImageView baseTitleBar = (ImageView) inflater.inflate( R.layout.titlebar, topLayout, false );
		checkLayout.addView( baseTitleBar, 1 );
		baseTitleBar.bringToFront();
		
    	Intent intent = getIntent();
    	if ( intent != null )
    	{
	    	String serializedTransaction = intent.getStringExtra( "org.bravovan.ibranch.CHECKIMAGE" );
	    	// The same extra is parsed again in onMenuItemClick whenever the side changes.
	    	TransactionInfo trans = TransactionUtility.DeserializeTransactionInfo( serializedTransaction );
	    	if ( trans != null )
	    	{
	    		checkNumber = String.valueOf( trans.getCheckNumber() );
	    		// Uses the static side, so a new screen opens on the side last chosen in this
	    		// process.
	    		ShowImage( trans, whichSide );
	    	}
	    	else
	    	{
	    		DialogUtility.ShowNoReturnDialog( this, this.getResources().getString( R.string.ui_NoCheckImagesAvailable ), "FINISH" );
	    	}
	    }
		else
		{
		    DialogUtility.ShowNoReturnDialog( this, this.getResources().getString( R.string.ui_NoCheckImagesAvailable ), "FINISH" );
		}
    }
    
	private void ShowImage( TransactionInfo trans, String whichSide )
	{
		String base64 = null;
		// Any value other than "FRONT" selects the back image.
		if ( whichSide.equalsIgnoreCase( "FRONT" ) )
			base64 = trans.getFrontImage();
		else
			base64 = trans.getBackImage();
		
    	// When the chosen side has no image, nothing is drawn or replaced.
    	if ( base64 != null )
    	{
    		try
    		{
		    	CheckImageAdapter adapter = new CheckImageAdapter( base64 );
		    	checkBitmap = adapter.getFullSizeImage();
		    	
		    	// A null decode falls back to the bundled checkbackground drawable, which is given
		    	// the transaction description; a decoded image is given null instead.
		    	if ( checkBitmap == null )
		    	{
			    	// Each call builds a new zoom control and new listeners, so zoom state from
			    	// the previous side is dropped. The view takes the control's zoom state before
			    	// the image is set.
			    	mZoomControl = new DynamicZoomControl();
			        mZoomListener = new LongPressZoomListener( getApplicationContext() );
			        mZoomListener.setZoomControl( mZoomControl );
			        mPinchZoomListener = new PinchZoomListener( getApplicationContext() );
			        mPinchZoomListener.setZoomControl( mZoomControl );
			        checkZoomView.setZoomState( mZoomControl.getZoomState() );
		    		checkBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.checkbackground );
		    		checkZoomView.setImage( checkBitmap, trans.getDescription(), this );
			        // The aspect quotient is taken from the view after setImage, and then the zoom
			        // is reset.
			        mZoomControl.setAspectQuotient( checkZoomView.getAspectQuotient() );
					this.resetZoomState();
			        
					// The static longpressZoom flag picks the listener: true uses long-press zoom
					// and false uses pinch zoom, for this screen and for later ones.
					if ( longpressZoom )
				        checkZoomView.setOnTouchListener( mZoomListener );
				    else
				    	checkZoomView.setOnTouchListener( mPinchZoomListener );
		    	}
		    	else
		    	{
			    	mZoomControl = new DynamicZoomControl();
			        mZoomListener = new LongPressZoomListener( getApplicationContext() );
			        mZoomListener.setZoomControl( mZoomControl );
			        mPinchZoomListener = new PinchZoomListener( getApplicationContext() );
			        mPinchZoomListener.setZoomControl( mZoomControl );
			        checkZoomView.setZoomState( mZoomControl.getZoomState() );
		    		checkZoomView.setImage( checkBitmap, null, this );
			        mZoomControl.setAspectQuotient( checkZoomView.getAspectQuotient() );
					this.resetZoomState();
			        
					if ( longpressZoom )
				        checkZoomView.setOnTouchListener( mZoomListener );
				    else
				    	checkZoomView.setOnTouchListener( mPinchZoomListener );
		    	}

        		// isAppStartup is static, so the pinch hint appears once per process, not once per
        		// screen.
        		if ( CheckImageView.isAppStartup ) 
				{
		    		String data = this.getResources().getString( R.string.ui_CheckImagePinchZoomToast );
		    		Toast toast = Toast.makeText( getApplicationContext(), data, Toast.LENGTH_LONG );
				    toast.show();
			        CheckImageView.isAppStartup = false;
				}
    		}
    		catch ( Exception e )
    		{
    			e.printStackTrace();
                // Any decoding or view error ends here, with the standard error message and the
                // "FINISH" dialog option.
                DialogUtility.ShowNoReturnDialog( this, this.GetStandardErrorMessage(), "FINISH" );
    		}
		}
	}
	
    //Override onDestroy to ensure all Drawables and Observers are properly removed
    @Override
    protected void onDestroy()
    {
		super.onDestroy();
		// Recycling frees the shown bitmap's pixel memory. Every field is nulled below, so none of
		// them keeps the recycled bitmap or the views.
		if ( checkBitmap != null ) checkBitmap.recycle();
		if ( checkZoomView != null ) checkZoomView.setOnTouchListener( null );
		if ( mZoomControl != null ) mZoomControl.getZoomState().deleteObservers();
	    // Only a real close resets the side; a teardown for recreation keeps it, so the next
	    // instance opens on the same side.
	    if ( this.isFinishing() ) CheckImageView.whichSide = "FRONT";
	    
	    mPinchZoomListener = null;
	    mZoomListener = null;
	    mZoomControl = null;
		checkZoomView = null;
		checkBitmap = null;
		checkLayout = null;
		mnuCheckImageZoom = null;
    }
    // ************************************************
    // ****    End Public/Private Class Methods    ****
	// ************************************************

	
    // ************************************************
	// ****   Start OnActivityResult Overrides   ****
	// ************************************************
    @Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Request code 20 belongs to the share chooser started from the email dialog. The name is
		// recorded whatever the result code; for example, number 1024 on the back side gives
		// "check_1024_back.png".
		if ( requestCode == 20 )
		{
			//Add check number to send images list
			CheckImageView.SentImages.add( "check_" + checkNumber + "_" + whichSide.toLowerCase() + ".png" );
		}
		else
		{
			super.onActivityResult( requestCode, resultCode, data );
		}
	}
	// ************************************************
	// ****    End OnActivityResult Overrides    ****
	// ************************************************


	// ************************************************
	// ****    Start OnCreateOptionsMenu Overrides   ****
	// ************************************************
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// The items found below must already be in the menu built by the base class, since
		// findItem returns null otherwise and the setVisible calls would throw.
		boolean result = super.onCreateOptionsMenu( menu );

		mnuCheckImage = menu.findItem( R.id.mnuCheckImage );
		MenuItem mnuEmailCheckImage = menu.findItem( R.id.mnuEmailCheckImage );
		mnuCheckImageZoom = menu.findItem( R.id.mnuCheckImageZoom );
		mnuCheckImage.setVisible( true );
		mnuEmailCheckImage.setVisible( true );
		mnuCheckImageZoom.setVisible( true );
		
		// The switch item names the side that is not shown: while the front is shown it offers the
		// back, and the other way round.
		if ( whichSide.equalsIgnoreCase( "FRONT" ) )
			mnuCheckImage.setTitle( this.getResources().getString( R.string.ui_BackCheckImageMenuTitle ) );
		else
			mnuCheckImage.setTitle( this.getResources().getString( R.string.ui_FrontCheckImageMenuTitle ) );
		
		mnuCheckImage.setOnMenuItemClickListener( this );
		mnuEmailCheckImage.setOnMenuItemClickListener( this );
		mnuCheckImageZoom.setOnMenuItemClickListener( this );

		// Now check to see if the email function has been disabled
    	if ( Boolean.parseBoolean( this.getResources().getString( R.string.appdata_DisableCheckImageEmailing ) ) )
    	{
    		// Hide mnuEmailCheckImage menu item
    		mnuEmailCheckImage.setVisible( false );
    		// Emailing is turned off only when the resource reads "true" in any case, because
    		// Boolean.parseBoolean maps all other text to false. The listener is dropped along
    		// with the item.
    		mnuEmailCheckImage.setOnMenuItemClickListener( null );
    	}

    	return result;
	}
    //************************************************
 	//****    End OnCreateOptionsMenu Overrides    ****
 	//************************************************
    
    

    //************************************************
 	//****   Start onMenuItemClick Overrides   ****
 	//************************************************
	public boolean onMenuItemClick( MenuItem item )
	{
		if ( item.getItemId() == R.id.mnuCheckImage )
		{
			TransactionInfo trans = null;
			Intent intent = getIntent();
	    	// Rereads the transaction from the launching intent, because only the check number is
	    	// kept in a field.
	    	String serializedTransaction = intent.getStringExtra( "org.bravovan.ibranch.CHECKIMAGE" );
	    	trans = TransactionUtility.DeserializeTransactionInfo( serializedTransaction );
	    	if ( trans != null  )
	    	{
	    		// When the other side has no image, the click returns false and leaves the side,
	    		// the title and the picture unchanged.
	    		if ( ( whichSide.equalsIgnoreCase( "FRONT" ) ? trans.getBackImage() : trans.getFrontImage() ) == null ) return false;
	    		if ( whichSide.equalsIgnoreCase( "FRONT" ) )
	    		{
	    			whichSide = "BACK";
	    			mnuCheckImage.setTitle( this.getResources().getString( R.string.ui_FrontCheckImageMenuTitle ) );
	    		}
	    		else
	    		{
	    			whichSide = "FRONT";
	    			mnuCheckImage.setTitle( this.getResources().getString( R.string.ui_BackCheckImageMenuTitle ) );
	    		}
	    		
	    		ShowImage( trans, whichSide );
	    	}
	    	else
	    	{
	    		// If the intent extra no longer deserializes, the screen is closed.
	    		finish();
	    	}
		}
		else if ( item.getItemId() == R.id.mnuCheckImageZoom )
		{
			// Each switch resets the zoom before changing the listener, then flips the static mode
			// and retitles the item to offer the other mode.
			if ( longpressZoom )
			{
				this.resetZoomState();
		        checkZoomView.setOnTouchListener( mPinchZoomListener );
				longpressZoom = false;
				mnuCheckImageZoom.setTitle( this.getResources().getString( R.string.ui_ChangeZoomModeMenuTitle ) );
			}
			else
			{
				this.resetZoomState();
				
			    if ( isFirstToast ) 
			    {
		    		String data = this.getResources().getString( R.string.ui_CheckImageLongPressZoomToast );
		    		Toast toast = Toast.makeText( getApplicationContext(), data, Toast.LENGTH_LONG );
				    toast.show();
			        isFirstToast = false;
			    }
	        	
		        checkZoomView.setOnTouchListener( mZoomListener );
		        longpressZoom = true;
				mnuCheckImageZoom.setTitle( this.getResources().getString( R.string.ui_PinchZoomModeMenuTitle ) );
			}
		}
		else if ( item.getItemId() == R.id.mnuEmailCheckImage )
		{			
			//Send the check image as an email
        	AlertDialog.Builder dialog = new AlertDialog.Builder( this );
        	dialog.setTitle( this.getResources().getString( R.string.ui_SendingPersonalDataTitle ) );
        	dialog.setMessage( this.getResources().getString( R.string.ui_SendingPersonalDataMessage ) );
        	dialog.setPositiveButton( "Send", new DialogInterface.OnClickListener()
        	{
				public void onClick( DialogInterface dialog, int which )
				{
					// Only the mounted state is accepted. Any other state shows
					// the storage error dialog.
					String state = Environment.getExternalStorageState();
					
					//First, need to save the check image to local Android memory
					if ( state.equalsIgnoreCase( Environment.MEDIA_MOUNTED ) )
					{

						// The PNG is written first. Only a successful write opens the share
						// chooser; a failed write shows the standard error, called without the
						// "FINISH" option.
						if ( CheckImageAdapter.writeToFile( CheckImageView.this, checkBitmap, Bitmap.CompressFormat.PNG, 0, checkNumber, whichSide ) )
						{
							//Send an email with the saved check image
							Intent sendMessage = new Intent( Intent.ACTION_SEND );
							sendMessage.putExtra( Intent.EXTRA_SUBJECT, "Check #" + checkNumber );
							sendMessage.setType( "image/png" );
							// The attachment points at a file in the external storage root, named
							// with the same pattern that onActivityResult adds to SentImages.
							sendMessage.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( Environment.getExternalStorageDirectory(), "check_" + checkNumber + "_" + whichSide.toLowerCase() + ".png" ) ) );
							// Request code 20 makes onActivityResult record the image as sent.
							CheckImageView.this.startActivityForResult( Intent.createChooser( sendMessage, "Send message using" ), 20 );
						}
						else
						{
							//Output standard error message stating check image could not be saved to local memory
							DialogUtility.ShowNoReturnDialog( CheckImageView.this, CheckImageView.this.GetStandardErrorMessage() );
						}
					}
					else
					{
						String[] errorStrings = new String[2];
						errorStrings[0] = "In order to share your check image, an external storage card must be present in your Android device! Please insert an external storage card and try again. If an external storage card is present, please restart the Android device and try again.";
						errorStrings[1] = "Sharing Error";
						DialogUtility.ShowNoReturnDialog( CheckImageView.this, errorStrings );
					}
				}	
        	});
        	dialog.setNegativeButton( "Cancel", null );
        	dialog.show();
		}
		
		// Every branch returns false, which leaves the click unconsumed so that other menu
		// handling can still run.
		return false;
	}	// ************************************************
 	// ****    End onMenuItemClick Overrides    ****
 	// ************************************************

	private void resetZoomState()
	{
		// There is nothing to reset before ShowImage has built a control, or after onDestroy has
		// cleared it.
		if ( mZoomControl == null ) return;
		// Sets both pans to 0.5 and the zoom to 1, the state every image starts from, then
		// notifies the zoom state's observers.
		mZoomControl.getZoomState().setPanX( 0.5f );
		mZoomControl.getZoomState().setPanY( 0.5f );
		mZoomControl.getZoomState().setZoom( 1f );
		mZoomControl.getZoomState().notifyObservers();		
	}
	
}
