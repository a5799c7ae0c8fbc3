/*
 * Drives a bill-payment form that either schedules a new payment or edits one passed in the
 * launching intent as a serialized payment. SetupView binds the widgets, wires the listeners and
 * loads the cached list of non-processing dates, fetching it in the background when it is absent.
 * The account, payee and frequency are picked in child activities whose results arrive in
 * onActivityResult and are kept in _sourceAccount, _payee and _bpFreItem. The add button runs
 * CheckValues, builds a Payment from the form, asks for confirmation and starts an add or edit
 * task whose listener callback reports the outcome. ActiveTaskName and ActivePayment remember the
 * running task so onMFACodeCheckComplete can start it again after a code check.
 */
package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.bravovan.mobilecommon.DateTimeSlider.DateSlider;
import org.bravovan.mobilecommon.DateTimeSlider.DefaultDateSlider;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.BillPayFrequencyItem;
import org.bravovan.mobilecommon.data.Payee;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.BillPayFrequencyItemUtility;
import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DateTimeUtility;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.PayeeUtility;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.tasks.BillPayAddPaymentTask;
import org.bravovan.mobilecommon.tasks.BillPayEditPaymentTask;
import org.bravovan.mobilecommon.tasks.BillPayLoadPayeeTask;
import org.bravovan.mobilecommon.tasks.StaticTask;
import org.bravovan.mobilecommon.tasks.StaticTaskTypes;

