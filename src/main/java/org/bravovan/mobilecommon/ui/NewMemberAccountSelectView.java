/*
 * Collects another member's last name, member number and account id, and returns them as one
 * serialized AccountInfo marked as another member's account. onCreate wires the views, applies the
 * static title-bar flag and pre-fills the form from the entry cached under
 * "ANYMEMBERTRANSFERACCOUNT". onClick on the save button validates the three fields, builds and
 * serializes the account, replaces that cache entry and returns it to the caller with RESULT_OK.
 * Settings.ShowTitleBar is read only in onCreate, so it must be set before the activity starts.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;

public class NewMemberAccountSelectView extends BaseView implements View.OnClickListener {
	/**
	 * Characters allowed in the last name besides a space, loaded from a string resource in
	 * onCreate before the text watcher is attached.
	 */
	private String AlphaChars;
	private Button submitBtn = null;
	private EditText accountText = null;
	private EditText nameText = null;
	private EditText idText = null;
	private RadioButton shareSelect = null;
	private RadioButton loanSelect = null;
	private TextView TransferFundsLabel = null;
	
	
	
	//added for titlebar
  	private RelativeLayout TitleBar = null;
  	private ImageButton btnCloseWindow = null;
  	private TextView txtTitle = null;
    //end titlebar
	
	public static class Settings {
		//added for titlebar
		public static boolean ShowTitleBar = false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.newmemberview);
	    
	    //titlebar
		AlphaChars =  getResources().getString(R.string.AlphaChars);
		
		// The title-bar views are looked up and null-checked because some layouts may not contain
		// them.
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		// Closing returns RESULT_CANCELED with no extra, so the caller receives no account.
		if (btnCloseWindow != null)
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_AnyMemberTitle);
		}
		// Unlike the title-bar views, this label is not null-checked, so the layout must contain
		// it.
		TransferFundsLabel = (TextView) findViewById(R.id.TransferFundsLabel);
		if (Settings.ShowTitleBar) {
			TransferFundsLabel.setVisibility(View.GONE);	
		}
		//end titlebar
		
		submitBtn =  (Button) findViewById(R.id.btnSaveMember);
		
		shareSelect = (RadioButton) findViewById(R.id.ShareIdbtn);
		loanSelect = (RadioButton) findViewById(R.id.LoanId);
		
		accountText = (EditText) findViewById(R.id.Account);
		nameText =  (EditText) findViewById(R.id.LastName);
		idText = (EditText) findViewById(R.id.ShareId);
		
		// The id field is the last input, so it gets Done, while the two earlier fields get Next.
		idText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		accountText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		nameText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// strip characters from the last name that are neither spaces nor allowed letters
		nameText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable e)
			{
				int i = 0;
				String theChar = ""; 
				// Each character is compared as a one-character string against AlphaChars, and a
				// rejected one is deleted in place in the Editable.
				for(i=0; i<e.length(); i++) {
					theChar = "" + e.charAt(i);
					if( !theChar.equals(" ") && !AlphaChars.contains(theChar) ) {
				
						e.delete(i,i+1);
					}
				} 
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		        
         // This entry is written by onClick below, so reopening the screen shows the last account
         // entered.
         String acctString = (String)DataCache.get("ANYMEMBERTRANSFERACCOUNT");
		 
		 if (acctString != null && !acctString.equalsIgnoreCase("")) { 

			 AccountInfo acct = AccountInfoUtility.DeserializeAccountInfo(acctString);
			 
			 // Any type other than "SHARE" checks the loan button.
			 if (acct.getType().equalsIgnoreCase("SHARE")) {
				 shareSelect.setChecked(true);
			 }
			 else {
				 loanSelect.setChecked(true);
			 }
			 			 
			 nameText.setText(acct.getOtherMember().getLastName());
			 // The account field holds the member ID and the id field holds the account id;
			 // onClick reads them back the same way.
			 accountText.setText(acct.getOtherMember().getMemberID());
			 idText.setText(acct.getId());
		 }
		 
		 submitBtn.setOnClickListener(this);
 
	}
	
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnSaveMember) {
		
			
			// Fields are checked in the order name, account, id, and only the first empty one is
			// reported; the screen stays open until all three are filled.
			if (nameText.getText().toString() == null || nameText.getText().toString().equalsIgnoreCase(""))
			{
		
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NewMemberLastNameRequired));
			}
			else if (accountText.getText().toString() == null || accountText.getText().toString().equalsIgnoreCase(""))
			{
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NewMemberAccountRequired));
			}
			else if (idText.getText().toString() == null || idText.getText().toString().equalsIgnoreCase(""))
			{
			
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NewMemberAccountIdRequired));
			}
			else
			{
				AccountInfo info = new AccountInfo();
				info.setIsOtherMemberAccount(true);
				info.setShowAvailableBalance(false);
				MemberInfo mem = new MemberInfo();
				mem.setLastName(nameText.getText().toString());
				mem.setMemberID(accountText.getText().toString());
				
				String accountid = idText.getText().toString();
				String indicator = "";
				// Only an uppercase 'L' or 'S' counts as a prefix: "L45" is kept as is, while
				// "123" becomes "S123" with share checked or "L123" with loan checked. The
				// empty-id check above keeps charAt(0) in range.
				if (accountid.charAt(0) == 'L' || accountid.charAt(0) == 'S')
				{
					indicator = "";
				}
				else
				{
				
					if (shareSelect.isChecked())
					{
						indicator = "S";
					}
					else
					{
						indicator = "L";
					}
				}
				
				info.setId(indicator.concat(accountid));
				
				info.setOtherMember(mem);
				info.setDisplayName(mem.getLastName() + " (Account: #" + mem.getMemberID() + ")");
				// The type follows the first character of the final id, so "L45" gives LOAN even
				// if the share button was checked.
				info.setType(info.getId().charAt(0) == 'L' ? "LOAN" : "SHARE");
				
				Intent router = getIntent();	
				String marshalledItem = AccountInfoUtility.SerializeAccountInfo(info);
				
				// Clearing before setting replaces the previous entry that onCreate reads for
				// pre-filling.
				DataCache.clear("ANYMEMBERTRANSFERACCOUNT");
				DataCache.set("ANYMEMBERTRANSFERACCOUNT", marshalledItem, 0);
				
				// The same extra key is used by OtherMemberAccountSelectView to return its
				// selection.
				router.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM", marshalledItem);
			    // The launching intent is reused as the result intent, so its other extras go back
			    // to the caller too.
			    setResult(RESULT_OK, router);
			    
				finish();
			}
		}
	}
}
