/*
 * Lets the user pick the source or destination account for a transfer and returns the choice to
 * the caller as a serialized extra. The AccountTransfer arrives serialized in the intent.
 * SetupView filters its accounts by transfer direction, adds cached other-member entries when
 * picking a destination, and builds a grouped list whose sections follow a string-array order.
 * When no member list is cached and other-member transfers are enabled, it starts OtherMembersTask
 * instead; that task's callback caches the members and calls SetupView again. Picking a member
 * opens a follow-up picker with request code 0, and a selection returned from it is passed
 * straight back to the caller.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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
import org.bravovan.mobilecommon.data.AccountTransfer;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.data.TransferAccountTypes;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.ListItemAdapterUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.TransferUtility;
import org.bravovan.mobilecommon.tasks.OtherMembersTask;

public class AccountSelectView  extends BaseListView implements OtherMembersTask.onMembersCompleteListener {
	
	public static class Settings {
		/**
		 * Static, so a value set by the launching code applies to every instance until changed.
		 */
		public static boolean ShowTitleBar = false;
	}
	
	/**
	 * Kept so a configuration change can cancel a running fetch before SetupView possibly starts
	 * another.
	 */
	private OtherMembersTask memberTask;
	
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.accountlist_selectview);
        SetupView();
    }	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cancelling first stops two member fetches from running at once when SetupView finds the
		// cache still empty.
		if (memberTask != null && memberTask.getStatus() == AsyncTask.Status.RUNNING){
			memberTask.cancel(true);
		}
		SetupView();
	}
	
	/**
	 * Runs from onCreate, after configuration changes and after members load, so it re-reads the
	 * views and intent each time and rebuilds the adapter from scratch.
	 */
	public void SetupView(){
		
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);		
		
		//set the title bar visibility
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}		
		
		//set the button click listeners
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result code 0 equals RESULT_CANCELED.
					setResult(0);
					finish();
				}
			});
		}	
		
		//set the text of the titlebar
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar){
			txtTitle.setText(R.string.ui_AccountSelectViewTitle);
		}
		
		Intent intent = getIntent();
		if (intent == null){
			finish();
		}	
		
		//retrieve the parameters from the calling list view
		AccountTransfer accountTransfer = TransferUtility.DeserializeAccountTransfer(intent.getStringExtra("org.bravovan.ibranch.AccountTransfer"));
		
		//check the cache for other member calls
		String cacheStr = (String)DataCache.get("OTHERMEMBERS");
		
		//check to see if the session has timed out
		if (this.HasSessionTimedOut()){
			onSessionTimeout();
		
		//if there is nothing in the cache and the calling view is to_accounts and other member transfers are allowed call the web service and pick up a list of members
		} else if (cacheStr == null && accountTransfer.SelectedAccountType == TransferAccountTypes.To && Boolean.parseBoolean(getResources().getString(R.string.appdata_EnableOtherMemberTransfers))){
			// onMembersComplete fills the cache and re-enters SetupView, which then takes the else
			// branch.
			memberTask = new OtherMembersTask(this);
			memberTask.execute();
		
		//we should have something in cache or a transfer from another member account
		} else {
			try{			
				
				// A missing cache entry parses as false, so the any-member row is left out.
				boolean isAnyMemberEnabled = Boolean.parseBoolean((String)DataCache.get("TRANSFERTOANYENABLED")); 
				
				ArrayList<MemberInfo> members = AccountInfoUtility.DeserializeMemberInfoList(cacheStr);			
				
				setTitle(GetAccountSelectTitle(accountTransfer));
				
				if (accountTransfer.getAccounts() != null){
					// Read before the adapter is replaced so the scroll position survives a
					// rebuild; -1 means nothing is laid out yet, which the selection below turns
					// into 0.
					int posVisible = getListView().getLastVisiblePosition();
					
					// FilterAccount removes entries from the transfer's own account list.
					ArrayList<AccountInfo> originalAccountList = GetAccounts(accountTransfer);
						
					// Accounts and members share one IAdapter list, so each group filter can pick
					// either kind by group name.
					ArrayList<IAdapter> filteredAcctList =  new ArrayList<IAdapter>();
					filteredAcctList.addAll(originalAccountList);
					
					if (accountTransfer.SelectedAccountType == TransferAccountTypes.To && Boolean.parseBoolean(getResources().getString(R.string.appdata_EnableOtherMemberTransfers))){
						filteredAcctList.addAll(members);
					}
					
					GroupedListItemAdapter groupedAdapter = new GroupedListItemAdapter(this);
					ArrayList<IAdapter> filt = null;
					
					String[] sArray = getResources().getStringArray(R.array.ui_AccountSelectViewTypeSortOrder); //this will be in order defined in string
					// Each group name in the resource order yields at most one section.
					for (String s : sArray) {
					
						//filter the adapter based on the group name
						filt = ListItemAdapterUtility.FilterByGroupName(filteredAcctList, s);
						
						//stick an additional MemberInfo record in there if in the members section and a to account
						if (s.equalsIgnoreCase("OTHERMEMBER") && accountTransfer.SelectedAccountType == TransferAccountTypes.To && isAnyMemberEnabled){
							// A MemberInfo carrying only the any-member label; onListItemClick
							// recognises this row by that label.
							MemberInfo newMemberInfo = new MemberInfo();
							newMemberInfo.setDisplayName(getResources().getString(R.string.AnyMemberLabel));
							filt.add(newMemberInfo);
						}			
						
						//create an adapter for the filtered list
						ListItemAdapter adapter = new ListItemAdapter(this, R.layout.accountlist_row, R.id.alr_row, filt, 1);			
						
						//add the filtered group to the listview
						if (filt.size() > 0) {
							if (s.equalsIgnoreCase("OTHERMEMBER")){
								// Member rows use a different justification from account rows.
								adapter.setJustificationType("CV");
							} else {							
								adapter.setJustificationType("Left");
							}
							
							adapter.setBoldBody(true);
							adapter.setShowHeader(true);
							
							if (!s.equalsIgnoreCase("OTHERMEMBER")){
								// The section title is the type description plus "s"; for example,
								// a description "Loan" gives "Loans".
								groupedAdapter.addSection(Enums.AccountType.GetAccountTypeDescription(s) + "s", adapter);
							} else if (Boolean.parseBoolean(getResources().getString(R.string.appdata_EnableOtherMemberTransfers))){
								groupedAdapter.addSection(Enums.AccountType.GetAccountTypeDescription(s) + "s", adapter);
							}
						}
					}				
					
					setListAdapter(groupedAdapter);
					
					getListView().setSelection(posVisible > -1 ? posVisible : 0);
				} else {
					// A transfer with no accounts leaves nothing to choose, so the view closes.
					finish();
				}			
			} catch (Exception ex){
				// Any failure while deserializing or building the list shows a generic error and
				// closes the view.
				ex.printStackTrace();
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage));
				finish();
			}
		}
	}
	
	private ArrayList<AccountInfo> GetAccounts(AccountTransfer accountTransfer){
		// A null transfer gives null rather than an empty list.
		return accountTransfer != null ? FilterAccount(accountTransfer.getAccounts(), accountTransfer.SelectedAccountType) : null;
	}
	
	/**
	 * Returns fixed English titles; a null transfer or one with neither direction gets the generic
	 * title.
	 */
	protected String GetAccountSelectTitle(AccountTransfer accountTransfer){
		if (accountTransfer == null){
			return "List of Accounts";
		} else if (accountTransfer.SelectedAccountType == TransferAccountTypes.From){
			return "Transfer From Account";
		} else if (accountTransfer.SelectedAccountType == TransferAccountTypes.To){
			return "Transfer To Account";
		} else {
			return "List of Accounts";
		}
	}
	
	/**
	 * Edits and returns the passed list itself. An account is dropped when it is flagged invalid
	 * for the direction, or when its type is found by substring search in the resource string
	 * rather than by exact token. With no direction set, nothing is removed.
	 */
	protected ArrayList<AccountInfo> FilterAccount(ArrayList<AccountInfo> originalList, TransferAccountTypes selectedAccountType) {
		
		//grab a list of accounts to override
		String notDestinationTypes = getResources().getString(R.string.AccountTypesNotTransferDestination);
		String notSourceTypes = getResources().getString(R.string.AccountTypesNotTransferSource);
		AccountInfo account = null;
		
		if (originalList != null){
			
			for (int i = 0; i < originalList.size(); i++){
				account = originalList.get(i);
				
				if(selectedAccountType == TransferAccountTypes.From && (!account.isValidTransSource() || notSourceTypes.contains(account.getType())) ){
					originalList.remove(i);
					// Stepping i back after a removal revisits the element that shifted into index
					// i. For example, removing index 2 of 5 moves the old index 3 to 2, and i--
					// followed by i++ checks index 2 again.
					i--;
				} else if (selectedAccountType == TransferAccountTypes.To  && (!account.isValidTransDestination() || notDestinationTypes.contains(account.getType())) ){
					originalList.remove(i);
					i--;
				}
			}
		}		
		
		return originalList;
	}	
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
    	
    	// The session is checked again on click, since time may have passed since the list was
    	// built.
    	if (HasSessionTimedOut()){
    		onSessionTimeout();
    	} else {
    	
	    	AccountInfo selectedItem = null;
	    	MemberInfo selectedItem2 = null;
	    	String serializedString = null;
	    	Intent intent1 = null;
	    	Intent parentIntent = getIntent();
	    	
	    	//decide whether the user selected an account or another member
	    	if (l.getItemAtPosition(position) != null && l.getItemAtPosition(position).getClass() == MemberInfo.class){
	    		
	    		selectedItem2 = (MemberInfo)l.getItemAtPosition(position);
	    		
		    	//if it's any member then launch a new activity to pull up manual account info
	    		if (selectedItem2.getDisplayName().equalsIgnoreCase(getResources().getString(R.string.AnyMemberLabel))){
					
					// The synthetic any-member row is matched by its label. The static setting is
					// changed before launch so the next view shows its title bar.
					NewMemberAccountSelectView.Settings.ShowTitleBar = true;				
					intent1 = new Intent(this, NewMemberAccountSelectView.class);
	        		startActivityForResult(intent1, 0);
	    		
	    		//if they selected a member then launch a new activity to pick up the member's accounts
	    		} else {
	        		// Static settings for the member picker are set before it starts, since it
	        		// reads them during its own setup.
	        		OtherMemberAccountSelectView.Settings.HideImageTitle = true;
	        		OtherMemberAccountSelectView.Settings.ShowTitleBar = true;
	        		
	        		serializedString = AccountInfoUtility.SerializeMemberInfo(selectedItem2);
	        		intent1 = new Intent(this, OtherMemberAccountSelectView.class);
	        		// The chosen member travels serialized under the same extra key the result
	        		// comes back with.
	        		intent1.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM", serializedString);
	        		// Request code 0 is the only code onActivityResult forwards.
	        		startActivityForResult(intent1, 0);
	    		}				
	    		
	        //user selected a regular onus account
	    	} else {
	    	
		    	selectedItem = (AccountInfo)l.getItemAtPosition(position);
		    	
		    	if (selectedItem != null && parentIntent != null) {
		    		// The result reuses the incoming intent, so the caller gets its original
		    		// extras back along with the selection.
		    		parentIntent.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM",  AccountInfoUtility.SerializeAccountInfo(selectedItem));
		            setResult(RESULT_OK, parentIntent);
					finish();
		    	} else {
		    		// A null row returns RESULT_CANCELED with whatever intent this view was
		    		// started with.
		    		setResult(RESULT_CANCELED, parentIntent);
					finish();
		    	}
	    	}
    	}
    }
    
    @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a request-0 reply that carries a selection is forwarded and closes this view; any
    	// other reply leaves the user on this list.
    	if(requestCode == 0) {
    		if (data != null && data.getStringExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM") != null){
				setResult(RESULT_OK, data);
				finish();
    		} else {
    			super.onActivityResult(requestCode, resultCode, data);
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
	@Override
	public void onMembersComplete(ArrayList<MemberInfo> result, boolean transferToAnyEnabled) {
		// A null result is replaced with an empty list before serializing.
		if (result == null){
			result = new ArrayList<MemberInfo>();
		}		
		
		//dump the members back into cache
		DataCache.set("OTHERMEMBERS", AccountInfoUtility.SerializeMemberInfoList(result), LoginUtility.GetTimeOut());
		// Both entries use the login timeout as their cache lifetime.
		DataCache.set("TRANSFERTOANYENABLED", Boolean.toString(transferToAnyEnabled), LoginUtility.GetTimeOut());
		// Rebuilds the list now that the members are cached.
		SetupView();
	}
	
	@Override
	public void onMFACodeCheckComplete(boolean success, String errMessage){
		super.onMFACodeCheckComplete(success, errMessage);
		// A passed MFA check retries the member fetch.
		if (success){
			memberTask = new OtherMembersTask(this);
			memberTask.execute();
		}		
	}
}
