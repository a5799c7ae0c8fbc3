/*
 * Runs a remote check-deposit screen where the user picks an account, enters an amount, then
 * captures the front and the back of a check. Each capture comes back through onActivityResult, is
 * cropped and encoded on a worker thread in processImage, and is handed to handlerProcImage, which
 * starts the front or back upload task whose callback shows the server result. Step progress lives
 * in instance flags that SetupView replays onto a freshly inflated layout. Image data is shared
 * through static RemoteDepositGlobal fields. Enrollment info and the one-time popup flag persist
 * in DataCache.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vertifi.imageproc.ImageProcessing;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.RemoteDepositDetail;
import org.bravovan.mobilecommon.data.RemoteDepositInfo;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.Base64Coder;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.RemoteDepositInfoUtility;
import org.bravovan.mobilecommon.tasks.RemoteDepositBackImageTask;
import org.bravovan.mobilecommon.tasks.RemoteDepositEUATask;
import org.bravovan.mobilecommon.tasks.RemoteDepositFrontImageTask;
import org.bravovan.mobilecommon.tasks.RemoteDepositInfoTask;
import org.bravovan.mobilecommon.webservices.utilities.RemoteDepositGlobal;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class RemoteDepositView extends BaseView implements View.OnClickListener, TextWatcher,	
														   RemoteDepositFrontImageTask.OnFrontImageCompleteListener,
														   RemoteDepositBackImageTask.OnBackImageCompleteListener,
														   RemoteDepositEUATask.OnRemoteDepositEUACompleteListener,
														   RemoteDepositInfoTask.OnInfoCompleteListener{

	/**
	 * Request codes for startActivityForResult. CAMERA_FRONT and CAMERA_BACK also serve as
	 * cameraSide values, so launchCamera uses cameraSide directly as the request code and
	 * onActivityResult tells the two captures apart by it.
	 */
	private static final int CAMERA_FRONT = 1;
	private static final int CAMERA_BACK = 2;
	private static final int STATUS = 3;
	private static final int ACCOUNT_SELECT = 4;
	
	/**
	 * Base retry delay. cameraRunnable multiplies it by cameraCheck, so a blocked capture is
	 * retried after 6 s, then 12 s more, and gives up 18 s after that, 36 s in all.
	 */
	private static final int CAMERA_TIME_OFFSET = 6000; // Milliseconds
	
	/**
	 * Form rows, revealed in order (amount, front, back, current) by the matching Shown flags;
	 * clearing clickability locks steps that are already done.
	 */
	private RelativeLayout rowAccountSelect = null;
	private RelativeLayout rowDepositAmount = null;
	private RelativeLayout rowCaptureFront = null;
	private RelativeLayout rowCaptureBack = null;
	private RelativeLayout rowShowCurrent = null;
	
	private Button clearButton = null;
	
	private ImageView frontImage = null;
	private ImageView backImage = null;
	private ImageView showImage = null;
	
	private TextView txtRDCAccount = null;
	
	private TextView txtDepositLimit = null;
	private EditText txtDepositAmount = null;
	
	private ProgressDialog progDialog;
	
	/**
	 * Created with the activity instance, so it posts cameraRunnable to the UI thread's looper;
	 * onDestroy removes any pending post.
	 */
	private Handler cameraHandler = new Handler();
    /**
     * Number of availability checks made for the pending capture; onClick sets it to 1 and
     * cameraRunnable gives up once it exceeds 2.
     */
    private int cameraCheck;
    /**
     * While false, onClick only saves the amount text and ignores the click. It is cleared during
     * camera retries and set again when the camera launches or the retries run out.
     */
    private boolean clickUnlock = true;
    
    /**
     * Whether the eligibility popup is still due. It is stored in DataCache as the string "false"
     * once shown, so later instances of this view skip it.
     */
    private boolean oneTimePopup = true;
	
	/**
	 * Account chosen in the select activity. Its id goes into every image upload, and clearDeposit
	 * resets it.
	 */
	private AccountInfo _sourceAccount = null;

	/**
	 * Last amount text, kept so SetupView can put it back into the newly inflated field.
	 */
	private String depositAmount;
	/**
	 * Limit string from the server. An empty value means no cap in checkLimit and leaves the limit
	 * label unchanged.
	 */
	private String depositLimit;
	/**
	 * Empty until a successful front upload returns an "SSO" entry. It is sent with every request
	 * detail.
	 */
	private String routingNumber = "";
	
	/**
	 * Progress flags that outlive SetupView's layout rebuild. Each Shown flag re-reveals its row.
	 * frontAccepted locks the account, amount and front rows. currentFront chooses which preview
	 * the current row shows and is passed to the status view.
	 */
	private boolean frontShown;
	private boolean frontAccepted;
	private boolean backShown;
	private boolean currentShown;
	private boolean currentFront;
	private boolean amountShown;
	
	/**
	 * Set before the availability probe, so a delayed launchCamera from cameraRunnable still opens
	 * the right side.
	 */
	private int cameraSide;
	
	/**
	 * Last server message, forwarded to the status view when the current row is tapped.
	 */
	private String webErrors;
	
	/**
	 * Enrollment info. When it is null or empty, SetupView fetches it instead of building the
	 * eligible form.
	 */
	public RemoteDepositInfo rdcInfo;
	
	/**
	 * Clears image data that an earlier deposit may have left in RemoteDepositGlobal before
	 * anything reads it, then restores cached state. A missing popup entry means the popup is
	 * still due.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		removeFiles();
		
		// Cached info may be absent. SetupView then starts RemoteDepositInfoTask, and
		// onInfoComplete caches the result and runs SetupView again.
		rdcInfo = RemoteDepositInfoUtility.DeserializeInfo((String) DataCache.get("RemoteDepositInfo"));
		String popupString = (String) DataCache.get("RemoteDepositPopup");
		
		if(popupString != null)
			oneTimePopup = Boolean.parseBoolean(popupString);
		else
			oneTimePopup = true;

        SetupView();
	}
	
	/**
	 * Called in place of recreation when the activity handles the change itself. The instance
	 * fields survive, and SetupView reinflates and restores from them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    SetupView();
	}
	
	/**
	 * Inflates the layout and re-finds every view, because earlier references belong to the
	 * replaced layout. It branches on enrollment status, then replays the progress flags onto the
	 * new rows.
	 */
	private void SetupView() {
		setContentView(R.layout.remotedeposithomeview);
		
		txtDepositLimit = (TextView) findViewById(R.id.depositLimit);
		
		clearButton = (Button) findViewById(R.id.rdcClearButton);
		clearButton.setOnClickListener(this);
		
		if(rdcInfo != null && !rdcInfo.isEmpty()) {
			// DENIED or PENDING users get a dialog that finishes the activity, with the server's
			// info text when present and a resource message otherwise.
			if(rdcInfo.getStatus().equalsIgnoreCase("DENIED") || rdcInfo.getStatus().equalsIgnoreCase("PENDING")) {
				if(rdcInfo.getInfo() != null && rdcInfo.getInfo().length() > 0)
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, rdcInfo.getInfo(), "finish");
				else
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, getResources().getString(R.string.ui_RemoteDepositIneligibleMessage), "finish");
				
			} else if ((rdcInfo.getStatus().equalsIgnoreCase("UNKNOWN") || rdcInfo.getStatus().equalsIgnoreCase("REGISTERED")) && !rdcInfo.getEUA().equalsIgnoreCase("")) {
				// Enrollment is unknown or registered but agreement text is still attached, so the
				// agreement is shown. Acceptance later clears that text in
				// onRemoteDepositEUAComplete.
				launchEUA(rdcInfo);
			} else {
				String eligibleMessage = getResources().getString(R.string.ui_RemoteDepositPopupText);
				
				// Shown only while still due and only if the resource text is non-empty. The
				// stored "false" keeps later instances of the view from showing it again.
				if(oneTimePopup && eligibleMessage.length() > 0) {
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, 
							new String[] {eligibleMessage,
						getResources().getString(R.string.ui_RemoteDepositPopupTitle)});
					oneTimePopup = false;
					DataCache.clear("RemoteDepositPopup");
					DataCache.set("RemoteDepositPopup", "false", 0);
				}
			}
		
			depositLimit = rdcInfo.getLimit();
			DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
			
			// The limit is formatted with grouping and two decimals, so "2500" shows as $2,500.00.
			if(depositLimit.length() != 0)
				txtDepositLimit.setText(getResources().getString(R.string.ui_RemoteDepositLimit) + "\n$" + myFormatter.format(Double.parseDouble(depositLimit)));
		} else {
			// No usable info yet, so it is fetched with fixed detail values; onInfoComplete
			// re-enters SetupView with the result.
			RemoteDepositInfoTask rdc = new RemoteDepositInfoTask(RemoteDepositView.this, new RemoteDepositDetail("S00", "1.00", routingNumber));
			rdc.execute();
		}
		
		rowAccountSelect = (RelativeLayout) findViewById(R.id.rowSelectAccount);
		rowDepositAmount = (RelativeLayout) findViewById(R.id.rowDepositAmount);
		rowCaptureFront = (RelativeLayout) findViewById(R.id.rowCaptureFront);
		rowCaptureBack = (RelativeLayout) findViewById(R.id.rowCaptureBack);
		rowShowCurrent = (RelativeLayout) findViewById(R.id.rowShowCurrent);
		
		txtRDCAccount = (TextView) findViewById(R.id.lblAccountInfo);
		if(_sourceAccount != null)
			txtRDCAccount.setText(_sourceAccount.getDisplayName());
		
		txtDepositAmount = (EditText) findViewById(R.id.editAmount);
		if(depositAmount != null)
			txtDepositAmount.setText(depositAmount);

		// The listener is added after the restored text is set, so restoring does not run
		// afterTextChanged.
		txtDepositAmount.addTextChangedListener(this);
		
		rowAccountSelect.setOnClickListener(this);
		rowCaptureFront.setOnClickListener(this);
		rowCaptureBack.setOnClickListener(this);
		rowShowCurrent.setOnClickListener(this);
		
		frontImage = (ImageView) findViewById(R.id.frontImage);
		backImage = (ImageView) findViewById(R.id.backImage);
		showImage = (ImageView) findViewById(R.id.showImage);
		
		// Rows whose flags are unset keep the visibility they have in the layout.
		if(amountShown)
			rowDepositAmount.setVisibility(View.VISIBLE);
		if(frontShown)
			rowCaptureFront.setVisibility(View.VISIBLE);
		if(backShown)
			rowCaptureBack.setVisibility(View.VISIBLE);
		if(RemoteDepositGlobal.smallFront != null)
			frontImage.setImageBitmap(RemoteDepositGlobal.smallFront);
		if(RemoteDepositGlobal.smallBack != null)
			backImage.setImageBitmap(RemoteDepositGlobal.smallBack);
		if(currentShown)
			rowShowCurrent.setVisibility(View.VISIBLE);
		if(RemoteDepositGlobal.smallFront != null && currentShown && currentFront)
			showImage.setImageBitmap(RemoteDepositGlobal.smallFront);
		else if(RemoteDepositGlobal.smallBack != null && currentShown && !currentFront)
			showImage.setImageBitmap(RemoteDepositGlobal.smallBack);
		
		// After the front is accepted, input type 0 stops amount editing, and the account and
		// front rows stop responding. clearDeposit undoes all three.
		if(frontAccepted) {
			txtDepositAmount.setInputType(0);
			rowAccountSelect.setClickable(false);
			rowCaptureFront.setClickable(false);
		}
	}
	
	/**
	 * Validates only when the resource flag parses as true; otherwise it returns true. Callers
	 * have already matched the amount pattern, so parsing succeeds. With limit "1000.00", "999.99"
	 * passes and "1000.01" fails. An empty limit accepts any non-negative amount.
	 */
	private Boolean checkLimit() {
		Boolean limitGood = false;
		
		if(Boolean.parseBoolean(getResources().getString(R.string.appdata_RemoteDepositLimitValidation)))
		{
			Double amt = Double.parseDouble(txtDepositAmount.getText().toString());
			if(amt >= 0 && (depositLimit.length() == 0 || amt <= Double.parseDouble(depositLimit)))
				limitGood = true;
		}
		else
			limitGood = true;
		
		return(limitGood);
	}
	
	/**
	 * Returns the form to its first step. It drops the shared images, progress flags, account and
	 * routing number, re-enables input, hides the later rows and restores the placeholder images.
	 * Callers follow it with SetupView.
	 */
	private void clearDeposit() {
		depositAmount = null;
		
		removeFiles();
		
		amountShown = false;
		
		frontShown = false;
		backShown = false;
		currentShown = false;
		currentFront = false;
		frontAccepted = false;
		
		_sourceAccount = null;
		routingNumber = "";
		txtRDCAccount.setText("");
		txtDepositAmount.setText("");
		txtDepositAmount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		rowAccountSelect.setClickable(true);
		
		rowDepositAmount.setVisibility(View.INVISIBLE);
		rowCaptureFront.setVisibility(View.INVISIBLE);
		rowCaptureBack.setVisibility(View.INVISIBLE);
		rowShowCurrent.setVisibility(View.INVISIBLE);
		
		rowCaptureFront.setClickable(true);
		rowCaptureBack.setClickable(true);
		
		frontImage.setImageDrawable(getResources().getDrawable(R.drawable.capturecheckimage));
		backImage.setImageDrawable(getResources().getDrawable(R.drawable.capturecheckimage));
		
		rowAccountSelect.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The amount text is saved before the lock check, so it survives a rebuild even while clicks
	 * are ignored.
	 */
	public void onClick(View v) {
		depositAmount = txtDepositAmount.getText().toString();
		
		if(clickUnlock) {
		
			if(v.getId() == R.id.rdcClearButton) {
				clearDeposit();
				
				SetupView();
				
			} else if(v.getId() == R.id.rowSelectAccount) {
				Intent selectAcct =
						new Intent(this, KeysAndCodes.ActivityClasses.get("RemoteDepositAccountSelectView"));
				
				// The session is checked before leaving for account selection; a timeout finishes
				// this view instead.
				if(HasSessionTimedOut()) {
					onSessionTimeout();
				} else {
					startActivityForResult(selectAcct, ACCOUNT_SELECT);
				}
			
			} else if(v.getId() == R.id.rowCaptureFront) {
				// Whole-dollar entries of one to six digits get ".00", so "250" becomes "250.00".
				// The result is written back to the field, which runs afterTextChanged.
				String depAmt = txtDepositAmount.getText().toString();
				
				if (depAmt.matches("[0-9]{1,6}"))
					depAmt += ".00";
				
				txtDepositAmount.setText(depAmt);
				
				// Requires one to six digits, a dot and exactly two digits, so "250.5" and
				// "1234567.00" are rejected.
				if(depAmt.matches("[0-9]{1,6}\\.[0-9]{2}")) {
					if(checkLimit()) {
						cameraSide = CAMERA_FRONT;
						
						// If the camera cannot be opened now, clicks are locked and cameraRunnable
						// retries later instead of launching.
						if(!cameraSafe()) {
							clickUnlock = false;
							cameraCheck = 1;
							
							cameraHandler.postDelayed(cameraRunnable, CAMERA_TIME_OFFSET); 
						} else {
							launchCamera();
						}
					} else {
						DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Please make sure that the amount field is less than or equal to the deposit limit");
					}
				} else {
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Please make sure that the amount field has a correct dollar amount (xxxxxx.xx)");
				}
			} else if(v.getId() == R.id.rowCaptureBack) {
				// Starting the back capture locks the front row so the front cannot be retaken.
				rowCaptureFront.setClickable(false);
				
				String depAmt = txtDepositAmount.getText().toString();
				
				if (depAmt.matches("[0-9]{1,6}"))
					depAmt += ".00";
				
				txtDepositAmount.setText(depAmt);
				
				if(depAmt.matches("[0-9]{1,6}\\.[0-9]{2}")) {
					if(checkLimit()){
						cameraSide = CAMERA_BACK;
						
						if(!cameraSafe()) {
							clickUnlock = false;
							cameraCheck = 1;
							
							cameraHandler.postDelayed(cameraRunnable, CAMERA_TIME_OFFSET); 
						} else {
							launchCamera();
						}
					} else {
						DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Please make sure that the amount field is less than or equal to the deposit limit");
					}
				} else {
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Please make sure that the amount field has a correct dollar amount (xxxxxx.xx)");
				}
			} else if(v.getId() == R.id.rowShowCurrent) {
				// The status view's result comes back under STATUS: cancel finishes this view and
				// result 1 resets the deposit.
				Intent showStatus = 
						new Intent(this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
				showStatus.putExtra("front", currentFront);
				showStatus.putExtra("errors", webErrors);
				startActivityForResult(showStatus, STATUS);
			}
		}
	}
	
	/**
	 * Camera result 1 starts image processing with code 2000 for the front or 2001 for the back.
	 * Camera result 2 shows a retry message. Account selection reveals the amount row. The flags
	 * are re-applied to the rows at the end, since a branch may have changed one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == 1 && requestCode == CAMERA_FRONT) {
			// The progress dialog is indeterminate and not cancelable; handlerProcImage dismisses
			// it when the worker reports.
			progDialog = ProgressDialog.show(this, getResources().getString(R.string.ui_ProgressTitle), getResources().getString(R.string.ui_RemoteDepositProcessProgress), true, false);
			processImage(handlerProcImage, 2000, 50);
		} else if(resultCode == 1 && requestCode == CAMERA_BACK) {
			progDialog = ProgressDialog.show(this, getResources().getString(R.string.ui_ProgressTitle), getResources().getString(R.string.ui_RemoteDepositProcessProgress), true, false);
			processImage(handlerProcImage, 2001, 50);
		} else if(resultCode == Activity.RESULT_CANCELED && requestCode == STATUS) {
			finish();
		} else if(resultCode == 1 && requestCode == STATUS) {
			clearDeposit();
			SetupView();
		} else if(resultCode == Activity.RESULT_OK && requestCode == ACCOUNT_SELECT) {
			if(intent != null) {
				
				AccountInfo sourceAcctInfo;
				String type = intent.getStringExtra("org.bravovan.ibranch.IntentType");
	
				// A missing or empty intent type counts the same as the selected-item type; any
				// other type leaves the account unchanged.
				if(type == null || type.equalsIgnoreCase("") || type.equalsIgnoreCase("org.bravovan.ibranch.ACCOUNTSELECTEDITEM")) {
					sourceAcctInfo = GetSelectedAccount(intent);
					// Without a selected account the whole view finishes.
					if(sourceAcctInfo == null) {
						finish();
						return;
					}
					_sourceAccount = sourceAcctInfo;
					txtRDCAccount.setText(sourceAcctInfo.getDisplayName());
					
					amountShown = true;
				}
			}
		} else if(requestCode == CAMERA_FRONT && resultCode == 2) {
			DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Unknown error with capturing front image. Please try again.");
		} else if(requestCode == CAMERA_BACK && resultCode == 2) {
			DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Unknown error with capturing back image. Please try again.");
		}
		
		if(amountShown)
			rowDepositAmount.setVisibility(View.VISIBLE);
		if(frontShown)
			rowCaptureFront.setVisibility(View.VISIBLE);
		if(backShown)
			rowCaptureBack.setVisibility(View.VISIBLE);
		if(currentShown)
			rowShowCurrent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Tells the camera activity the side through the "front" extra and uses cameraSide as the
	 * request code, so the result lands in the matching onActivityResult branch. The session check
	 * comes just before the launch.
	 */
	private void launchCamera() {
		Intent intent = new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositCamera"));
		
		if(cameraSide == CAMERA_FRONT)
			intent.putExtra("front", true);
		else
			intent.putExtra("front", false);
		
		if(HasSessionTimedOut())
			onSessionTimeout();
		else
			startActivityForResult(intent, cameraSide);
	}
	
    /**
     * Decodes RemoteDepositGlobal.rawImage on a new thread, and the vendor resource picks the
     * processing path. It stores a 360-pixel-wide preview in smallFront or smallBack and the full
     * image as base64 JPEG, then posts nImageCode, or 0 on any exception. No message is posted
     * when rawImage is null.
     */
    public void processImage(
            final Handler handler,
            final int nImageCode,
            final int nBrightness) {
		
        new Thread() {
            public void run() {
            	
                Bitmap bitmap = null;
                String vendor;

                try {
                	vendor = getResources().getString(R.string.appdata_RDCVendor);
                	
    				if (null != RemoteDepositGlobal.rawImage) {
                		RemoteDepositGlobal.Errors.clear();

                		// Read the raw JPEG data into a bitmap.
               	      	BitmapFactory.Options opt = new BitmapFactory.Options();
               	      	// These decode options let the system reclaim the decoded bitmap's pixel
               	      	// memory.
               	      	opt.inPurgeable = true;
               	      	opt.inInputShareable = true;
               	      	Bitmap prevBitmap = null;
               	      	
               	      	prevBitmap = BitmapFactory.decodeByteArray(
               	      			RemoteDepositGlobal.rawImage, 0, RemoteDepositGlobal.rawImage.length, opt);

               	      	// The raw bytes are released right after decoding, so only the decoded
               	      	// copy stays in memory.
               	      	RemoteDepositGlobal.rawImage = null;
               	      	System.gc();
               	      	
            			// A vendor other than these two leaves bitmap null, so only the code is
            			// posted.
            			if(vendor.equalsIgnoreCase("vertifi")) {
                			RectF rtSource = new RectF();
                			switch (nImageCode)
							{
	                			case 2000:
                					// The source rectangle is given as fractions of the image: 5%
                					// to 95% across and 15% to 75% down.
                					rtSource.left = 0.05f; 
                					rtSource.right = 0.95f;
                					rtSource.top = 0.15f;
                					rtSource.bottom = 0.75f;
                				
									bitmap = ImageProcessing.onProcessImage(RemoteDepositView.this, prevBitmap, RemoteDepositGlobal.Errors, null, rtSource, nBrightness, RemoteDepositGlobal.sizeRawImage, RemoteDepositGlobal.sizePreview);
									// The front's processed size is saved and passed to the back's
									// processing call.
									if(null != bitmap)
			                            RemoteDepositGlobal.rectFront = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		                            break;
			                            
	                			case 2001:
                					rtSource.left = 0.05f; 
                					rtSource.right = 0.95f;
                					rtSource.top = 0.15f;
                					rtSource.bottom = 0.75f;
                					
	                				bitmap = ImageProcessing.onProcessImage(RemoteDepositView.this, prevBitmap, RemoteDepositGlobal.Errors, RemoteDepositGlobal.rectFront, rtSource, nBrightness, RemoteDepositGlobal.sizeRawImage, RemoteDepositGlobal.sizePreview);
	                				break;
                			}
            			} else if(vendor.equalsIgnoreCase("bluepoint")) {
            				int width = prevBitmap.getWidth();
            				int height = prevBitmap.getHeight();

            		        // Crops 3% from the left and 10% from the top, keeping 94% of the
            		        // width and 70% of the height. A 2000x1500 image gives origin (60,150)
            		        // and size 1880x1050.
            		        bitmap = Bitmap.createBitmap(prevBitmap, (int) (width * .03), (int) (height * .1), (int) (width * .94), (int) (height * .7)); 
            		        prevBitmap.recycle();
            		        System.gc();
            
    						// Scale the bitmap down if it is wider than the target size.
    						width = bitmap.getWidth();
    						height = bitmap.getHeight();
    	
    						final int targetSize = 1200;
    	
    						// Calculate the ratio of the target width to the current width.
    						float scale =  (float) targetSize / width;
    	
    						// Scales down only when wider than 1200 px; 1880 wide gives scale of
    						// about 0.638, or about 1200x670.
    						if (scale < 1.0) {
    							Matrix matrix = new Matrix();
    							matrix.postScale(scale, scale);
    							
    							Bitmap resize_bitmap = null;
    							
    							resize_bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    							bitmap.recycle();
    							System.gc();

    	                        bitmap = resize_bitmap;
    						}
            			}
            			
            			if (null != bitmap) {
            				int width = bitmap.getWidth();
                			int height = bitmap.getHeight();

                			// Scale a copy down to the preview width.
                			float scale = (float) 360 / width;
                			
                			Matrix matrix = new Matrix();
                			
                			matrix.postScale(scale, scale);

							Bitmap sizeBitmap = null;
                			
                			sizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                			
                			// Code 2000 fills the front preview; any other code fills the back.
                			if(nImageCode == 2000)
                				RemoteDepositGlobal.smallFront = sizeBitmap;
                			else
                				RemoteDepositGlobal.smallBack = sizeBitmap;
                        
							// Convert the bitmap to JPEG data.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The full-size bitmap, not the preview, is compressed at quality 100
							// and base64 encoded into the matching global field.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						
							switch (nImageCode) {
		                        case 2000:
		                        	RemoteDepositGlobal.base64Front = Base64Coder.encodeLines(baos.toByteArray());
		                            break;
		                            
		                        case 2001:
		                        	RemoteDepositGlobal.base64Back = Base64Coder.encodeLines(baos.toByteArray());
		                            break;
		                        default:
		                            break;
							}
		    
						    // Recycled only after both the preview and the JPEG are taken from it;
						    // the preview stays.
						    bitmap.recycle();
						    System.gc();
            			}
                        
                        // Posted even when bitmap is null; the handler then depends on the Errors
                        // list to report a problem.
                        handler.sendEmptyMessage(nImageCode);
    				}
                } 
                catch (Exception ex) {
                    // Code 0 has no case in handleMessage, so it only dismisses the progress
                    // dialog.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
	
	/**
	 * Runs on the UI thread. It dismisses the progress dialog before anything else. For 2000 and
	 * 2001, a non-empty first entry in Errors is shown and nothing is uploaded. Otherwise the
	 * preview is shown and the front or back upload task starts with the account id, amount text
	 * and routingNumber; it relies on _sourceAccount being set. The task results arrive in
	 * onFrontImageComplete or onBackImageComplete.
	 */
	final Handler handlerProcImage =new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) {
				progDialog.dismiss();
				
			}
			
			progDialog = null;
			
			switch (msg.what)
			{
			case 2000:
				if (null != RemoteDepositGlobal.Errors && RemoteDepositGlobal.Errors.isEmpty() == false &&
						  RemoteDepositGlobal.Errors.get(0).length() > 0)
				{
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Error with image: \"" + RemoteDepositGlobal.Errors.get(0) + "\". Please try again.");
				} else {
					if(null != RemoteDepositGlobal.smallFront) {
						frontImage.setImageBitmap(RemoteDepositGlobal.smallFront);
						showImage.setImageBitmap(RemoteDepositGlobal.smallFront);
					}
					
					RemoteDepositFrontImageTask rd = new RemoteDepositFrontImageTask(RemoteDepositView.this, new RemoteDepositDetail(_sourceAccount.getId(), txtDepositAmount.getText().toString(), routingNumber));
					rd.execute();
				}
				break;
				
			case 2001:
				if (null != RemoteDepositGlobal.Errors && RemoteDepositGlobal.Errors.isEmpty() == false &&
						  RemoteDepositGlobal.Errors.get(0).length() > 0)
				{
					DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Error with image: \"" + RemoteDepositGlobal.Errors.get(0) + "\". Please try again.");
				} else {
					if(null != RemoteDepositGlobal.smallBack) {
						backImage.setImageBitmap(RemoteDepositGlobal.smallBack);
						showImage.setImageBitmap(RemoteDepositGlobal.smallBack);
					}
					
					RemoteDepositBackImageTask rdi = new RemoteDepositBackImageTask(RemoteDepositView.this, new RemoteDepositDetail(_sourceAccount.getId(), txtDepositAmount.getText().toString(), routingNumber));
					rdi.execute();
				}
				break;
			}
		}
	};

	/**
	 * Any non-empty text sets frontShown, which nothing here clears. Text with more than two
	 * decimals is cut back: "12.345" has its dot at 2 and three digits after it, so it becomes
	 * subSequence(0,5), "12.34". setTextKeepState re-enters this method, which then finds two
	 * decimals and stops. depositAmount is refreshed only when a dot is present.
	 */
	public void afterTextChanged(Editable s) {
		if(s.toString().length() > 0)
			frontShown = true;
		
		if(frontShown)
			rowCaptureFront.setVisibility(View.VISIBLE);
		
		String depositStr = s.toString();
		int decimalPos = depositStr.indexOf(".");
		
		if(decimalPos >= 0) {
			if(depositStr.length() - decimalPos - 1 > 2) {
				if(txtDepositAmount != null)
					txtDepositAmount.setTextKeepState(txtDepositAmount.getText().subSequence(0, decimalPos + 3));
				else {
					txtDepositAmount = (EditText) findViewById(R.id.txtAmount);
					txtDepositAmount.setTextKeepState(txtDepositAmount.getText().subSequence(0, decimalPos + 3));
				}
			}
			
			depositAmount = txtDepositAmount.getText().toString();
		}
		
    }

	/**
	 * Required by TextWatcher; only afterTextChanged reacts to edits.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
    		
    }

	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		
    }
	
	// Shows the session timeout message and closes this view
    public void onSessionTimeout()
    {
    	DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, getApplicationContext().getResources().getString(R.string.ui_SessionTimeoutMessage));

		setResult(201);
		finish();  
    }
    
	/**
	 * Returns null when the selected-item extra is absent, which makes onActivityResult finish the
	 * view.
	 */
	private AccountInfo GetSelectedAccount(Intent intent) {
		AccountInfo selAcctInfo = null;
		
		if (intent.hasExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM")) {
			selAcctInfo = AccountInfoUtility.DeserializeAccountInfo((String) intent.getSerializableExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM"));
		}

		return selAcctInfo;
	}
	
	/**
	 * The dialog is not cancelable, so the user must accept or refuse. The base64-decoded text has
	 * ', #, % and ? replaced by percent codes, so "50% off?" becomes "50%25 off%3f".
	 */
	private void launchEUA(RemoteDepositInfo accountData) {
		final Dialog quitDialog = new Dialog(RemoteDepositView.this);
		quitDialog.setContentView(R.layout.remotedepositeuadialog);
		
		quitDialog.setTitle(R.string.ui_RemoteDepositEUATitle);
		quitDialog.setCancelable(false);
		
		String EUAString = Base64Coder.decodeString(accountData.getEUA());
		
		StringBuilder b = new StringBuilder();

	    for( char c : EUAString.toCharArray() )
	      switch( c )
	      {
	          case '\'': b.append( "%27" ); break;
	          case '#': b.append( "%23" ); break;
	          case '%': b.append( "%25" ); break;
	          case '?': b.append( "%3f" ); break;
	          default: b.append( c );
	      }

		String data = b.toString();
		
		WebView webEULA;
		
		webEULA = (WebView) quitDialog.findViewById(R.id.rdcEUAWebView);
		
		if (webEULA != null) {
			if(data != null && data != "") {
				// The accept button is wired only when agreement text exists; otherwise the
				// fallback message is shown and only refusing works.
				ImageButton btnAccept = (ImageButton) quitDialog.findViewById(R.id.rdcEUAAcceptButton);
				btnAccept.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						quitDialog.dismiss();
						
						if(HasSessionTimedOut())
							onSessionTimeout();
						else {
							// The result of this task arrives in onRemoteDepositEUAComplete.
							RemoteDepositEUATask rde = new RemoteDepositEUATask(RemoteDepositView.this, new RemoteDepositDetail("S00", "1.00", routingNumber));
							rde.execute();
						}
					}
				});
			} else {
				data = "Unable to retrieve EUA information. Please try again later.";
			}
			
			// The text is wrapped in html tags and loaded with a null base URL.
			webEULA.loadDataWithBaseURL(null, "<html>" + data + "</html>", "text/html", "UTF-8", null);
		}
		
		// Refusing closes the dialog and finishes the view, or shows the timeout message if the
		// session has ended.
		ImageButton btnRefuse = (ImageButton) quitDialog.findViewById(R.id.rdcEUARefuseButton);
		btnRefuse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quitDialog.dismiss();
				
				if(HasSessionTimedOut())
					onSessionTimeout();
				else
					finish();
			}
		});
		quitDialog.show();      	
	}
	
	/**
	 * A non-empty server limit that parses as zero or more replaces the cached limit and the
	 * label. On SUCCESS with a message, the amount and account are locked and the message is split
	 * on "|". An entry starting "SSO" is split on ":", so "SSO:X1" gives routing "X1". Any other
	 * outcome opens the status view.
	 */
	public void onFrontImageComplete(String status, String message, String maxdepositStr) {
		System.gc();
		
    	double maxdeposit;
    	
    	if(maxdepositStr.length() != 0) {
	    	maxdeposit = Double.parseDouble(maxdepositStr);
	    	
			if(maxdeposit >= 0) {
				rdcInfo.setLimit(maxdepositStr);
				
					DataCache.clear("RemoteDepositInfo");
	    			DataCache.set("RemoteDepositInfo", RemoteDepositInfoUtility.SerializeInfo(rdcInfo), 0);
	
				depositLimit = maxdepositStr;
				
				DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
				txtDepositLimit.setText(getResources().getString(R.string.ui_RemoteDepositLimit) + "\n$" + myFormatter.format(Double.parseDouble(depositLimit)));
			}
    	}
		
		currentShown = true;
		currentFront = true;
		
		webErrors = message;
		
		if(status.equalsIgnoreCase("SUCCESS") && message.length() > 0) {
			txtDepositAmount.setInputType(0);
			rowAccountSelect.setClickable(false);
			// Reset before parsing so a stale routing number is not reused; when several "SSO"
			// entries appear, the last one wins.
			routingNumber = "";
			
			String[] errors = message.split("\\|");
			
			 for(int i = 0; i < errors.length; i++) {
				 if(errors[i].startsWith("SSO")) {
					 String[] routingNoStr = errors[i].split(":");
	                   
	                   if(routingNoStr.length < 2) {
	                           DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Error with processing front image. Please retake image.");
	                           // Returning here leaves backShown unset and skips the row updates
	                           // at the end, though currentShown is already true.
	                           return;
	                   }
	                   
	                   routingNumber = routingNoStr[1];
				 }
			 }
			 
			backShown = true;
			frontAccepted = true;
			
			// A message containing Warning or Error opens the status view even on success.
			// Otherwise, for the vertifi vendor, the front row is locked and the user is prompted
			// for the back.
			if(webErrors.contains("Warning") || webErrors.contains("Error")) {
				Intent showStatus = 
						new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
					
				showStatus.putExtra("errors", webErrors);
				
				startActivityForResult(showStatus, STATUS);
			} else {
				if(getResources().getString(R.string.appdata_RDCVendor).equalsIgnoreCase("vertifi"))
					rowCaptureFront.setClickable(false);
	
				DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Front image accepted. Please take image of back of check.");
			}
		} else if(message.length() == 0) {
			Intent showStatus = 
					new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
				
			showStatus.putExtra("errors", getResources().getString(R.string.ui_RemoteDepositFrontUndefinedError));
			
			startActivityForResult(showStatus, STATUS);
		} else {
			Intent showStatus = 
					new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
				
			showStatus.putExtra("errors", webErrors);
			
			startActivityForResult(showStatus, STATUS);
		}
		
		if(backShown)
			rowCaptureBack.setVisibility(View.VISIBLE);
		
		if(currentShown) {
			rowShowCurrent.setVisibility(View.VISIBLE);
			
			if(null != RemoteDepositGlobal.smallFront && currentFront)
				showImage.setImageBitmap(RemoteDepositGlobal.smallFront);
		}
	}
	
	/**
	 * Updates the limit the same way as the front callback. SUCCESS with a message locks the back
	 * row and opens the status view with "complete" set. The STATUS result then resets the deposit
	 * (result 1) or finishes the view (cancel).
	 */
	public void onBackImageComplete(String status, String message, String maxdepositStr) {
		System.gc();
		
		double maxdeposit;
		
		if(maxdepositStr.length() != 0) {
	    	maxdeposit = Double.parseDouble(maxdepositStr);
	    	
			if(maxdeposit >= 0) {
				rdcInfo.setLimit(maxdepositStr);
				
					DataCache.clear("RemoteDepositInfo");
	    			DataCache.set("RemoteDepositInfo", RemoteDepositInfoUtility.SerializeInfo(rdcInfo), 0);
	
				depositLimit = maxdepositStr;
				
				DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
				txtDepositLimit.setText(getResources().getString(R.string.ui_RemoteDepositLimit) + "\n$" + myFormatter.format(Double.parseDouble(depositLimit)));
			}
    	}
		
		webErrors = message;
		
		if(status.equalsIgnoreCase("SUCCESS") && message.length() > 0) {
			rowCaptureBack.setClickable(false);
			
			Intent showStatus = 
					new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
			
			showStatus.putExtra("complete", true);
			showStatus.putExtra("errors", message);
			
			startActivityForResult(showStatus, STATUS);
		} else if(message.length() == 0) {
			Intent showStatus = 
					new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
				
			showStatus.putExtra("errors", getResources().getString(R.string.ui_RemoteDepositBackUndefinedError));
			
			startActivityForResult(showStatus, STATUS);
		} else {
			Intent showStatus = 
					new Intent(RemoteDepositView.this, KeysAndCodes.ActivityClasses.get("RemoteDepositStatusView"));
				
			showStatus.putExtra("errors", message);
			
			startActivityForResult(showStatus, STATUS);
		}
	}

	/**
	 * Caches and adopts the fetched info, then reruns SetupView. If the info is null or empty,
	 * SetupView starts another fetch.
	 */
	public void onInfoComplete(String status, String message, RemoteDepositInfo rdcInfo) {
		DataCache.set("RemoteDepositInfo", RemoteDepositInfoUtility.SerializeInfo(rdcInfo), 0);
		this.rdcInfo = rdcInfo;
		
		SetupView();
	}
	
	/**
	 * On SUCCESS the message carries the new limit. The status becomes REGISTERED and the
	 * agreement text is cleared, so SetupView no longer opens the agreement. The eligibility popup
	 * follows the same once-only rule as in SetupView.
	 */
	public void onRemoteDepositEUAComplete(String status, String message) {
		if(status.equalsIgnoreCase("SUCCESS")) {
			rdcInfo.setStatus("REGISTERED");
			rdcInfo.setLimit(message);
			rdcInfo.setEUA("");
			
			DataCache.clear("RemoteDepositInfo");
			DataCache.set("RemoteDepositInfo", RemoteDepositInfoUtility.SerializeInfo(rdcInfo), 0);
			
			depositLimit = message;
			
			DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
			txtDepositLimit.setText(getResources().getString(R.string.ui_RemoteDepositLimit) + "\n$" + myFormatter.format(Double.parseDouble(depositLimit)));
		}
		
		String eligibleMessage = getResources().getString(R.string.ui_RemoteDepositPopupText);
		
		if(oneTimePopup && eligibleMessage.length() > 0) {
			DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, 
					new String[] {eligibleMessage, getResources().getString(R.string.ui_RemoteDepositPopupTitle)});
			oneTimePopup = false;
			DataCache.clear("RemoteDepositPopup");
			DataCache.set("RemoteDepositPopup", "false", 0);
		}
	}
	
    /**
     * Traced from a blocked click where cameraCheck is 1: the first run fails and sets it to 2
     * with a 12 s delay, and the second run fails and sets it to 3 with an 18 s delay. The third
     * run only re-enables clicks and shows the unavailable message. Any successful probe launches
     * the camera at once.
     */
    private Runnable cameraRunnable = new Runnable() { 
        public void run() {
        	if(cameraCheck <= 2) {
	        	if(cameraSafe()) {
	        		clickUnlock = true;
	        		launchCamera();
	        		return;
	        	} else {
	        		cameraCheck++;
	        	}
	        	
	            // Run again after a delay that grows with the number of checks
	            cameraHandler.postDelayed(this, cameraCheck * CAMERA_TIME_OFFSET);  
        	} else {
        		clickUnlock = true;
        		DialogUtility.ShowNoReturnDialog(RemoteDepositView.this, "Camera is unavailable or the phone does not have a back facing camera. Please try again later.");
        	}
        }
    };

	/**
	 * Probes availability by opening the default camera and releasing it right away. A null result
	 * or any exception yields false.
	 */
	protected boolean cameraSafe() {
		boolean open = false;
		Camera camera;
		
		try {
			camera = Camera.open(); 
			
			if(camera != null) {
				open = true;
				camera.release();
			}
		} catch (Exception e) { }
	
		return(open);
	}
	
	/**
	 * Removes pending retries so cameraRunnable cannot launch the camera after destruction, then
	 * detaches drawables and clears the shared image data.
	 */
	protected void onDestroy() {
		super.onDestroy();
		cameraHandler.removeCallbacks(cameraRunnable);
		
		unbindDrawables(findViewById(R.id.RootView));
		removeFiles();
		System.gc();
	}
	
	/**
	 * Walks the view tree depth first, detaching background drawable callbacks, and removes each
	 * group's children only after visiting them.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Nulls every shared image field, so later previews and processing cannot pick up images from
	 * an earlier deposit.
	 */
	private void removeFiles() {
		RemoteDepositGlobal.smallFront = null;
		RemoteDepositGlobal.smallBack = null;
		
		RemoteDepositGlobal.rawImage = null;
		RemoteDepositGlobal.rectFront = null;
		RemoteDepositGlobal.sizeRawImage = null;
		RemoteDepositGlobal.sizePreview = null;
		RemoteDepositGlobal.base64Front = null;
		RemoteDepositGlobal.base64Back = null;
		
		RemoteDepositGlobal.smallFront = null;
		RemoteDepositGlobal.smallBack = null;
		
		System.gc();
	}
}
