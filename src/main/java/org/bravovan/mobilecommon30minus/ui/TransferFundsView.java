/*
 * Lets the user pick a source account, a destination account and an amount, confirm, and run a
 * transfer. Tapping either row opens the account selector with a serialized AccountTransfer, built
 * from the cached account list or, when that is empty, after AccountListTask fetches it. The
 * selector's answer comes back through onActivityResult and fills both the text views and the
 * shared _accountTransfer. The Transfer button validates that state and shows a confirm dialog
 * whose positive button starts TransferFundsTask, and onTransferComplete acts on the result code.
 * ActiveTaskName records which task is running so a valid MFA code can repeat it.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.AccountTransfer;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.TransferAccountTypes;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.NetworkUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.shared.TransferUtility;
import org.bravovan.mobilecommon.tasks.AccountListTask;
import org.bravovan.mobilecommon.tasks.TransferFundsTask;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

/**
 * Acts as its own listener for both background tasks, view clicks, the confirm dialog's button and
 * edits to the amount, so every callback works on the same fields below.
 */
public class TransferFundsView extends BaseView implements TransferFundsTask.OnTransferTaskCompleteListener, AccountListTask.OnAccountListTaskCompleteListener, View.OnClickListener, DialogInterface.OnClickListener, TextWatcher
{
	/**
	 * Holds the class name of the background task last started, and becomes empty again when the
	 * account-list or transfer callback runs; onMFACodeCheckComplete reads it to pick which task
	 * to repeat.
	 */
	private String ActiveTaskName = "";
	
	// Button Declarations
	private Button btnTransfer = null;
	// Text Declarations
	private TextView txtFrmAccount = null;
	private TextView txtToAccount = null;
	private EditText txtAmount = null;
	private LinearLayout fromRow = null;
	private LinearLayout toRow = null;
	private LinearLayout submitTableRow = null;
	private TableLayout companyLogoTable = null;
	private ImageView companyLogo = null;
	private ImageView logo = null;

	/**
	 * The one transfer being built: onActivityResult fills its accounts, the Transfer button
	 * copies the amount into it, it is serialized into every account-select intent, and it is
	 * handed to TransferFundsTask.
	 */
	private AccountTransfer _accountTransfer = new AccountTransfer();
	
