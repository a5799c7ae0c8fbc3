/*
 * Lists bill pay payees in one "Payees" section and returns the tapped payee, serialized on the
 * launching Intent with RESULT_OK and an IntentType extra. When the Intent is non-null, the payees
 * come from its serialized "BillPayPayeeList" string extra. Otherwise they come from the
 * "BPPAYEELIST" DataCache entry, and a missing or empty entry shows the error dialog. The session
 * is checked both on create and on each click.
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
import org.bravovan.mobilecommon.adapters.BillPayPayeeAdapter;
import org.bravovan.mobilecommon.adapters.GroupedListItemAdapter;
import org.bravovan.mobilecommon.data.Payee;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PayeeUtility;

public class BillPayPayeeSelectView extends BaseListView
{
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	public static class Settings
	{
		public static boolean ShowTitleBar = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Replaced by the list's last visible position; a -1 result is clamped to 0 when the
		// selection is restored.
		int scrollPosition = 0;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listselectview);
		
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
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
				txtTitle.setText(R.string.ui_BillPayPayeeListTitle);
			}
		}
		
		try
		{
			if(HasSessionTimedOut())
			{
				onSessionTimeout();
			}
			else
			{
				Intent oIntent = getIntent();
				
				if(oIntent != null)
				{
					scrollPosition = getListView().getLastVisiblePosition();
					setTitle(getResources().getString(R.string.ui_BillPayPayeeListTitle));
	
					GroupedListItemAdapter groupedPayeeAdapter = new GroupedListItemAdapter(BillPayPayeeSelectView.this);
					// Read as a Serializable and cast to String. Any other type throws
					// ClassCastException, which the catch block turns into the error dialog.
					Object billPayPayeeList = oIntent.getSerializableExtra("org.bravovan.ibranch.BillPayPayeeList");
					
					ArrayList<Payee> filteredPayeeList = new ArrayList<Payee>(PayeeUtility.DeserializePayeeList((String) billPayPayeeList));
					// Each path builds its own grouped adapter with a single "Payees" section.
					groupedPayeeAdapter.addSection("Payees", new BillPayPayeeAdapter(BillPayPayeeSelectView.this, filteredPayeeList));
		
					setListAdapter(groupedPayeeAdapter);
					getListView().setSelection((scrollPosition > -1 ? scrollPosition : 0));
				}
				else
				{
					String billPayPayeeList = (String) DataCache.get("BPPAYEELIST");
	
					// Both null and an empty string count as no cached payees.
					if(billPayPayeeList != null && !billPayPayeeList.equalsIgnoreCase(""))
					{
						scrollPosition = getListView().getLastVisiblePosition();
						setTitle(getResources().getString(R.string.ui_BillPayPayeeListTitle));
	
						GroupedListItemAdapter groupedPayeeAdapter = new GroupedListItemAdapter(BillPayPayeeSelectView.this);
						
						ArrayList<Payee> filteredPayeeList = new ArrayList<Payee>(PayeeUtility.DeserializePayeeList(billPayPayeeList));
						groupedPayeeAdapter.addSection("Payees", new BillPayPayeeAdapter(BillPayPayeeSelectView.this, filteredPayeeList));
	
						setListAdapter(groupedPayeeAdapter);
						getListView().setSelection((scrollPosition > -1 ? scrollPosition : 0));
					}
					else
					{
						DialogUtility.ShowNoReturnDialog(this,
								getResources().getString(R.string.ui_StandardErrorMessage),
								"FINISH");
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure while building the list shows the standard error with "FINISH"; finish()
			// is not called directly.
			DialogUtility.ShowNoReturnDialog(this,
					getResources().getString(R.string.ui_StandardErrorMessage),
					"FINISH");
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)
	{
		super.onListItemClick(parent, v, position, id);
		
		// The session is checked again at tap time, so a timeout while the list is open returns no
		// payee.
		if(HasSessionTimedOut())
		{
			onSessionTimeout();
		}
		else
		{
			Payee selectedPayee;
			Intent oIntent = getIntent();
	
			selectedPayee = (Payee) parent.getItemAtPosition(position);
	
			// A payee is returned only when both the tapped item and the launching Intent exist.
			if(selectedPayee != null && oIntent != null)
			{
				//Bill pay payee item
				oIntent.putExtra("org.bravovan.ibranch.BillPayPayeeItem", PayeeUtility.SerializePayee(selectedPayee));
				//Intent type
				oIntent.putExtra("org.bravovan.ibranch.IntentType", "org.bravovan.ibranch.BillPayPayeeItem");
				// The IntentType value matches the key of the payee extra, so the receiver can
				// tell which extra to read.
				setResult(RESULT_OK, oIntent);
				finish();
			}
			else
			{
				// The Intent may be null here, and the cancel result is then sent without data.
				setResult(RESULT_CANCELED, oIntent);
				finish();
			}
		}
	}
}
