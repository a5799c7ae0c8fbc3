/*
 * Shows the bill pay frequency choices from BillPayFrequencyUtility in one "Frequency" section. It
 * returns the tapped choice, serialized on the launching Intent, with RESULT_OK. An IntentType
 * extra is added whose value is the key under which the item was stored. Unlike the account and
 * payee screens, it uses no session check and no DataCache. The row height comes from a string
 * resource.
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
import org.bravovan.mobilecommon.adapters.BillPayFrequencyItemAdapter;
import org.bravovan.mobilecommon.adapters.GroupedListItemAdapter;
import org.bravovan.mobilecommon.data.BillPayFrequencyItem;
import org.bravovan.mobilecommon.shared.BillPayFrequencyItemUtility;
import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;
import org.bravovan.mobilecommon.shared.DialogUtility;

public class BillPayFrequencySelectView extends BaseListView
{
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	public static class Settings
	{
		/**
		 * Static and shared by every instance; read once in each onCreate.
		 */
		public static boolean ShowTitleBar = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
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
				txtTitle.setText(R.string.ui_BillPayFrequencyListTitle);
			}
		}
		
		try
		{
			ArrayList<BillPayFrequencyItem> adapter = BillPayFrequencyUtility.GetBillPayFreqncyItems();

			setTitle(getResources().getString(R.string.ui_BillPayFrequencyListTitle));
			
			if(adapter != null)
			{
				// Read before any adapter is set. A -1 result is clamped to 0 when the selection
				// is restored below.
				int scrollPosition = getListView().getLastVisiblePosition();
				String grouping = "Frequency";
				String heightStr = getResources().getString(R.string.ui_BillPayFreqListRowHeight);
				// The row-height string resource must hold a plain integer. Anything else makes
				// parseInt throw, and the catch block shows the error and finishes.
				int rowHeight = Integer.parseInt(heightStr);
				BillPayFrequencyItemAdapter billPayFreqAdapter = new BillPayFrequencyItemAdapter(
						BillPayFrequencySelectView.this, adapter, rowHeight);
				GroupedListItemAdapter groupedBillPayFreqAdapter = new GroupedListItemAdapter(BillPayFrequencySelectView.this);
				groupedBillPayFreqAdapter.addSection(grouping, billPayFreqAdapter);

				setListAdapter(groupedBillPayFreqAdapter);
				getListView().setSelection((scrollPosition > -1 ? scrollPosition : 0));
			}
			else
			{
				// A null choice list shows the error dialog; unlike the catch block, this path
				// does not call finish() itself.
				DialogUtility.ShowNoReturnDialog(this,
						getResources().getString(R.string.ui_StandardErrorMessage),
						"FINISH");
			}
		}
		catch(Exception ex)
		{
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage));
			finish();
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)
	{
		super.onListItemClick(parent, v, position, id);

		BillPayFrequencyItem selectedItem;
		Intent oIntent = getIntent();

		selectedItem = (BillPayFrequencyItem) parent.getItemAtPosition(position);

		// A result is returned only when both the tapped item and the launching Intent exist.
		if(selectedItem != null && oIntent != null)
		{
			//bill pay frequency item
			oIntent.putExtra("org.bravovan.ibranch.BillPayFrequencyItem", BillPayFrequencyItemUtility.SerializeBillPayFrequencyItem(selectedItem));
			//intent type
			oIntent.putExtra("org.bravovan.ibranch.IntentType", "org.bravovan.ibranch.BillPayFrequencyItem");
			// The IntentType extra holds the same string as the item's key, so the receiver can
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
