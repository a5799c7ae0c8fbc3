/*
 * Lists the user's accounts, grouped into sections by account type, and opens a transaction list
 * for the selected account. Setup first checks the session, then uses the serialized "ACCOUNTLIST"
 * cache entry when it has accounts. Otherwise it starts AccountListTask, which calls back
 * onAccountListComplete, and that callback caches the result and builds the list. After a
 * successful MFA check the accounts are loaded again.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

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
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class AccountListView extends BaseListView implements AccountListTask.OnAccountListTaskCompleteListener {

	private AccountListTask accountsTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview); 
		SetupView();
	}
	
		
	protected void SetupView() {
		
		try {
			if (!HasSessionTimedOut()) {
				// A missing cache entry is passed straight to the deserializer; the branch below
				// allows for either a null or an empty result.
				ArrayList<AccountInfo> aiList =  
						AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST"));
				// A null or empty cached list both trigger a server load, never an empty screen.
				if (aiList != null && aiList.size() > 0)
					FillList(aiList);
				else
					LoadAccounts();
			} else {
				onSessionTimeout();
			}
		} catch (Exception e) {
			DialogUtility.ShowNoReturnDialog(AccountListView.this,e.getMessage());
		}
    }

	public void FillList(ArrayList<AccountInfo> aiList) {
		if (aiList != null && aiList.size() > 0) {
			
			//create duplicate list for group filtering 
			final ArrayList dupList = new ArrayList(aiList);
			GroupedListItemAdapter gla = new GroupedListItemAdapter(AccountListView.this);
			
			// Sections follow the order of the ui_AccountTypeSortOrder array; types missing from
			// that array never appear in the list.
			String[] groupNames = getResources().getStringArray(R.array.ui_AccountTypeSortOrder);
			for (String accountType : groupNames){
				ArrayList<IAdapter> filteredList = ListItemAdapterUtility.FilterByGroupName(dupList, accountType);
				if (filteredList != null && filteredList.size() > 0) {
					ListItemAdapter lla = new ListItemAdapter(AccountListView.this, R.layout.listviewitem, R.id.lblItemBody, filteredList);
					lla.setJustificationType("Right");
					lla.setBoldBody(true);
					lla.setShowHeader(true);
					lla.setMoreIcon(R.drawable.listitemselect);
					// The header is the type description with "s" appended, so a description of
					// "Loan" gives the header "Loans".
					gla.addSection(Enums.AccountType.GetAccountTypeDescription(accountType) + "s", lla);
				}
			}
			setListAdapter(gla);
			
		
		} else if (aiList != null && aiList.size() <= 0)
			DialogUtility.ShowNoReturnDialog(AccountListView.this,getResources().getString(R.string.ui_NoAccountsList));
		else 
			onSessionTimeout();
			
	}

	private void LoadAccounts() {
		// A new task is created on each call because an AsyncTask can only be executed once.
		accountsTask = new AccountListTask(AccountListView.this);
		accountsTask.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		try {
			AccountInfo ai = (AccountInfo)l.getItemAtPosition(position);
			if (ai != null) {
				String accountCode = ai.getType();
				// Blocked types, or accounts with showTransactions false, get a message. An
				// account that passes this check but fails the NoPopUp check below gets no
				// response at all.
				if (Enums.AccountTypesTransactionsNotAllowed.TransactionsAllowed(accountCode) && ai.showTransactions()) {
					if (Enums.AccountTypesTransactionsNotAllowedNoPopUp.TransactionsAllowed(accountCode)) {
						Intent intent = new Intent(AccountListView.this,KeysAndCodes.ActivityClasses.get("TransactionListView"));
						// The selected account goes to the next screen through the cache, not
						// through Intent extras.
						DataCache.set("ALVSELECTEDACCOUNT", AccountInfoUtility.SerializeAccountInfo(ai), 0);
						startActivityForResult(intent, 0);
					}
				} else {
					DialogUtility.ShowNoReturnDialog(AccountListView.this,getResources().getString(R.string.ui_TransactionsNotAllowed));
				}
			}
		} catch (Exception e) {
			DialogUtility.ShowNoReturnDialog(AccountListView.this,getString(R.string.ui_StandardErrorMessage));
		}
	}

	@Override
	public void onAccountListComplete(ArrayList<AccountInfo> aiList) {
		// Caches the list with the login timeout as its lifetime, so later setups reuse it until
		// it expires.
		DataCache.set("ACCOUNTLIST",AccountInfoUtility.SerializeAccountInfoList(aiList),LoginUtility.GetTimeOut());
		FillList(aiList);
	}

	@Override
	public void onMFACodeCheckComplete(boolean mfaProcessed, String question) {
		super.onMFACodeCheckComplete(mfaProcessed, question);
		if (mfaProcessed) {
			LoadAccounts();
		}
	}
}