	private TransferFundsTask _transferTask;
	/**
	 * Last viewType passed to LoadAccounts (1, 2, 4 or 8), kept so onAccountListComplete and an
	 * MFA retry know which row started the load.
	 */
	private int accountType;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // All view fields stay null until this runs, which is why several later handlers check
        // them for null.
        this.SetupView();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// In landscape a new logo ImageView is appended to the submit row and the separate logo
    	// table and image are hidden; in portrait that view is removed and the table and image are
    	// shown again.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	
	    	if(submitTableRow != null && companyLogoTable != null && companyLogo != null) {
		    	logo = new ImageView(this);
		    	logo.setImageResource(R.drawable.company_logo);
		    	logo.setPadding(10, 10, 0, 10);    	
		    	
		    	submitTableRow.addView(logo);
		    	
		    	companyLogoTable.setVisibility(TableLayout.GONE);
		    	companyLogo.setVisibility(TableLayout.GONE);
	    	}
	    } else {
	    	if(logo != null && submitTableRow != null) {
	    		submitTableRow.removeView(logo);
	    	}
	    	if (companyLogoTable != null) {
	    		companyLogoTable.setVisibility(TableLayout.VISIBLE);
	    	}
	    	if (companyLogo != null) {
	    		companyLogo.setVisibility(TableLayout.VISIBLE);
	    	}
	    }
    	
    	// Runs after the orientation handling, so a disabled logo setting overrides the landscape
    	// layout. Boolean.parseBoolean gives true only for "true" in any letter case, so any other
    	// resource text counts as disabled.
    	if(Boolean.parseBoolean(getResources().getString(R.string.appdata_EnableTransferFundsViewCompanyLogo)) == false) {
    		companyLogoTable.setVisibility(TableLayout.GONE);
    		submitTableRow.removeView(logo);
    		btnTransfer.layout(0,0,0,0);
    	}
    }
    
    private void SetupView()
    {
    	// Set the content view
		setContentView(R.layout.transferfundsview);
		
		// Setup the object
        this.fromRow = (LinearLayout) this.findViewById(R.id.FromRow);
        this.toRow = (LinearLayout) this.findViewById(R.id.ToRow);
		this.btnTransfer = (Button) this.findViewById(R.id.btnTransfer);
		this.companyLogoTable = (TableLayout) this.findViewById(R.id.CompanyLogoTable);
		this.txtAmount = (EditText) this.findViewById(R.id.txtAmount);	
		this.txtFrmAccount = (TextView) this.findViewById(R.id.txtTrnFrom);
		this.txtToAccount = (TextView) this.findViewById(R.id.txtTrnTo);
	
		// Setup the handlers
		this.fromRow.setOnClickListener(this);
		this.toRow.setOnClickListener(this);
		this.btnTransfer.setOnClickListener(this);
		this.companyLogo = (ImageView) this.findViewById(R.id.TransferFundsCompanyLogo);
		this.submitTableRow = (LinearLayout) this.findViewById(R.id.SubmitTableRow);
		this.txtAmount.addTextChangedListener(this);
		
		// If configured to hide company logo box, do so here.
		if(Boolean.parseBoolean(getResources().getString(R.string.appdata_EnableTransferFundsViewCompanyLogo)) == false) {
			// Same rule as in onConfigurationChanged; at this point logo is still null, because it
			// is only created on a landscape change.
			companyLogoTable.setVisibility(TableLayout.GONE);
    		submitTableRow.removeView(logo);
    		btnTransfer.layout(0,0,0,0);
		}
		
		fromRow.requestFocus();
    }
    
    /**
     * Handles clicks on the from row, the to row and the transfer button
     */
    public void onClick(View v) 
    {
    	// Clicked on the From row
    	if (v.getId() == R.id.FromRow) 
    	{
    		// From row: the cached ACCOUNTLIST is used when it holds at least one account,
    		// otherwise the list is fetched. With more than two accounts the To side is marked to
    		// be skipped in the selector; with one or two, AccountToSkip keeps whatever value it
    		// had.
    		try{
    			//Check for time out
                if(HasSessionTimedOut()) {
                	onSessionTimeout();
                }
                else {
                	//Get the cached account list
                	ArrayList<AccountInfo> accountlist = 
                		AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST"));
                		    		
                	//Take the user to the account select view
                	Intent intent = new Intent(this, (Class<?>) KeysAndCodes.ActivityClasses.get("AccountSelectView"));
                	//Check account list
    				if(accountlist != null && accountlist.size() > 0) {
    					_accountTransfer.setAccounts(accountlist);
    					//Check account list count
    					if(accountlist.size() > 2) {
    						_accountTransfer.AccountToSkip = TransferAccountTypes.To;
    					}
    					//This view is account select
    					_accountTransfer.SelectedAccountType = TransferAccountTypes.From;
    					
    					//Launch activity
    					intent.putExtra("org.bravovan.ibranch.AccountTransfer", 
    							TransferUtility.SerializeAccountTransfer(_accountTransfer));
    					// Request code 0 routes the chosen account back to onActivityResult, where
    					// SelectedAccountType decides which side it fills.
    					startActivityForResult(intent, 0);        				
    				}
    				else {		
                        // Empty cache: network and then session are checked before fetching.
                        // viewType 1 is used when a From account is already shown and 4 when none
                        // is; onAccountListComplete maps both to a From selection, but only 1 can
                        // set AccountToSkip.
                        if(!NetworkUtility.isNetworkAvailable(getApplicationContext())){
                        	DialogUtility.ShowNoReturnDialog(this, "No network available.");
                        }else if (HasSessionTimedOut()){
                        	onSessionTimeout();
                        }else{
    						 if(txtFrmAccount.getText().length() > 0){
    						    LoadAccounts(1);
    						 }else{
    						    LoadAccounts(4);
    						 }
                        }
    				}
                }
	    	}
    		catch(Exception ex){
    			// Any exception in this branch ends in the standard error dialog instead of
    			// propagating.
    			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
    		}
    	}
    	
    	// Clicked on the To row
    	else if(v.getId() == R.id.ToRow)
    	{
    		// To row: mirrors the From branch, but skips the From side for lists over two accounts
    		// and marks the selection as To.
    		try{
    			//Check for time out
        		if(HasSessionTimedOut()) {
        			onSessionTimeout();
        		}
        		else {
            		//Get the cached account list.
            		ArrayList<AccountInfo> accountlist = 
                		AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST"));
            		
        			//Take the user to the account select view
        			Intent intent = new Intent(this, (Class<?>) KeysAndCodes.ActivityClasses.get("AccountSelectView"));
    				//Check account list
    				if(accountlist != null && accountlist.size() > 0) {    					
    					_accountTransfer.setAccounts(accountlist);
    					//Check account list count
    					if(accountlist.size() > 2) {
    						_accountTransfer.AccountToSkip = TransferAccountTypes.From;
    					}
    					
    					//This view is account select
    					_accountTransfer.SelectedAccountType = TransferAccountTypes.To;
    					//Launch activity
    					intent.putExtra("org.bravovan.ibranch.AccountTransfer", 
    							TransferUtility.SerializeAccountTransfer(_accountTransfer));
    					startActivityForResult(intent, 0);        				
    				}
    				else {        			
                        if(!NetworkUtility.isNetworkAvailable(getApplicationContext())){
                        	DialogUtility.ShowNoReturnDialog(this, "No network available.");
                        }
                        else if (HasSessionTimedOut()){
                        	onSessionTimeout();
                        }
                        else {
                            // viewType 2 or 8 both select To; as in the From branch, the choice is
                            // made from the From field's text.
                            if(txtFrmAccount.getText().length() > 0){
                                LoadAccounts(2);
                            }
                            else {
                               LoadAccounts(8);
                            }
                        }
    				}
        		}
    		}
    		catch(Exception ex){
    			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
    		}
    	}
    	
    	// Clicked on the Transfer Funds button
    	else if(v.getId() == R.id.btnTransfer) 
    	{
    		// Checks run in this order: network, session, both accounts chosen, accounts
    		// different, amount entered; only when all pass is the confirm dialog shown.
    		try{
					if(!NetworkUtility.isNetworkAvailable(getApplicationContext())){
                    	DialogUtility.ShowNoReturnDialog(this, "No network available.");
                    }
					else if (HasSessionTimedOut()){
                    	onSessionTimeout();
                    }
					else{
						// Check the transfer accounts
						if((_accountTransfer.getFromAccount() != null) && (_accountTransfer.getToAccount() != null)) {
				    		// The same account on both sides is rejected here, before the amount
				    		// is looked at.
				    		if(_accountTransfer.getFromAccount().equalsIgnoreCase(_accountTransfer.getToAccount())) {
				    			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_TransferAccountMatchMessage));
				    		}
				    		else {
								//Check here for an amount entered
								if(this.txtAmount != null && this.txtAmount.length() > 0) {
									//Build message and confirm
									_accountTransfer.setAmount(this.txtAmount.getText().toString());
									
									String message = "";
									
									// For another member's account, the destination part shows the
									// display name, then on a new line its type, the any-member id
									// label and its id.
									if(_accountTransfer.getToAccount().getIsOtherMemberAccount() == true) {
										message = String.format(getResources().getString(R.string.ui_TransferConfirmMessage),
																Formatters.FormatCurrency(Double.parseDouble(_accountTransfer.getAmount())),
																_accountTransfer.getFromAccount().getDisplayName(),
																(_accountTransfer.getToAccount().getDisplayName() + "\n" + 
																 _accountTransfer.getToAccount().getType() + " " +
																 getResources().getString(R.string.ui_AnyMemberIdLabel) + ": " +
																 _accountTransfer.getToAccount().getId()));
									}
									else {
										message = String.format(getResources().getString(R.string.ui_TransferConfirmMessage),
																Formatters.FormatCurrency(Double.parseDouble(_accountTransfer.getAmount())),
																_accountTransfer.getFromAccount().getDisplayName(),
																_accountTransfer.getToAccount().getDisplayName());
									}
									
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(message);
									builder.setTitle(getResources().getString(R.string.ui_TransferConfirmTitle));
									// Only the positive button has a listener, this activity's
									// onClick(DialogInterface, int), which starts the transfer;
									// the negative button only dismisses.
									builder.setPositiveButton(getResources().getString(R.string.ui_ConfirmationPositiveLabel), this);
									builder.setNegativeButton(getResources().getString(R.string.ui_ConfirmationNegativeLabel), null);
									builder.show();
					        	}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(getResources().getString(R.string.ui_MissingTransferAmount));
									builder.setTitle(getResources().getString(R.string.ui_TransferAmountRequiredTitle));
									builder.setPositiveButton(getResources().getString(R.string.ui_ConfirmationOKLabel), null);
									builder.show();
								}
				    		}
						}
						else if(_accountTransfer.getFromAccount() == null) {
							DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_TransferFromAccountMissingMessage));
						}
						else if(_accountTransfer.getToAccount() == null) {
							DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_TransferToAccountMissingMessage));
						}
					}
    		}
    		catch(Exception ex){
    			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
    		}
    	}
    }
    
    /**
     * Request code 0 is the account selector's answer; request code 3 reruns TransferFundsTask,
     * with no AccountTransfer argument, after a session check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
    	switch(requestCode) 
    	{
    		case 0: //When the account select view returns a result
    			if (resultCode == RESULT_OK)
    			{
    				try{
    						// A RESULT_OK with no data, or with an account that does not
    						// deserialize, closes this screen instead of leaving a half-filled
    						// pair.
    						if(data != null){
        						//Get the selected account
    							AccountInfo s = AccountInfoUtility.DeserializeAccountInfo(data.getStringExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM"));
        						
        						if(s != null){
        						
		        						//Set the account txt fields and account objects
		        						if (_accountTransfer.SelectedAccountType == TransferAccountTypes.From) {
		        							// If the new From account equals the current To
		        							// account, the To side is cleared so the pair never
		        							// holds the same account twice.
		        							txtFrmAccount.setText(GetAccountDisplayText(s, TransferAccountTypes.From));
		        							_accountTransfer.setFromAccount(s);
		        							
		                    				//Check to make sure the user does not select the from account twice!
		        							if(_accountTransfer.getToAccount() != null) {
		        			    				if(_accountTransfer.getFromAccount().equalsIgnoreCase(_accountTransfer.getToAccount())) {
		        			    					_accountTransfer.setToAccount(null);
		        			    					txtToAccount.setText("");
		        			    				}
		        							}
		        						} else if(_accountTransfer.SelectedAccountType == TransferAccountTypes.To) {
		        							// True when the amount field has any text. The next
		        							// flag is read from the
		        							// appdata_TransferFundsAmountOverride resource, not
		        							// from anything the user did.
		        							Boolean userHasSelectedAnAmount = (txtAmount.getText().toString().equalsIgnoreCase("") ? false : true);
		        							Boolean userHasEditedTheAmount = Boolean.parseBoolean(getResources().getString(R.string.appdata_TransferFundsAmountOverride));
		        							
		        							// If the to account is not a share and either no amount is entered or overriding the amount is enabled, fill in the payment amount
		            						if(!getResources().getString(R.string.shareType).contains(s.getType().toUpperCase())) {
		            						   // For a To account whose uppercased type is not a
		            						   // substring of the shareType resource, its payment
		            						   // amount fills the amount field when the field is
		            						   // empty or the override flag is true. Example:
		            						   // payment "125.5" with an empty field gives
		            						   // "125.50"; a payment of 0 leaves the field as it
		            						   // was.
		            						   if(!userHasSelectedAnAmount || userHasEditedTheAmount) {
			            							  String strDecimal = "###.00";
			                						  DecimalFormat dFormatter = new DecimalFormat(strDecimal, new DecimalFormatSymbols(Locale.US));
			                						  // "###.00" always gives two decimals and no leading
			                						  // zero: 125.5 becomes "125.50", 1234.567 becomes
			                						  // "1234.57", 0.5 becomes ".50". The separator
			                						  // is always ".".
			                						  String formattedAmount = dFormatter.format(Double.parseDouble(s.getPaymentAmount())).equalsIgnoreCase("$.00") ? "$0.00" : dFormatter.format(Double.parseDouble(s.getPaymentAmount()));
			            	                		  // do not set transfer amount to the payment amount, if the payment amount is 0
			            	                		  if (Double.parseDouble(s.getPaymentAmount()) > 0) {txtAmount.setText(formattedAmount);}
		            						   }
		            						}
		        							
		        							txtToAccount.setText(GetAccountDisplayText(s, TransferAccountTypes.To));
		        							_accountTransfer.setToAccount(s);
		        							
		                    				//Check to make sure the user does not select the to account twice!
		        							if(_accountTransfer.getFromAccount() != null) {
		        			    				// The new To account clears From when their ids
		        			    				// match ignoring case, except when To is another
		        			    				// member's account, whose id can equal a local one.
		        			    				if(_accountTransfer.getToAccount().getId().equalsIgnoreCase(_accountTransfer.getFromAccount().getId()) && _accountTransfer.getToAccount().getIsOtherMemberAccount() == false) {
		        			    					_accountTransfer.setFromAccount(null);
		        			    					txtFrmAccount.setText("");
		        			    				}	
		        							}
		        						}
        						}
        						else {
        							finish();
        						}
        						
        					}
    					
	    					else {
	    						finish();
	    					}
    				}
    				catch(Exception ex){
    					DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
    				}
    			}
    			break;
    		// ActiveTaskName is set before execute so that an MFA prompt during this task leads
    		// onMFACodeCheckComplete to repeat it.
    		case 3:
        		if(HasSessionTimedOut()) {
        			onSessionTimeout();
        		} else {
        			ActiveTaskName = TransferFundsTask.class.getName();
        			_transferTask = new TransferFundsTask(this);
        			_transferTask.execute();        			
        		}
        		break;
    	}
    }
    
    /**
     * Create a formatted text to list accounts in each list view
     * @param account
     * @param accountType
     * @return
     */
    private String GetAccountDisplayText(AccountInfo account, TransferAccountTypes accountType)
    {
    	// Builds a multi-line label: the display name, then balance lines. An account counts as a
    	// share when its uppercased type is a substring of the shareType resource. Shares show
    	// available balance and balance as their show flags allow; non-shares show available
    	// credit (From) or amount due (To), plus balance when allowed. A null account or any other
    	// accountType gives an empty string.
    	String text = "";
		
		if(accountType == TransferAccountTypes.From) {
			if (account != null)
	    	{
	    		text += account.getDisplayName() + "\n";
			    
	    		// Example: a share with both flags set and available balance "50" gives the name,
	    		// an "Avail. Balance:" line with 50 in currency form, then the "Balance:" line
	    		// with no trailing newline.
	    		if(getResources().getString(R.string.shareType).contains(account.getType().toUpperCase()))
	    		{
	    			if(account.showAvailableBalance()) {
	    		    	text += ("Avail. Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getAvailableBalance()))) + "\n";
	    		    }
	    			if(account.showBalance()) {
		    			text += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getBalance()));
		    		}
	    		}
		    	else if(!getResources().getString(R.string.shareType).contains(account.getType().toUpperCase())) 
		    	{
		    		text += "Available Funds: " + Formatters.FormatCurrency(Double.parseDouble(account.getAvailableCredit())) + "\n";
		    		if(account.showBalance()) {
		    			text += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getBalance()));
		    		}
		    	}
	    	}
		}
		else if(accountType == TransferAccountTypes.To) {
			if (account != null)
	    	{
	    		text += account.getDisplayName() + "\n";
			    
	    		// Another member's account shows its type and id instead of balance lines, since
	    		// only those are used for it in the confirm message.
	    		if(account.getIsOtherMemberAccount() == true) {
	    			text += account.getType() + " " + getResources().getString(R.string.ui_AnyMemberIdLabel) + ": " + account.getId();
	    		}
	    		else if(getResources().getString(R.string.shareType).contains(account.getType().toUpperCase()))
	    		{
	    			if(account.showAvailableBalance()) {
	    		    	text += ("Avail. Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getAvailableBalance()))) + "\n";
	    		    }
	    			if(account.showBalance()) {
		    			text += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getBalance()));
		    		}
	    		}
		    	else if(!getResources().getString(R.string.shareType).contains(account.getType().toUpperCase())) 
		    	{
		    		text += "Amount Due: " + Formatters.FormatCurrency(Double.parseDouble(account.getPaymentAmount())) + "\n";

		    		if(account.showBalance()) {
		    			text += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(account.getBalance()));
		    		}
		    	}
	    	}
		}
    	
    	return text;
    }
    
    /**
     * Starts AccountListTask and stores viewType for onAccountListComplete: 1 or 4 lead to a From
     * selection and 2 or 8 to a To selection, and only 1 and 2 can skip the other side.
     */
    private void LoadAccounts(int viewType)
    {
    	ActiveTaskName = AccountListTask.class.getName();
    	
    	accountType = viewType;
    	
    	//Get the accounts
        new AccountListTask(this).execute();
    }    
    
	/**
	 * A null list is handled as a session timeout. Otherwise the list is cached under ACCOUNTLIST
	 * for LoginUtility.GetTimeOut(), so later row taps skip the fetch, and AccountToSkip is reset
	 * to Null before the code sets it again.
	 */
	public void onAccountListComplete(ArrayList<AccountInfo> accountlist)
	{
		ActiveTaskName = "";
		
		if(_accountTransfer == null) {
			_accountTransfer = new AccountTransfer();
		}
		
		//Hide the progress dialog
		HideProgressDialog();
	        	
    	if(accountlist == null) {
			onSessionTimeout();
			return;
		}
	
		//Take the user to the account selection view
	    Intent intent = new Intent(this, (Class<?>) KeysAndCodes.ActivityClasses.get("AccountSelectView"));
	    
	    //Cache the data
	    DataCache.set("ACCOUNTLIST", 
	    		AccountInfoUtility.SerializeAccountInfoList(accountlist), 
	    		LoginUtility.GetTimeOut());
	                			
		// Set the account types to skip.
	    _accountTransfer.AccountToSkip = TransferAccountTypes.Null;
	    
	    _accountTransfer.setAccounts(accountlist);
	    
	    // Example: accountType 2 with three accounts skips From and selects To; with two accounts
	    // nothing is skipped and To is still selected.
	    if(accountType == 2) {
		    if(accountlist != null && accountlist.size() > 2) {
				_accountTransfer.AccountToSkip = TransferAccountTypes.From;
		    }
		    _accountTransfer.SelectedAccountType = TransferAccountTypes.To;
	    }  else if (accountType == 8) {
	    	_accountTransfer.SelectedAccountType = TransferAccountTypes.To;
	    } else if(accountType == 1) {
	    	if(accountlist != null && accountlist.size() > 2) {
	    			_accountTransfer.AccountToSkip = TransferAccountTypes.To;
	    	}
	    	_accountTransfer.SelectedAccountType = TransferAccountTypes.From;
	    } else if(accountType == 4) {
	    	_accountTransfer.SelectedAccountType = TransferAccountTypes.From;
	    }
								
		intent.putExtra("org.bravovan.ibranch.AccountTransfer", 
				TransferUtility.SerializeAccountTransfer(_accountTransfer));

	    // Same request code 0 as the row taps, so the answer is handled in onActivityResult no
	    // matter which path opened the selector.
	    startActivityForResult(intent, 0);
	}
    
    /**
     * Empties the whole cache, ACCOUNTLIST included, but keeps the RemoteDepositInfo value, stored
     * again with timeout 0.
     */
    private void ClearAccountTransactionsFromCache(){
    	String remoteDepositInfo = (String) DataCache.get("RemoteDepositInfo");
    	DataCache.clearAll();
    	//Re-add the remote deposit info
    	DataCache.set("RemoteDepositInfo", remoteDepositInfo, 0);
    }
    
    /**
     * onConfirm event for making a transfer
     */
    public void onClick(DialogInterface dialog, int whichButton)
	{
		// Requires a non-empty stored user token and a live session; if either fails, the
		// session-timeout flow runs and no transfer starts.
		String token = PreferenceUtility.GetUserToken(getApplicationContext());
		 if (token != null && !token.equals("") && !HasSessionTimedOut()){
	        	
	        	//Make sure we still have valid data
	    		if(_accountTransfer != null) {		
		        	//Perform the transfer
			        ActiveTaskName = TransferFundsTask.class.getName();
		    		_transferTask = new TransferFundsTask(this);
		    		_transferTask.execute(_accountTransfer);
	    		}
	    		else
	    			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_TransferAttemptInvalid));
	   	}else {
             onSessionTimeout();
        }
	}

    /**
     * Cuts the amount to at most two digits after the first "."; example: "12.345" has n = 2 and 6
     * - 2 - 1 = 3 digits after it, so the text becomes subSequence(0, 5), "12.34".
     * setTextKeepState fires this watcher again, and that second pass sees two digits and stops.
     * Any exception is swallowed so typing is never interrupted.
     */
    public void afterTextChanged(Editable s)
    {
    	try{
    		String g = s.toString();
    		
	    	int n = g.indexOf(".");
	    	if(n >= 0){
	    		if(g.length() - n - 1 > 2){
	    			if(this.txtAmount != null){
						this.txtAmount.setTextKeepState(this.txtAmount.getText().subSequence(0, n + 3));
	    			}
	    			else{
	    				// Looks the field up again when the field reference is null, then applies
	    				// the same cut.
	    				this.txtAmount = (EditText) this.findViewById(R.id.txtAmount);
						this.txtAmount.setTextKeepState(this.txtAmount.getText().subSequence(0, n + 3));
	    			}
	    		}
	    	}
	    	
    	}catch( Exception ex){
    		//Suppress the error
    	}    	
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after)
    {}

    public void onTextChanged(CharSequence s, int start, int before,
    		int count)
    {}
    
    /**
     * Empties the three text views and both accounts in _accountTransfer; the stored amount is
     * left as it was.
     */
    private void clearTextFields(){
    	if (this.txtAmount != null){
			this.txtAmount.setTextKeepState("");
    	}
    	if (this.txtFrmAccount != null){
    		this.txtFrmAccount.setText("");
    	}
    	if (this.txtToAccount != null){
    		this.txtToAccount.setText("");
    	}

    	if (this._accountTransfer != null){
    		this._accountTransfer.setFromAccount(null);
			this._accountTransfer.setToAccount(null);
    	}
    }
    
    /**
     * Empty; results are handled by the three-argument overload below.
     */
    public void onTransferComplete(String success)
	{}
    
    /**
     * Codes are compared ignoring case against those from Enums: TransferSucceeded, TransferFailed
     * (shows the server's message), FailedLogin (dialog tagged FINISH); any other code clears the
     * whole cache and times the session out. A null code does nothing beyond clearing
     * ANYMEMBERTRANSFERACCOUNT.
     */
    public void onTransferComplete(String transferResultCode, String responseMessage, AccountTransfer transferInfo)
	{
    	ActiveTaskName = "";
    	DataCache.clear("ANYMEMBERTRANSFERACCOUNT");
    	
    	if(transferResultCode != null) {
			if(transferResultCode.equalsIgnoreCase(Enums.Transfer.GetTransferCode(this.getApplicationContext(),"TransferSucceeded"))) 
			{
    			DataCache.clear("ANYMEMBERTRANSFERACCOUNT");
				// Clear the cached data so the accounts are reloaded
				try{
					ClearAccountTransactionsFromCache();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.ui_TransferSuccededMessage));
					// Picks the account shown next in TransactionListView: if the To type,
					// uppercased, is a substring of the uppercased creditCardType resource, the
					// From account is cached; else, when
					// appdata_LoadFromAccountTransactionsAfterTransfer is true and From is set,
					// From; else To. The choice is passed through the ALVSELECTEDACCOUNT cache
					// entry.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							//Forward to the next view, a Transaction List View
							String token = PreferenceUtility.GetUserToken(getApplicationContext());
							boolean authorized = token != null && !token.equals("");
					    	
					    	if(authorized)
					    	{
					    		if (_accountTransfer != null){
				    				if (_accountTransfer.getToAccount() != null && 
				    						getResources().getString(R.string.creditCardType).toUpperCase().contains(_accountTransfer.getToAccount().getType().toUpperCase())) {
				    					Intent intent = new Intent(TransferFundsView.this, (Class<?>) KeysAndCodes.ActivityClasses.get("TransactionListView"));
			    						//Put the selected account in the cache
					    				DataCache.set("ALVSELECTEDACCOUNT", 
					    						AccountInfoUtility.SerializeAccountInfo(_accountTransfer.getFromAccount()), 0);
					    				startActivityForResult(intent, 0);

				    				} else if (_accountTransfer.getFromAccount() != null
				    						&& Boolean.parseBoolean(getResources().getString(R.string.appdata_LoadFromAccountTransactionsAfterTransfer))) {
				    					Intent intent = new Intent(TransferFundsView.this, (Class<?>) KeysAndCodes.ActivityClasses.get("TransactionListView"));
			    						//Put the selected account in the cache
				    					DataCache.set("ALVSELECTEDACCOUNT", 
						    					AccountInfoUtility.SerializeAccountInfo(_accountTransfer.getFromAccount()), 0);
			    						startActivityForResult(intent, 0);
				    				} else if (_accountTransfer.getToAccount() != null ) {
				    					Intent intent = new Intent(TransferFundsView.this, (Class<?>) KeysAndCodes.ActivityClasses.get("TransactionListView"));
			    						//Put the selected account in the cache
				    					DataCache.set("ALVSELECTEDACCOUNT", 
				    							AccountInfoUtility.SerializeAccountInfo(_accountTransfer.getToAccount()), 0);
			    						startActivityForResult(intent, 0);
									}
					    		}
					    	}
					    	else
					    		onSessionTimeout();
					    	// Runs on every path, timeout included, and clears the accounts in
					    	// _accountTransfer, which is why they are read above first.
					    	clearTextFields();
						}
					});
					builder.show();
					// Clear account textfields
					this.txtFrmAccount.setText("");
					this.txtToAccount.setText("");
					this.txtAmount.setText("");
				}
				catch(Exception ex){
					DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
				}
			}
			else if(transferResultCode.equalsIgnoreCase(Enums.Transfer.GetTransferCode(this.getApplicationContext(), "TransferFailed"))){
				DialogUtility.ShowNoReturnDialog(this, responseMessage);
			} else if (transferResultCode.equalsIgnoreCase(Enums.Login.GetLoginCode(this.getApplicationContext(),"FailedLogin"))) {
				DialogUtility.ShowNoReturnDialog(this, "Login failed.", "FINISH");
			} else {
				DataCache.clearAll();
				onSessionTimeout();
			}
    	}
	}
    
    //Handle the result of the MFA code check
	public void onMFACodeCheckComplete(boolean isValid, String MFACode)
	{
		// The base class handles the check first. On a valid code it is stored and the task named
		// in ActiveTaskName is repeated: LoadAccounts with the saved accountType resumes the same
		// row flow, and a transfer reruns with the current _accountTransfer. Both task callbacks
		// reset ActiveTaskName to empty, so a finished task is not repeated.
		super.onMFACodeCheckComplete(isValid, MFACode);
		
		if(isValid == true) {
			//Store the new MFACode
			PreferenceUtility.SetStoredMFACode(getApplicationContext(), MFACode);
			
			//Get the accounts again
			if(ActiveTaskName == AccountListTask.class.getName()) {
				LoadAccounts(accountType);
			}
			//Transfer the funds again
			else if(ActiveTaskName == TransferFundsTask.class.getName()) {
				ActiveTaskName = TransferFundsTask.class.getName();
	    		_transferTask = new TransferFundsTask(this);
	    		_transferTask.execute(_accountTransfer);
			}
		}
	}
}
