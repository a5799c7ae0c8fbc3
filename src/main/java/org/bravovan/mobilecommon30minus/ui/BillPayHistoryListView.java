/*
 * Shows bill-pay payment history newest first, one page at a time, using cache entries that
 * outlive single instances. The first page goes under one cache key and later pages under another.
 * Static flags record whether the first page is loaded and where the user scrolled. Setup reads
 * the right cache entry or starts BillPayHistoryTask, whose callback caches the page and rebuilds
 * the list. The "more" menu item moves to the next page, and the flags are reset only when the
 * activity truly finishes.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.tasks.BillPayHistoryTask;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class BillPayHistoryListView extends BaseListView implements
		MenuItem.OnMenuItemClickListener,
		BillPayHistoryTask.BillPayHistoryTaskCompleteListener {

	private BillPayHistoryTask historyTask;
	/**
	 * Holds the most recent page after the first, and is cleared on each first start.
	 */
	private static String dataCacheHistoryKey = "BILLPAYHISTORYLISTVIEWPAYMENTS";
	/**
	 * Holds the first page, and is replaced only while isFirstStart is true.
	 */
	private static String dataCacheHistoryFirstStartKey = "BPHLVFIRSTSTARTPAYMENTS";
	/**
	 * The page number starts at 0 and is per instance, so a new instance asks for the first page
	 * again.
	 */
	private int _pageNum = 0;
	private MenuItem mnuMoreTransactions = null;
	private String bpToken = null;
	/**
	 * Static, so it is shared by every instance and survives recreation for a configuration
	 * change.
	 */
	private static boolean isFirstStart = true;
	/**
	 * The list position to restore, shared the same way, and taken from the last visible row when
	 * more items are requested.
	 */
	private static int yScroll = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isFirstStart){
			
			DataCache.clear(dataCacheHistoryKey);
		}
		SetupView();
	}

	public void onDestroy() {
		super.onDestroy();
		try {

			// Resets the static state only when the user leaves the screen, not when it is
			// destroyed in order to be recreated.
			if (this.isFinishing()) {
				isFirstStart = true;
				yScroll = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Re-creates the list when the configuration changes, cancelling any
	// running history load first
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (historyTask != null && historyTask.getStatus() == AsyncTask.Status.RUNNING) {
			historyTask.cancel(true);
		}
		SetupView();
	}

	private void SetupView() {
		setContentView(R.layout.listview);
		ArrayList<Payment> Payments = null;
		
		// Before the first page has arrived the first-start key is read; after that the paged key
		// holds the latest page.
		if(isFirstStart){
			Payments = PaymentUtility.DeserializePaymentList((String) DataCache
					.get(dataCacheHistoryFirstStartKey));
		}
		else{
			Payments = PaymentUtility.DeserializePaymentList((String) DataCache
					.get(dataCacheHistoryKey));
		}
		
		try {
			setTitle(getResources().getString(
					R.string.ui_BillPayHistoryLabel));
			// The token is read from the cache once per instance; a missing token is handled as a
			// session timeout before any load.
			if (bpToken == null)
				bpToken = (String) DataCache.get("BPTOKEN");
			if (bpToken == null)
				onSessionTimeout();
			else if (Payments == null)
				LoadPaymentList();
			else
				FillList(Payments);
		} catch (Exception e) {
			DialogUtility.ShowNoReturnDialog(this,
					getResources().getString(R.string.ui_StandardErrorMessage),
					"FINISH");
		}
	}

	private void FillList(ArrayList<Payment> paymentList) {
		if (paymentList != null) {
			ArrayList dupList = new ArrayList(paymentList);
			if (dupList != null) {
				ListItemAdapter lla = new ListItemAdapter(this,
						R.layout.billpayhistorylistviewitem, R.id.lblItemName,
						dupList, 2);
				lla.setShowHeader(true);
				lla.setBoldHeader(true);
				// Sorts nulls last and later processed dates first; equal date strings give 0 and
				// keep their relative order.
				lla.sort(new Comparator<IAdapter>() {

					public int compare(IAdapter object1, IAdapter object2) {
						int result = 0;
						if (object1 == null && object2 == null) {
							result = 0;
						} else if (object1 != null && object2 == null) {
							result = -1;
						} else if (object2 != null && object1 == null) {
							result = 1;
						} else {
							String date1 = ((Payment) object1)
									.getProcessedDate();
							String date2 = ((Payment) object2)
									.getProcessedDate();

							if (!date1.equalsIgnoreCase(date2)) {
								// Date.valueOf only accepts a year-month-day form and throws
								// IllegalArgumentException otherwise; nothing here catches that
								// exception.
								Date dt1 = Date.valueOf(Formatters.FormatDate(
										date1, "yyyy-MM-dd", "yyyy-MM-dd"));

								Date dt2 = Date.valueOf(Formatters.FormatDate(
										date2, "yyyy-MM-dd", "yyyy-MM-dd"));

								// Negating the comparison puts the later date first: if dt1 falls
								// after dt2, compareTo is positive, so the result is negative and
								// object1 comes first.
								result = (dt1.compareTo(dt2)) * -1;
							}
						}
						return result;
					}
				});
				setListAdapter(lla);
				// Restores the saved position so a newly loaded page opens where the user was
				// reading.
				if(yScroll >= 0)
					getListView().setSelection(yScroll);
				else
					getListView().setSelection(0);
			}
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		MenuItem mnuBlank = menu.findItem(R.id.mnuMainBlank1);
		mnuBlank.setVisible(true);

		mnuMoreTransactions = menu.findItem(R.id.mnuMoreTransactions);
		mnuMoreTransactions.setTitle(R.string.ui_MoreBillPayTransactionsMenuTitle);
		mnuMoreTransactions.setVisible(true);
		mnuMoreTransactions.setOnMenuItemClickListener(this);

		return ret;
	}

	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.mnuMoreTransactions) {
			_pageNum = _pageNum + 1;
			// Records the position before loading, so FillList can scroll back to it.
			yScroll = getListView().getLastVisiblePosition();
			if ((String) DataCache.get("BPTOKEN") == null)
				onSessionTimeout();
			else
				LoadPaymentList();
		}

		// Returning false lets the rest of the framework's menu handling go on.
		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (HasSessionTimedOut()) {
			onSessionTimeout();
		} else {
			Payment payment = (Payment) getListView()
					.getItemAtPosition(position);
			if (payment != null) {
				String ser = PaymentUtility.SerializePayment(payment);
				Intent intent = new Intent(BillPayHistoryListView.this,
						KeysAndCodes.ActivityClasses.get("BillPayHistoryDetailsView"));
				intent.putExtra("org.bravovan.ibranch.BillPayPaymentHistoryItem",
						ser);
				startActivityForResult(intent, 0);
			}

		}
	}

	private void LoadPaymentList() {
		if (bpToken != null) {
			// Passes this activity as the listener, so the result comes back through
			// OnBillPayHistoryTaskComplete.
			historyTask = new BillPayHistoryTask(bpToken, _pageNum,this);
			historyTask.execute();
		} else {
			onSessionTimeout();
		}

	}

	public void OnBillPayHistoryTaskComplete(ArrayList<Payment> PaymentList) {
		// An empty or null page only shows a message; the list and cache stay as they were, but
		// _pageNum has already moved on.
		if (PaymentList == null || PaymentList.size() < 1) {
			DialogUtility.ShowNoReturnDialog(this,getResources()
					.getString(R.string.ui_BillPayNoBillPayHistoryAvailable));
		} else {
			String serList = PaymentUtility.SerializePaymentList(PaymentList);
			// The first result fills the first-start key and clears the flag, so later pages go to
			// the paged key.
			if(isFirstStart == true){
			
				DataCache.clear(dataCacheHistoryFirstStartKey);
				DataCache.set(dataCacheHistoryFirstStartKey, serList,
						LoginUtility.GetTimeOut());
				isFirstStart = false;
			}
			else{
				DataCache.clear(dataCacheHistoryKey);
				DataCache.set(dataCacheHistoryKey, serList,
						LoginUtility.GetTimeOut());
			}
			// The adapter is rebuilt from this page's list alone.
			FillList(PaymentList);
		}
	}
	

	@Override
	public void onMFACodeCheckComplete(boolean mfaProcessed, String question) {
		super.onMFACodeCheckComplete(mfaProcessed, question);
		// The session is checked again after MFA, so a timed-out session goes to timeout handling
		// instead of a load.
		if (HasSessionTimedOut()) {
			onSessionTimeout();
		} else {
			if (mfaProcessed) {
				LoadPaymentList();
			}
		}
	}
}
