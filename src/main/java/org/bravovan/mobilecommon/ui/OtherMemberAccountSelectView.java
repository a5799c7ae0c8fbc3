/*
 * Lists one member's accounts in a single grouped-list section and returns the account the user
 * taps. onCreate reads the member, serialized together with its accounts, from the
 * "org.bravovan.ibranch.ACCOUNTSELECTEDITEM" extra and builds the adapter. onListItemClick checks
 * the session, marks the tapped account as belonging to that member, serializes it back into the
 * same extra key and finishes with RESULT_OK.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.GroupedListItemAdapter;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;

public class OtherMemberAccountSelectView extends BaseListView {
	/**
	 * Set in onCreate and read again in onListItemClick to label and tag the chosen account.
	 */
	private MemberInfo selectedMember;
	
	//added for titlebar
	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
    //end titlebar
	
	public static class Settings {
		public static boolean HideImageTitle = false;
		//added for titlebar
		public static boolean ShowTitleBar = false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.listview);
	    
	    //titlebar
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		// HideImageTitle and ShowTitleBar are static and read only here, so they must be set
		// before the activity starts.
		if (imgTitle != null && Settings.HideImageTitle) {
			imgTitle.setVisibility(View.GONE);
		}
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		if (btnCloseWindow != null)
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
				
			});
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_AccountSelectViewTitle);
		}
		//end titlebar
		 
	    
 	   selectedMember = AccountInfoUtility.DeserializeMemberInfo(getIntent().getStringExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM"));
	   
	   // The adapter gets a new list built from the member's accounts.
	   List<AccountInfo> selectedAccts = new ArrayList<AccountInfo>(selectedMember.getAccounts());
 
		
	    GroupedListItemAdapter ga =  new GroupedListItemAdapter(this);
	   
	    ListItemAdapter lia = new ListItemAdapter(this, 
	    		R.layout.listviewitem, R.id.lblItemBody, selectedAccts);
	    	  
	   // Right-justified bold rows, a header and the select icon are set only when there are
	   // accounts; an empty section is still added under the member's name.
	   if (selectedAccts.size() > 0)
	   {
		   lia.setJustificationType("Right");
		   lia.setBoldBody(true);
		   lia.setShowHeader(true);
		   
		   lia.setMoreIcon(R.drawable.listitemselect);
	   }
	  
	   ga.addSection(selectedMember.getDisplayName(), lia);
	   setListAdapter(ga);
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// A timed-out session goes to onSessionTimeout instead of returning a selection.
		if (HasSessionTimedOut())
			onSessionTimeout();	else {
	    	
			// Only the last name and member ID are copied, so the member attached to the result
			// carries no account list.
			MemberInfo mem = new MemberInfo();
			mem.setLastName(selectedMember.getLastName());
			mem.setMemberID(selectedMember.getMemberID());
			
			// The account object from the adapter is changed in place before it is serialized.
			AccountInfo account = (AccountInfo)l.getItemAtPosition(position);
			account.setIsOtherMemberAccount(true);
			// A member named "Smith (Account: #12)" and an account "Savings" give "Smith (Account:
			// #12): Savings".
			account.setDisplayName(selectedMember.getDisplayName() + ": " + account.getDisplayName());
			account.setShowAvailableBalance(false);
			account.setOtherMember(mem);
			String marshalledItem = AccountInfoUtility.SerializeAccountInfo(account);
    	
			Intent router = getIntent();
			router.putExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM", marshalledItem);
	   
			setResult(RESULT_OK, router);
			finish();
	   }
	   
	}
}