public class BillPayScheduleView extends BaseView 
	implements 	CompoundButton.OnCheckedChangeListener, View.OnClickListener, BillPayLoadPayeeTask.OnLoadPayeeCompleteListener, BillPayAddPaymentTask.OnAddPaymentCompleteListener, BillPayEditPaymentTask.OnEditPaymentCompleteListener {
	
	/**
	 * Session token read from DataCache under "BPTOKEN"; when it is null SetupView goes to
	 * onSessionTimeout and binds none of the widget fields below. It is also the token used for
	 * payee loads and MFA replays.
	 */
	private String bpToken;
	/**
	 * Class name of the task most recently started, or empty once its completion callback has run;
	 * onMFACodeCheckComplete matches it against the three task class names to decide which task to
	 * start again.
	 */
	private String ActiveTaskName = "";
	/**
	 * Payment handed to the add or edit task in flight, kept so the same payment can be resent
	 * after an MFA check; both completion callbacks clear it.
	 */
	private Payment ActivePayment = null;
	private Payee _payee;
	private AccountInfo _sourceAccount;
	
	/**
	 * Entries of the comma-separated "NPDATES" list; it stays null until that list is known and
	 * non-empty, and while it is null IsValidWithdrawDate blocks no date.
	 */
	private String[] _invalidDates;	
	
	private ToggleButton btnRecurring = null;
	private ToggleButton btnIndefinte = null;
	private Button btnAddPayment = null;
	
	private TableRow BillPayRecurTitleTableRow = null;
	private TableRow BillPayFrequencyRow = null;
	private TableRow BillPayIndefiniteRow = null;
	private TableRow BillPayNOPRow = null;
	private TableRow BillPayWithdrawDate = null;
	private TableRow BillPayPayeeRow = null;
	private TableRow BillPayMemoRow = null;
	
	private TextView lblBillPayWithdrawDate = null;
	private BillPayFrequencyItem _bpFreItem;	
	
	private TableRow BillPayAccountRow = null;
	private TextView txtBillPayAccount = null;
	
	private TextView txtBillPayFrequency = null;
	private TextView txtBillPayPayee = null;
	
	private EditText txtBillPayMemo = null;
	private EditText txtNOP = null;
	private EditText txtAmount = null;
	
	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog for the withdraw date picker.
	 */
	private static final int WITHDRAWDATESELECTORID = 0;
	
	/**
	 * Static display switches shared by every instance and read in SetupView: ShowTitleBar shows
	 * the title bar (otherwise it is hidden) and HideImageTitle hides the image title. They take
	 * effect only if set before the screen is created.
	 */
	public static class Settings {
		public static boolean ShowTitleBar = false;
    	public static boolean HideImageTitle = false;
    }
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// All view lookups and listener wiring happen here; onRestoreInstanceState, which Android
    	// runs after onCreate, writes into the fields this binds.
    	SetupView();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);   
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Form contents are saved as plain strings and flags, and the payee, account and frequency
        // objects are flattened to strings by their utility serializers so they fit in the Bundle.
        if(outState != null) {        	
        	outState.putString("TXTAMOUNT", txtAmount.getText().toString());
        	outState.putString("TXTMEMO", txtBillPayMemo.getText().toString());
        	outState.putString("TXTDATE", lblBillPayWithdrawDate.getText().toString());
        	outState.putString("TXTNOP", txtNOP.getText().toString());
        	outState.putBoolean("BTNRECURCHECKED", btnRecurring.isChecked());
        	outState.putBoolean("BTNINDEFCHECKED", btnIndefinte.isChecked());
        	outState.putInt("MEMOVIS", BillPayMemoRow.getVisibility());
        	outState.putString("BillPayFreq", BillPayFrequencyItemUtility.SerializeBillPayFrequencyItem(_bpFreItem));
        	outState.putString("Payee", PayeeUtility.SerializePayee(_payee));
        	outState.putString("SourceAccount", AccountInfoUtility.SerializeAccountInfo(_sourceAccount));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The model objects are restored before the labels that show them. Setting the toggles
        // fires onCheckedChanged, which redoes the recurrence rows; btnRecurring goes first so
        // that btnIndefinte's change afterwards settles the count row.
        if(savedInstanceState != null) {
        	_bpFreItem = BillPayFrequencyItemUtility.DeserializeBillPayFrequencyItem(savedInstanceState.getString("BillPayFreq"));
        	_payee = PayeeUtility.DeserializePayee(savedInstanceState.getString("Payee"));
        	_sourceAccount = AccountInfoUtility.DeserializeAccountInfo(savedInstanceState.getString("SourceAccount"));
        	if(_bpFreItem != null) {
        		txtBillPayFrequency.setText(_bpFreItem.getDescription());
        	}        	
        	txtAmount.setText(savedInstanceState.getString("TXTAMOUNT"));
        	txtBillPayMemo.setText(savedInstanceState.getString("TXTMEMO"));
        	lblBillPayWithdrawDate.setText(savedInstanceState.getString("TXTDATE"));
        	txtNOP.setText(savedInstanceState.getString("TXTNOP"));       	
        	if(_payee != null) {
        		txtBillPayPayee.setText(_payee.toString());
        	}
        	if(_sourceAccount != null) {
        		txtBillPayAccount.setText(_sourceAccount.toString2());
        	}
        	btnRecurring.setChecked(savedInstanceState.getBoolean("BTNRECURCHECKED"));
        	btnIndefinte.setChecked(savedInstanceState.getBoolean("BTNINDEFCHECKED"));
        	// Memo row visibility comes back from the saved int, since only a payee paid by check
        	// shows that row.
        	BillPayMemoRow.setVisibility(savedInstanceState.getInt("MEMOVIS"));
        }
    }
    
    private void SetupView() {
    	setContentView(R.layout.billpayscheduleview);    	
    	// The launching intent; when it carries a payment that deserializes, the form switches to
    	// edit mode further down.
    	Intent i = this.getIntent();
    	if(bpToken == null) {
			bpToken = (String)DataCache.get("BPTOKEN");
		}
    	// A missing token means there is no session: onSessionTimeout runs and none of the views
    	// below are looked up.
    	if(bpToken == null) {
			onSessionTimeout();
		} else {
    	
        	// The title widgets may be absent from the layout, so each use below checks for null
        	// first.
        	imgTitle = (ImageView)findViewById(R.id.imgTitle);
	        TitleBar = (RelativeLayout)findViewById(R.id.TitleBar);
	        btnCloseWindow = (ImageButton)findViewById(R.id.btnCloseWindow);	        
	        txtTitle = (TextView)findViewById(R.id.txtTitle);
	        
	        if(imgTitle != null && Settings.HideImageTitle) {
	        	imgTitle.setVisibility(View.GONE);
	        }
	        if(TitleBar != null && Settings.ShowTitleBar) {
	        	TitleBar.setVisibility(View.VISIBLE);
	        } else if (TitleBar != null) {
	        	TitleBar.setVisibility(View.GONE);
	        }
	        
	        if(btnCloseWindow != null) {
	        	// Closing the window reports RESULT_CANCELED to the caller.
	        	btnCloseWindow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						setResult(Activity.RESULT_CANCELED);
    		    		finish();						
					}
	        	});
	        }
	        
	        btnRecurring = (ToggleButton)findViewById(R.id.btnRecurring);
	        btnIndefinte = (ToggleButton)findViewById(R.id.btnIndefinte);
	        btnAddPayment = (Button)findViewById(R.id.btnAddPayment);
	        
	        BillPayRecurTitleTableRow = (TableRow)findViewById(R.id.BillPayRecurTitleTableRow);
	        BillPayFrequencyRow = (TableRow)findViewById(R.id.BillPayFrequencyRow);
	        BillPayIndefiniteRow = (TableRow)findViewById(R.id.BillPayIndefiniteRow);
	        BillPayNOPRow = (TableRow)findViewById(R.id.BillPayNOPRow);
	        BillPayWithdrawDate = (TableRow)findViewById(R.id.bpWithdrawDateRow);
	        BillPayPayeeRow = (TableRow)findViewById(R.id.bpPayeeRow);
	        BillPayMemoRow = (TableRow)findViewById(R.id.bpMemoRow);
	        
	        lblBillPayWithdrawDate = (TextView)findViewById(R.id.lblBillPayWithdrawDate);
	        
	        BillPayAccountRow = (TableRow)findViewById(R.id.bpAccountRow);
	        txtBillPayAccount = (TextView)findViewById(R.id.txtBillPayAccount);
	        
	        txtBillPayFrequency = (TextView)findViewById(R.id.lblBillPayFrequency);
	        
	        txtAmount = (EditText)findViewById(R.id.txtAmount);
	        txtBillPayMemo = (EditText)findViewById(R.id.txtBillPayMemo);
	        txtNOP = (EditText)findViewById(R.id.txtNOP);
	        txtBillPayPayee = (TextView)findViewById(R.id.txtBillPayPayee);
	        
	        // The rows and the add button share this activity's onClick, which tells them apart by
	        // view id; both toggles report to onCheckedChanged.
	        BillPayAccountRow.setOnClickListener(this);	
	        BillPayFrequencyRow.setOnClickListener(this);
	        BillPayWithdrawDate.setOnClickListener(this);
	        btnRecurring.setOnCheckedChangeListener(this);
	        btnIndefinte.setOnCheckedChangeListener(this);
	        BillPayPayeeRow.setOnClickListener(this);	
	        btnAddPayment.setOnClickListener(this);
	              
	        // Keeps at most two digits after the decimal point by cutting the text in place: for
	        // "12.345" the point is at index 2 with three digits after it, so the text becomes the
	        // first five characters, "12.34". The shortened text re-enters this watcher but then
	        // passes the check, so it stops.
	        txtAmount.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					String amt = s.toString();
					int len = amt.indexOf(".");
					if(len>=0 && amt.length()-len-1 > 2) {
						txtAmount.setTextKeepState(txtAmount.getText().subSequence(0,len+3));
					}					
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
	        
	        // Blocked dates come from the cache when present; otherwise a StaticTask fetches them
	        // with no progress dialog, caches the raw string and splits it. Until that finishes,
	        // the date picker checks only against today's date.
	        String NPDates = (String)DataCache.get("NPDATES");
	        if(NPDates != null) {
	        	if (NPDates != null && !NPDates.equalsIgnoreCase("")) {
	    			_invalidDates = NPDates.split(",");
	    		}
	        } else {
	        	StaticTask task =  new StaticTask(this, StaticTaskTypes.NonProcessingDates); 
	        	task.setForceHiddenProgressDialog(true);
				task.setStaticTaskCompleteListener(new StaticTask.OnStaticTaskCompleteListener() {
					public void onStaticTaskComplete(String staticTaskName, String partnerName, String data, StaticTaskTypes staticTaskType) {
						// Caching the raw string lets a later visit take the cache branch above
						// instead of fetching again.
						DataCache.set("NPDATES", data, 0);
						if (data != null && !data.equalsIgnoreCase("")) {
			    			_invalidDates = data.split(",");
			    		}
					}
				});
				task.execute();
	        }        
	        
	        // Whenever txtTitle exists, the block below sets the title again, picking the edit
	        // title only when a payment actually deserializes from the intent.
	        if(txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
	        	if(i != null) {
	        		txtTitle.setText(R.string.ui_BillPayUpdatePaymentTitle);
	        	} else {
		    		txtTitle.setText(R.string.ui_BillPayScheduleLabel);
		    	}
	        }
	        
	        if(i != null) {    	
	        	// The payment arrives as a serialized string extra; when DeserializePayment yields
	        	// null the screen stays in add mode.
	        	Payment pmt =	PaymentUtility.DeserializePayment((String)i.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
	        	if(pmt != null) {
	        		if(txtTitle != null) {
	        			txtTitle.setText(R.string.ui_BillPayUpdatePaymentTitle);
	        		}
	        		SetupEditPaymentView(pmt);
	        	} else {
		    		if(txtTitle != null) {
		    			txtTitle.setText(R.string.ui_BillPayScheduleLabel);
		    		}
		    	}	     	    	
	        } else {
	    		if(txtTitle != null) {
	    			txtTitle.setText(R.string.ui_BillPayScheduleLabel);
	    		}
	    	}
		
		}
    }
    
    /**
     * Opens the payee picker with the cached payee list; when none is cached it starts
     * BillPayLoadPayeeTask instead, and OnLoadPayeeComplete opens the picker once the list
     * arrives. Either way the picker answers through onActivityResult with request code 0.
     */
    private void LaunchPayeeListView() {
    	ArrayList<Payee> payeeList = PayeeUtility.DeserializePayeeList((String)DataCache.get("BPPAYEELIST"));

    	if(!HasSessionTimedOut()) {
    		if(payeeList != null) {
    			Intent payeeSelectIntent = new Intent(BillPayScheduleView.this, org.bravovan.mobilecommon.ui.BillPayPayeeSelectView.class);
    			payeeSelectIntent.putExtra("org.bravovan.ibranch.BillPayPayeeList", PayeeUtility.SerializePayeeList(payeeList));
    			startActivityForResult(payeeSelectIntent, 0);
    		} else {
    			// Recorded so that an MFA check during the load can start the same task again.
    			ActiveTaskName = BillPayLoadPayeeTask.class.getName();
    			new BillPayLoadPayeeTask(bpToken, this).execute();
    		}	
    	} else {
    		onSessionTimeout();
    	}
    }
    
    /**
     * Caches the freshly loaded list under "BPPAYEELIST" so later taps open the picker without
     * another load, then opens it and clears ActiveTaskName.
     */
    public void OnLoadPayeeComplete(ArrayList<Payee> payeeList) {
    	ActiveTaskName = "";
    	Intent payeeSelectIntent = new Intent(BillPayScheduleView.this, org.bravovan.mobilecommon.ui.BillPayPayeeSelectView.class);    	   	
    	String payeeDetails = PayeeUtility.SerializePayeeList(payeeList);
    	DataCache.clear("BPPAYEELIST");
    	DataCache.set("BPPAYEELIST", payeeDetails, 0);
    	payeeSelectIntent.putExtra("org.bravovan.ibranch.BillPayPayeeList", payeeDetails);
    	startActivityForResult(payeeSelectIntent, 0);
    }
    
    /**
     * Fills the form from an existing payment and locks what an edit may not change: payee,
     * frequency, recurrence, end choice and payment count are disabled, while amount, withdraw
     * date, account and memo stay editable.
     */
    private void SetupEditPaymentView(Payment pmt) {
    	if(pmt != null) {
    		_payee = pmt.getPayee();
    		_bpFreItem = new BillPayFrequencyItem(pmt.getFrequency(), BillPayFrequencyUtility.GetFrequencyCodeDescription(pmt.getFrequency()));
    	
    		// The payment stores dates as yyyy-MM-dd; the label shows MM/dd/yyyy, the form that
    		// onCreateDialog and onClick read back.
    		lblBillPayWithdrawDate.setText(Formatters.FormatDate(pmt.getWillProcessDate(), "yyyy-MM-dd", "MM/dd/yyyy"));
    		txtBillPayPayee.setText(pmt.getPayee().toString());
    		BillPayPayeeRow.setEnabled(false);
    		BillPayFrequencyRow.setEnabled(false);
    		
    		// The source account is found by number in the cached account list; if it is not found
    		// _sourceAccount becomes null and CheckValues later asks for an account.
    		AccountInfo selectedAccount = AccountInfo.GetAccountInfo(AccountInfoUtility.DeserializeAccountInfoList((String)DataCache.get("ACCOUNTLIST")), pmt.getAccountNumber());
       		_sourceAccount = selectedAccount;
    		if(selectedAccount != null) {
    			txtBillPayAccount.setText(selectedAccount.toString());
    		}       		
    		txtAmount.setText(Formatters.FormatDecimal(Double.parseDouble(pmt.getAmount())));
    		
    		// Checking btnRecurring fires onCheckedChanged, which shows the frequency, end and
    		// count rows.
    		if(!pmt.getFrequency().equalsIgnoreCase("ONETIME")) {
    			btnRecurring.setChecked(true);  
    			txtBillPayFrequency.setText(_bpFreItem.getDescription());
    		}
    		btnRecurring.setEnabled(false);
    		
    		// A count of 1 or less, including the -1 that onClick stores for payments with no end,
    		// shows as indefinite: "-1" checks btnIndefinte, while "6" unchecks it and puts 6 in
    		// the count box.
    		if(Integer.parseInt(pmt.getNumberOfPayments()) <= 1 || pmt.getFrequency().equalsIgnoreCase("ONETIME")) {
    			btnIndefinte.setChecked(true);    		
    		} else {
    			btnIndefinte.setChecked(false);
    			txtNOP.setText(pmt.getNumberOfPayments());
    		}
    		btnIndefinte.setEnabled(false);    		
    		txtNOP.setEnabled(false);    	
    		
    		// Only check payments carry a memo, the same rule onActivityResult applies when a
    		// payee is picked.
    		if(pmt.getPaymentMethod().equalsIgnoreCase("CHECK")) {
    			BillPayMemoRow.setVisibility(View.VISIBLE);
    			txtBillPayMemo.setText(pmt.getMemo());
    		} else {
    			BillPayMemoRow.setVisibility(View.GONE);
    		}
    		
    		btnAddPayment.setText(this.getResources().getString(R.string.ui_BillPayEditPaymentButtonTitle));	
    	}
    }
  	
	/**
	 * Starts the add task with a token re-read from DataCache rather than the field, and records
	 * the task name and payment for an MFA replay; with no token or a timed-out session it goes to
	 * onSessionTimeout.
	 */
	private void AddPayment(Payment pmt) {
		String bpToken = (String)DataCache.get("BPTOKEN");		
		if(bpToken != null && !HasSessionTimedOut()) {
			ActiveTaskName = BillPayAddPaymentTask.class.getName();
			ActivePayment = pmt;
			new BillPayAddPaymentTask(bpToken, this, pmt).execute();
		} else {
			onSessionTimeout();
		}
	}
	
	/**
	 * Same flow as AddPayment, but for BillPayEditPaymentTask.
	 */
	private void EditPayment(Payment pmt) {
		String bpToken = (String)DataCache.get("BPTOKEN");		
		if(bpToken != null && !HasSessionTimedOut()) {
			ActiveTaskName = BillPayEditPaymentTask.class.getName();
			ActivePayment = pmt;
			new BillPayEditPaymentTask(bpToken, this, pmt).execute();
		} else {
			onSessionTimeout();
		}
	}
	
	/**
	 * Both tracking fields are reset first so a later MFA completion does not resend. An arg1 of 0
	 * means failure, and any obj is appended to the failure text on a new line; success removes
	 * the cached "BPPENDINGPAYMENTS" entry and shows the success message with code 7.
	 */
	public void OnEditPaymentComplete(Message m) {
		ActivePayment = null;
		ActiveTaskName = "";
		if(m.arg1 == 0) {
			String ErrMsg = this.getResources().getString(R.string.ui_BillPayEditPaymentFailedMessage);
			if(m.obj != null) {
				ErrMsg += "\n" + m.obj;
			}
			DialogUtility.ShowNoReturnDialog(this, ErrMsg);	
		} else {
			DataCache.clear("BPPENDINGPAYMENTS");
			DialogUtility.ShowDialog(this, this.getResources().getString(R.string.ui_BillPayEditPaymentSuccessMessage), 7);			
		}
	}
	
	/**
	 * Mirror of OnEditPaymentComplete for the add task, using the add-specific messages.
	 */
	public void OnAddPaymentComplete(Message m) {
		ActivePayment = null;
		ActiveTaskName = "";
		if(m.arg1 == 0) {
			String ErrMsg = this.getResources().getString(R.string.ui_BillPayAddPaymentFailedMessage);
			if(m.obj != null) {
				ErrMsg += "\n" + m.obj;
			}
			DialogUtility.ShowNoReturnDialog(this, ErrMsg);	
		} else {
			DataCache.clear("BPPENDINGPAYMENTS");
			DialogUtility.ShowDialog(this, this.getResources().getString(R.string.ui_BillPayAddPaymentSuccessMessage), 7);			
		}
	}

	/**
	 * Keeps the recurrence rows in step with the toggles: the count row is visible only while
	 * recurring is on and indefinite is off.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.btnRecurring) {
			if(isChecked) {
				BillPayRecurTitleTableRow.setVisibility(View.VISIBLE);
				BillPayFrequencyRow.setVisibility(View.VISIBLE);
				BillPayIndefiniteRow.setVisibility(View.VISIBLE);
				if(!btnIndefinte.isChecked()) {
					BillPayNOPRow.setVisibility(View.VISIBLE);
				} else {
					BillPayNOPRow.setVisibility(View.GONE);
				}
			} else {
				BillPayRecurTitleTableRow.setVisibility(View.GONE);
				BillPayFrequencyRow.setVisibility(View.GONE);
				BillPayIndefiniteRow.setVisibility(View.GONE);
				// If btnIndefinte was on, this re-enters the method through its listener and shows
				// the count row, which the next statement hides again.
				btnIndefinte.setChecked(false);
				BillPayNOPRow.setVisibility(View.GONE);
			}
		} else if (buttonView.getId() == R.id.btnIndefinte) {
			if(isChecked) {
				BillPayNOPRow.setVisibility(View.GONE);
			} else {
				BillPayNOPRow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.bpWithdrawDateRow) {
			// The picker itself is built by onCreateDialog under this id.
			showDialog(WITHDRAWDATESELECTORID);
		} else if(v.getId() == R.id.bpAccountRow) {
			if(HasSessionTimedOut()) {
				onSessionTimeout();
			} else {
				Intent accountSelectIntent = new Intent(BillPayScheduleView.this, org.bravovan.mobilecommon.ui.BillPayAccountSelectView.class);
				startActivityForResult(accountSelectIntent, 0);
			}
		} else if (v.getId() == R.id.BillPayFrequencyRow) {
			startActivityForResult(new Intent(BillPayScheduleView.this, org.bravovan.mobilecommon.ui.BillPayFrequencySelectView.class), 0);
		} else if (v.getId() == R.id.bpPayeeRow) {
			if(HasSessionTimedOut()) {
				onSessionTimeout();
			} else {
				LaunchPayeeListView();
			}
		} else if (v.getId() == R.id.btnAddPayment) {
			
			// CheckValues returns a string resource id for the first problem found, or 0 when the
			// form is complete.
			int Error = this.CheckValues();
			if(Error > 0) {
				DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(Error));
			} else { 
				if(HasSessionTimedOut()) {
					onSessionTimeout();
				} else {
					Payment p;
					boolean editPayment = false;
					
					// Check to see if one was selected to edit
					Intent i = this.getIntent();
			    	if(i != null) {    	
			    		Payment pmt =	PaymentUtility.DeserializePayment((String)i.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
			        	if(pmt != null) {
			        		// If there is one, edit payment, else add payment
			        		editPayment = true;
			        		p = pmt;
			        	} else {
			        		// If nothing returned, then add payment
			        		p = new Payment(_payee);
			        	}
			    	} else {
			    		// Default is add payment
			    		p = new Payment(_payee);
			    	}	
			    	
			    	// Decide between if this is an add or edit
			    	if(!editPayment) {
			    		// A new payment uses the picked date, converted back to yyyy-MM-dd, as its
			    		// withdraw, cleared, processed and will-process dates.
			    		p.setWithdrawDate(Formatters.FormatDate(lblBillPayWithdrawDate.getText().toString(), "MM/dd/yyyy", "yyyy-MM-dd"));
			    		p.setClearedDate(p.getWithdrawDate());
			    		p.setProcessedDate(p.getWithdrawDate());
			    		p.setWillProcessDate(p.getWithdrawDate());
			    	} else {
			    		p.setWithdrawDate(Formatters.FormatDate(lblBillPayWithdrawDate.getText().toString(), "MM/dd/yyyy", "yyyy-MM-dd"));
			    		// An edited payment gets a fixed placeholder timestamp as its cleared date
			    		// and the new withdraw date as its due date.
			    		p.setClearedDate("0001-01-01T00:00:00");
			    		p.setDueDate(p.getWithdrawDate());
			    		p.setProcessedDate(p.getWithdrawDate());
			    		p.setWillProcessDate(p.getWithdrawDate());
			    	}
		    		// The amount is sent as typed; CheckValues has already made sure it parses, is
		    		// above 0 and is at most 999999.99.
		    		p.setAmount(txtAmount.getText().toString());
		    		p.setFinalAmount(p.getAmount());
		    		// CheckValues has rejected the form if no account was chosen, so
		    		// _sourceAccount is set here.
		    		p.setAccountNumber(_sourceAccount.getId());
		    		if(_bpFreItem != null) {
		    			p.setFrequency(_bpFreItem.getCode());
		    		}
		    		if(_payee.getPaymentMethod().equalsIgnoreCase("CHECK")) {
		    			p.setMemo(txtBillPayMemo.getText().toString());	    				    			
		    		}
	    			// Indefinite/Repeat 
	    			if(btnRecurring.isChecked() && btnIndefinte.isChecked()) {
		    			// A value of -1 in both counts marks a recurring payment with no end.
		    			p.setNumberOfPayments("-1");
		    			p.setNumberOfRemainingPayments("-1");
		    		} else if (btnRecurring.isChecked() && !btnIndefinte.isChecked()) {
		    			// End After "X" is checked
		    			p.setNumberOfPayments(txtNOP.getText().toString());
		    			// With a fixed count, the remaining count is sent as 0.
		    			p.setNumberOfRemainingPayments("0");		    			
		    		} else if (!btnRecurring.isChecked()) {// not recurring 
						// A one-time payment overrides any frequency picked earlier.
						p.setFrequency("ONETIME");
						p.setNumberOfPayments("1");
						p.setNumberOfRemainingPayments("0");
	    			}
		    		p.setPaymentMethod(_payee.getPaymentMethod());
		    		p.setPaymentType("PENDING");
		    		
		    		// The negative button only closes the dialog; the positive button checks the
		    		// session again before sending, since time may pass while the dialog is open.
		    		AlertDialog.Builder builder = new AlertDialog.Builder(BillPayScheduleView.this);
		    		builder.setMessage(GetConfirmPaymentDisplay(p));
		    		builder.setTitle(getResources().getString(R.string.ui_BillPayConfirmationTitle));
		    		builder.setNegativeButton(getResources().getString(R.string.ui_ConfirmationNegativeLabel), null);
		    		
		    		// Final copies let the anonymous listener read the payment and the add-or-edit
		    		// choice.
		    		final Payment payment = p;
		    		final boolean editPayment2 = editPayment;
		    		builder.setPositiveButton(getResources().getString(R.string.ui_ConfirmationPositiveLabel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(!HasSessionTimedOut()) {
								if(!editPayment2) {
									AddPayment(payment);
								} else {
									EditPayment(payment);
								}
							} else {
								onSessionTimeout();
							}
						}
		    		});
		    		builder.show();
		    	}
	    	}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the date slider starting at the withdraw date already shown, or at today when the
		// label is empty. Android creates the dialog for an id on the first showDialog call and
		// reuses it afterwards, so the start date is taken from the label at that first show.
		Dialog dialog = null;
		switch(id) {	
			case WITHDRAWDATESELECTORID:
				
				Calendar lastProcessingDate;			
				lastProcessingDate = Calendar.getInstance();
				
				// The label is read by fixed positions, so it must hold zero-padded MM/dd/yyyy:
				// "03/05/" followed by a year gives month index 2 and day 5.
				if(!lblBillPayWithdrawDate.getText().toString().equalsIgnoreCase("")) {	
					String date = lblBillPayWithdrawDate.getText().toString();
					int month = Integer.parseInt(date.substring(0 , 2)) - 1;
					int day = Integer.parseInt(date.substring(3 , 5));
					int year = Integer.parseInt(date.substring(6));
					lastProcessingDate.set(Calendar.MONTH, month);
					lastProcessingDate.set(Calendar.DAY_OF_MONTH, day);
					lastProcessingDate.set(Calendar.YEAR, year);
				}
				dialog = new DefaultDateSlider(BillPayScheduleView.this, mDateSetListener, lastProcessingDate);				
				break;				
		}
		return dialog;
	}
		
	/**
	 * Rejects a picked date that falls before today in the server's time zone or that
	 * IsValidWithdrawDate refuses, and otherwise shows it in the label. If today is the 15th of
	 * month index 2, picking the 10th of that month in the same year fails the day test, while any
	 * day in a later year skips both year-bounded checks.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {

			boolean validDate = true;
			
			// Today is taken in the server time zone named by a string resource, so the comparison
			// is against the server's current day.
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
			
			if(selectedDate.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
				validDate = false;
			} else if (selectedDate.get(Calendar.YEAR) <= now.get(Calendar.YEAR)) {
				if (selectedDate.get(Calendar.MONTH) < now.get(Calendar.MONTH)) {
					validDate = false;
				}
			} 
			if (selectedDate.get(Calendar.YEAR) <= now.get(Calendar.YEAR)) {
				if (selectedDate.get(Calendar.MONTH) <= now.get(Calendar.MONTH)) { // System Date: March is 2 August is 7
					if (selectedDate.get(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH))
						validDate = false;
				}
			}
						
			// Both checks must pass; the blocked-date check runs even when the date has already
			// been rejected.
			validDate = IsValidWithdrawDate(selectedDate.get(Calendar.MONTH) , selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.YEAR)) && validDate;
					
			if (validDate) {
				// Month and day are joined without padding, e.g. "3/5/" and the year; reformatting
				// through MM/dd/yyyy pads them to "03/05/", the form that onCreateDialog and
				// onClick parse. If the parse failed, FormatDate would return the unpadded text.
				String strDate = String.valueOf(selectedDate.get(Calendar.MONTH) + 1) + "/" + String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(selectedDate.get(Calendar.YEAR));
				strDate = Formatters.FormatDate(strDate, "MM/dd/yyyy", "MM/dd/yyyy");
				lblBillPayWithdrawDate.setText(strDate);
			} else {
				DialogUtility.ShowNoReturnDialog(BillPayScheduleView.this, getResources().getString(R.string.ui_BillPayInvalidWithdrawDate));		
			}
		} 
	};
	
	/**
	 * Returns false when the date matches an entry of _invalidDates, either because the entry's
	 * text after Formatters.FormatDate equals the built date string or because
	 * DateTimeUtility.GetDayOfWeekAsInteger gives the same weekday as the date; with no list, or
	 * if anything throws, the date counts as valid.
	 */
	private boolean IsValidWithdrawDate(int month, int day, int year) {
		boolean validDate = true;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
					
			if(_invalidDates != null) {
				
				// Month arrives 0-based, so month index 2 and day 5 become "03" and "05", giving
				// the year followed by "-03-05".
				String m = String.valueOf(month + 1);
				int len = m.length();
				String mm = (len == 1)? "0" + m : m;
				String d = String.valueOf(day);
				len = d.length();
				String dd = (len == 1)? "0" + d : d;
				String strDate = String.valueOf(year) + "-" + mm + "-" + dd;
				
				// cal yields the weekday of the chosen date in the server's time zone for the
				// weekday comparison below.
				cal.set(year, month, day);
				
				for(String invalidDate : _invalidDates) {
										
					if(Formatters.FormatDate(invalidDate, "yyyy-mm-dd", "yyyy-mm-dd").equalsIgnoreCase(strDate)) {
						return false;
					}
					
					if(cal.get(Calendar.DAY_OF_WEEK) == DateTimeUtility.GetDayOfWeekAsInteger(invalidDate))
						return false;
				}
			}
		} 
		catch (Exception ex) {
		
		}
		return validDate;
	}
	
	/**
	 * Builds the confirmation text from the chosen account and the payment; frequency and count
	 * lines appear only for recurring payments, and the count only when the payment has an end.
	 * Balance and amount are parsed as doubles before currency formatting.
	 */
	private String GetConfirmPaymentDisplay(Payment pmt) {
		String message = "";
		
		message += "Account: " + _sourceAccount.getDisplayName() + "\n";
		message += "Avail. Balance: " + Formatters.FormatCurrency(Double.parseDouble(_sourceAccount.getAvailableBalance())) + "\n";
		message += "Payee: " + pmt.getPayee().getDisplayName() + "\n";
		message += "Amount: " + Formatters.FormatCurrency(Double.parseDouble(pmt.getAmount())) + "\n";
		message += "Withdraw Date: " + Formatters.FormatDate(pmt.getWithdrawDate(), "yyyy-MM-dd", "MM/dd/yyyy");
		if(btnRecurring.isChecked()) {
			message += "\nFrequency: " + BillPayFrequencyUtility.GetFrequencyCodeDescription(pmt.getFrequency());
			if(!btnIndefinte.isChecked()) {
				message += "\n# of Payments: " + pmt.getNumberOfPayments();
			}
		}
		
		return message;
	}
    
    /**
     * All three picker activities are started with request code 0, so the result code and the
     * IntentType extra tell which one answered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch(requestCode) {
    		case 0:
    			// Result code 4 asks to reopen the account or payee picker named by the ActiveView
    			// extra; a missing intent or extra throws and ends in the standard error dialog.
    			if(resultCode == 4) {
					try {
						if(intent.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("BillPayAccountSelectView")) {
	    					startActivityForResult(new Intent(BillPayScheduleView.this, org.bravovan.mobilecommon.ui.BillPayAccountSelectView.class), 0);
	    				} else if(intent.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("BillPayPayeeSelectView")) {
	    					LaunchPayeeListView();		    					
	    				}
					} catch (Exception ex) {
		    			DialogUtility.ShowNoReturnDialog(BillPayScheduleView.this, GetStandardErrorMessage());
		    		}
    			} else if (resultCode == Activity.RESULT_OK){
    				if(intent != null) {
    					String selectedType = intent.getStringExtra("org.bravovan.ibranch.IntentType");
    					// An empty or missing IntentType is treated as an account choice; if no
    					// account can be read from the result, the screen closes.
    					if(selectedType == null || selectedType.equalsIgnoreCase("") || selectedType.equalsIgnoreCase("org.bravovan.ibranch.ACCOUNTSELECTEDITEM")) {
    						AccountInfo selectedAccount = GetSelectedAccount(intent);
        					if(selectedAccount == null) {
        						finish();
        						return;
        					}
        					_sourceAccount = selectedAccount;
        					txtBillPayAccount.setText(selectedAccount.toString2());
    					} else if(selectedType.equalsIgnoreCase("org.bravovan.ibranch.BillPayFrequencyItem")) {
    						_bpFreItem = BillPayFrequencyItemUtility.DeserializeBillPayFrequencyItem(intent.getStringExtra("org.bravovan.ibranch.BillPayFrequencyItem"));
    						txtBillPayFrequency.setText(_bpFreItem.getDescription());
    					} else if(selectedType.equalsIgnoreCase("org.bravovan.ibranch.BillPayPayeeItem")) {
    						_payee = 				
			    				PayeeUtility.DeserializePayee((String)intent.getSerializableExtra("org.bravovan.ibranch.BillPayPayeeItem"));
    						if(_payee != null) {
    							txtBillPayPayee.setText(_payee.toString());
    							// Picking a check payee shows the memo row, and any other method
    							// hides it.
    							if(_payee.getPaymentMethod().equalsIgnoreCase("CHECK")) {
    								BillPayMemoRow.setVisibility(View.VISIBLE);
	    						} else {
	    							BillPayMemoRow.setVisibility(View.GONE);
	    						}
    						}
    					}
    				}
    		} else if (resultCode == Activity.RESULT_CANCELED){
    				// Do Nothing
    			} else if (resultCode == 7) {
    				// Result code 7 is passed on to this activity's caller before closing.
    				setResult(resultCode);
    				finish();
    			}
    			break;
    			
    		case 10: // Add Payment
    			// Request code 10 sends the payment carried in the result straight to AddPayment,
    			// without the confirmation dialog.
    			Payment pmt =	PaymentUtility.DeserializePayment((String)intent.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
    			AddPayment(pmt);
    			break;
    	}
    }
    
    /**
     * Returns null when the result has no account extra.
     */
    private AccountInfo GetSelectedAccount(Intent data) {
    	AccountInfo tempAccount = null;
    	if(data.hasExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM")) {
    		tempAccount = AccountInfoUtility.DeserializeAccountInfo((String)data.getSerializableExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM"));
    	}
    	return tempAccount;
    }
    
    /**
     * Checks in a fixed order (account, payee, amount, withdraw date, payment count, frequency)
     * and returns the message id for the first failure, or 0. The count is checked only while the
     * indefinite row is visible and unchecked, and the frequency only while its row is visible,
     * that is, for recurring payments.
     */
    private int CheckValues() {
    	
    	int errMsgID = R.string.ui_BillPayNoWithdrawDateEnteredMessage;
    	
    	// Check for Source Account
    	if(_sourceAccount == null) {
    		errMsgID = R.string.ui_BillPayNoSourceAccountSelectedMessage;
    	} else if (_payee == null) {
    		errMsgID = R.string.ui_BillPayNoPayeeSelectedMessage;
    	} else {
    		// Check for Amount
    		try 
    		{
    			// A non-number such as "abc" makes parseFloat throw, and the catch reports it as
    			// no amount entered; 0 or a negative amount gives the same message.
    			if(txtAmount.getText().toString().equalsIgnoreCase("") || Float.parseFloat(txtAmount.getText().toString()) <= 0) {
    				errMsgID = R.string.ui_BillPayNoAmountEnteredMessage;
    				return errMsgID;
    			} else if (Float.parseFloat(txtAmount.getText().toString()) > 999999.99) {
    				errMsgID = R.string.ui_BillPayInvalidAmount;
    				return errMsgID;
    			}
    		} catch (Exception ex) {
    			return (errMsgID = R.string.ui_BillPayNoAmountEnteredMessage);
    		}
    		
    		// Check for Withdraw Date
			try {
				if(lblBillPayWithdrawDate.getText().toString().equalsIgnoreCase("")) {
					errMsgID = R.string.ui_BillPayNoWithdrawDateEnteredMessage;
					return errMsgID;
				} else {
					// Check for "X" Amount of Times; an unparsable count reports this message too
					errMsgID = R.string.ui_BillPayNoTimesEnteredMessage;
					if(BillPayIndefiniteRow.getVisibility() == View.VISIBLE) {
						if (!btnIndefinte.isChecked()) {
							if(Integer.parseInt(txtNOP.getText().toString()) <= 0) {
								errMsgID = R.string.ui_BillPayNoTimesEnteredMessage;
								return errMsgID;
							}
						}
					} 
					// Check for Payment Frequency
					if(BillPayFrequencyRow.getVisibility() == View.VISIBLE) {
						if(_bpFreItem == null) {
							errMsgID = R.string.ui_BillPayNoFrequencyEnteredMessage;
							return errMsgID;
						}
					}

					// Reached only after every check has passed.
					errMsgID = 0;
				}
			}
			catch (Exception ex) {
				
			}
    	}
    	 	
    	return errMsgID;
    }
    
    public static Calendar GetCurrentDate(Context c) {
    	// Uses the same server time zone resource that the withdraw date checks use.
    	Calendar now = Calendar.getInstance(TimeZone.getTimeZone(c.getResources().getString(R.string.webservice_ServerTimeZone)));
    	
    	return now;
	}
    
    /**
     * Builds today's server date as MM/dd/yyyy with padded month and day, then converts it to
     * format; if the conversion fails, FormatDate returns the MM/dd/yyyy text.
     */
    public static String GetCurrentDate(Context c, String format) {
    	Calendar now = Calendar.getInstance(TimeZone.getTimeZone(c.getResources().getString(R.string.webservice_ServerTimeZone)));
		
		String m = String.valueOf(now.get(Calendar.MONTH) + 1);
		int len = m.length();
		String mm = (len == 1)? "0" + m : m;
		String d = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		len = d.length();
		String dd = (len == 1)? "0" + d : d;
		String strDate = mm + "/" + dd + "/" + String.valueOf(now.get(Calendar.YEAR));
		strDate = FormatDate(strDate, "MM/dd/yyyy", format);
    	
    	return strDate;
	}
    
    /**
     * Parses date with inFormat and prints it with outFormat; when parsing or formatting fails,
     * the input string comes back unchanged.
     */
    public static String FormatDate(String date, String inFormat, String outFormat) {
    	String outString = date;
    	
    	try {
    		SimpleDateFormat in = new SimpleDateFormat(inFormat);
    		SimpleDateFormat out = new SimpleDateFormat(outFormat);
    		
    		Date inDate = in.parse(date);

    		outString = out.format(inDate);
    	} catch (ParseException pEx) {
		} catch (Exception ex) {}
    	return outString;
    }
    
    
    /**
     * After a successful MFA code check, starts the task named by ActiveTaskName again with the
     * stored token and, for add or edit, the stored payment; if that payment is gone, the matching
     * failure message is shown. A failed check does nothing more here, and a timed-out session
     * goes to onSessionTimeout.
     */
    @Override
	public void onMFACodeCheckComplete(boolean success, String code) {
    	super.onMFACodeCheckComplete(success, code);
		if(!HasSessionTimedOut()) {
			if (success) {
				if(ActiveTaskName == BillPayLoadPayeeTask.class.getName()) {
					new BillPayLoadPayeeTask(bpToken, this).execute();
				} else if (ActiveTaskName == BillPayAddPaymentTask.class.getName()) {
					if(ActivePayment != null) {
						new BillPayAddPaymentTask(bpToken, this, ActivePayment).execute();
					} else {
						DialogUtility.ShowNoReturnDialog(BillPayScheduleView.this, getResources().getString(R.string.ui_BillPayAddPaymentFailedMessage));
					}
				} else if (ActiveTaskName == BillPayEditPaymentTask.class.getName()) {
					if(ActivePayment != null) {
						new BillPayEditPaymentTask(bpToken, this, ActivePayment).execute();
					} else {
						DialogUtility.ShowNoReturnDialog(BillPayScheduleView.this, getResources().getString(R.string.ui_BillPayEditPaymentFailedMessage));
					}
				}
			}
		} else {
			onSessionTimeout();
		}		
	}

}
