/*
 * Lets the user pick one account for a remote deposit from a list split into sections by account
 * type. onCreate sets up the optional title bar, then uses the list stored in the DataCache under
 * ACCOUNTLIST if it deserializes, or else starts an AccountListTask whose onAccountListComplete
 * caches the fetched list before showing it. Both paths end in loadAccountList, which keeps only
 * remote-deposit accounts. A tap serializes the chosen account into the calling Intent and returns
 * it.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.GroupedListItemAdapter;
import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.ListItemAdapterUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.tasks.AccountListTask;

/**
 * Lists only remote-deposit-enabled accounts, grouped by type. Returns the pick serialized under
 * "org.bravovan.ibranch.ACCOUNTSELECTEDITEM".
 */
public class RemoteDepositAccountSelectView extends BaseListView implements AccountListTask.OnAccountListTaskCompleteListener {

	/**
	 * Static and read only in onCreate, so it must be set before the activity starts to take
	 * effect.
	 */
	public static class Settings {
		public static boolean ShowTitleBar = false;
	}
	
	private RelativeLayout TitleBar;
	private ImageButton btnCloseWindow;
	private TextView txtTitle;	
	
	/**
	 * Set only when no cached list was found, or again after an MFA check sends the user back.
	 */
	private AccountListTask _accountListTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.accountlist_selectview);

		TitleBar = null;
		btnCloseWindow = null;
		txtTitle = null;
		_accountListTask = null;
		
		//Setup local objects
		TitleBar = (RelativeLayout)findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton)findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView)findViewById(R.id.txtTitle);		
		
		//Check to see if the Title Bar should be displayed or not.
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else {
			if (TitleBar != null) {
				TitleBar.setVisibility(View.GONE);
			}
		}
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_BillPayAccountSelectViewTitle);
		}
		
		
		// Any exception while reading the cache or starting the fetch shows the standard error
		// dialog and closes the screen.
		try {
			//Pull the Intent for the call
			final Intent intent = getIntent();
			
			if (intent == null) {
				finish();
			}
			//Check for timeout
			if (HasSessionTimedOut()) {
				onSessionTimeout();
			}
			
			//Check to see if we have an accountlist already stored in the DataCache
			ArrayList<AccountInfo> _accountlist = AccountInfoUtility.DeserializeAccountInfoList((String)DataCache.get("ACCOUNTLIST"));
				if (_accountlist != null) {
					loadAccountList(_accountlist);
			
			} else {
			
				//Retrieve the account list
				_accountListTask = new AccountListTask(this);
				_accountListTask.execute();
			
			}
		} catch (Exception ex) {
			DialogUtility.ShowNoReturnDialog(this, this.getResources().getString(R.string.ui_StandardErrorMessage));
			finish();
		}
	}
	
	private void loadAccountList(ArrayList<AccountInfo> accountList)
	{
		//Filter the list for this view
		ArrayList<IAdapter> aryList = new ArrayList<IAdapter>(FilterAccount(accountList));
		// Sections follow the order of this array; a type with no matching accounts gets no
		// section, and each header is the type description with an s appended.
		String[] aryGroups = (String[])getResources().getStringArray(R.array.ui_AccountSelectViewTypeSortOrder);
		
		GroupedListItemAdapter adapter = new GroupedListItemAdapter(this);
		for (String netGroupName : aryGroups) {
			ArrayList<IAdapter> aryItems = ListItemAdapterUtility.FilterByGroupName(aryList, netGroupName);
			ListItemAdapter item = new ListItemAdapter(this, R.layout.accountlist_row, R.id.alr_row, aryItems, 1);
			if (aryItems.size() > 0) {
					item.setJustificationType("Left");
					adapter.addSection(Enums.AccountType.GetAccountTypeDescription(netGroupName) + "s", item);
			}
		}
		
		//Bind the data to the listview
		setListAdapter(adapter);
	}
	
	
	/**
	 * Removes, in place, every account whose remote deposit flag is false and returns the same
	 * list object. Stepping i back after a removal rechecks the slot the next account shifted
	 * into: for flags false, false, true, index 0 is removed twice and only the third account
	 * remains.
	 */
	protected ArrayList<AccountInfo> FilterAccount(ArrayList<AccountInfo> list) {
		for (int i = 0; i < list.size(); i++) {
				//Check for Remote Deposit
				if (!list.get(i).getRemoteDepositEnabled()) {
					list.remove(i);
					i--;
				}
		}
		return list;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final Intent intent = getIntent();
		// When the item at the position is null, no extra is added but RESULT_OK is still
		// returned, so callers must check for the extra.
		AccountInfo account = (AccountInfo)l.getItemAtPosition(position);
		
		if (account != null) {
			intent.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM", AccountInfoUtility.SerializeAccountInfo(account));
		} 
		
		//Finish
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The full list is cached before loadAccountList filters it in place, so the cache still holds
	 * accounts without remote deposit; the entry expires with the login timeout.
	 */
	@Override
	public void onAccountListComplete(ArrayList<AccountInfo> accountList) {
		//Save the account list to the session data cache for future use
		DataCache.set("ACCOUNTLIST", AccountInfoUtility.SerializeAccountInfoList(accountList), LoginUtility.GetTimeOut()); 
		
		//Load the information into the view
		loadAccountList(accountList);
	}

	/**
	 * The base class handles the MFA result first; a true pathBack starts a new fetch and replaces
	 * the task reference.
	 */
	@Override
	public void onMFACodeCheckComplete(boolean pathBack, String responseCode) {
		super.onMFACodeCheckComplete(pathBack, responseCode);
		if (pathBack) {
			//Retrieve the account list
			_accountListTask = new AccountListTask(this);
			_accountListTask.execute();
		}
	}
}
