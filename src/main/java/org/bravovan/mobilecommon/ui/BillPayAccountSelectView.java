/*
 * Shows a list of the accounts that have bill pay enabled, grouped by account type, and sends the
 * tapped account back to the caller as a serialized extra on the Intent that launched the screen.
 * onCreate sets up the optional title bar from the static Settings flag and checks the session. It
 * then fills the list from the "ACCOUNTLIST" DataCache entry, or starts an AccountListTask when
 * that entry yields no list. The task's callback caches the list and fills the screen. FillList
 * removes accounts without bill pay, then adds one section per account type, in the order given by
 * the ui_AccountSelectViewTypeSortOrder array.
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

public class BillPayAccountSelectView extends BaseListView implements AccountListTask.OnAccountListTaskCompleteListener
{
	/**
	 * Created only when no cached account list is available; its result arrives in
	 * onAccountListComplete.
	 */
	private AccountListTask accountsTask;

	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	public static class Settings
	{
		/**
		 * Static, so every instance shares one value, and it is read during each onCreate; set it
		 * before the screen is launched.
		 */
		public static boolean ShowTitleBar = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.accountlist_selectview);
		
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		// Each layout view is null-checked, so a layout without a title bar, close button or title
		// still works.
		if(TitleBar != null)
		{
			if(Settings.ShowTitleBar)
			{
				TitleBar.setVisibility(View.VISIBLE);
			}
			else
			{
				TitleBar.setVisibility(View.GONE);
			}
		}
		
		if(btnCloseWindow != null)
		{
			btnCloseWindow.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		
		if(txtTitle != null)
		{
			if(TitleBar != null && Settings.ShowTitleBar)
			{
				//set the title
				txtTitle.setText(R.string.ui_BillPayAccountSelectViewTitle);
			}
		}
		
		try
		{
			// The session is checked before any cached data is read; a timed-out session skips
			// loading completely.
			if(HasSessionTimedOut())
			{
				onSessionTimeout();
			}
			else
			{
				Intent oIntent = getIntent();
				if(oIntent == null)
				{
					//close the screen
					finish();
				}
				else
				{
					// When deserializing the cached entry gives null, the list is loaded by the
					// background task instead.
					ArrayList<AccountInfo> accountList = AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST"));
					
					if(accountList != null)
					{
						FillList(accountList);
					}
					else
					{
						//no cached accounts, load them in the background
						accountsTask = new AccountListTask(this);
						accountsTask.execute();
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception during setup shows the standard error and closes the screen.
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage));
			finish();
		}
	}
	
	/**
	 * Removes entries from the passed list in place and returns that same list; null is returned
	 * unchanged. Example: [A on, B off, C off, D on] leaves [A, D].
	 */
	protected ArrayList<AccountInfo> FilterAccount(ArrayList<AccountInfo> originalList)
	{
		if(originalList != null)
		{
			for(int i=0;i<originalList.size();i++)
			{
				//keep only bill pay enabled accounts
				if(!originalList.get(i).getBillPayEnabled())
				{
					originalList.remove(i);
					// Stepping back one index rechecks the element that moved into slot i after a
					// removal; without it, C in the example would be skipped.
					i--;
				}
			}
		}
		
		return originalList;
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)
	{
		super.onListItemClick(parent, v, position, id);
		
		Intent oIntent = getIntent();
		
		AccountInfo selectedItem = (AccountInfo) parent.getItemAtPosition(position);
		
		if(selectedItem != null)
		{
			// The selected account is serialized into the same Intent that started the screen and
			// returned with RESULT_OK.
			oIntent.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM", AccountInfoUtility.SerializeAccountInfo(selectedItem));
			setResult(RESULT_OK, oIntent);
			finish();
		}
		else
		{
			setResult(RESULT_CANCELED, oIntent);
			finish();
		}
	}

	@Override
	public void onAccountListComplete(ArrayList<AccountInfo> accountList)
	{
		// The task reports failure as a null list, which is treated as a session timeout.
		if(accountList == null)
		{
			onSessionTimeout();
		}
		else
		{
			// The full list is cached under the login timeout before FillList runs. FilterAccount
			// then changes this list in memory, but the cache keeps the unfiltered copy.
			DataCache.set("ACCOUNTLIST", AccountInfoUtility.SerializeAccountInfoList(accountList), LoginUtility.GetTimeOut());
			FillList(accountList);
		}
	}

	public void FillList(ArrayList<AccountInfo> accountList)
	{
		ArrayList<IAdapter> filteredAccounts = new ArrayList<IAdapter>(FilterAccount(accountList));

		//create an instance of the grouped list item adapter
		GroupedListItemAdapter groupedListItemAdapter = new GroupedListItemAdapter(this);

		//add the different type sections in the account list in the configured sort order
		String[] typeSortOrder = getResources().getStringArray(R.array.ui_AccountSelectViewTypeSortOrder);

		for(String s : typeSortOrder)
		{
			// Takes the accounts whose group name matches this type code from the sort-order
			// array.
			ArrayList<IAdapter> adapter = ListItemAdapterUtility.FilterByGroupName(filteredAccounts, s);
			ListItemAdapter listItemAdapter = new ListItemAdapter(this, R.layout.accountlist_row, R.id.alr_row, adapter, 1);

			// Types with no matching accounts get no section, so no empty headers appear.
			if(adapter != null && adapter.size() > 0)
			{
				listItemAdapter.setJustificationType("Left");
				// The section header is the type's description with an "s" added.
				groupedListItemAdapter.addSection(Enums.AccountType.GetAccountTypeDescription(s) + "s", listItemAdapter);
			}
		}

		setListAdapter(groupedListItemAdapter);
	}

}
