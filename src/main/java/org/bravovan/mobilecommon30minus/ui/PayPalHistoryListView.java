/*
 * Shows one calendar month of payment history at a time, starting at the current month in the
 * server time zone, with Previous and Next buttons to step between months. Each month comes either
 * from DataCache, under a key built from the month index and year, or from a
 * PayPalHistoryListTask; the task is given this activity, which implements its completion
 * listener. Both paths end in onPayPalHistoryTaskComplete, which records the shown month, caches
 * the data, sorts and binds the list, and updates the title text and buttons. Tapping a row opens
 * a detail screen, and a result code of 7 from it reloads. A session timeout at any entry point
 * ends the activity with result 201.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.adapters.PayPalListItemAdapter;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PayPalUtility;
import org.bravovan.mobilecommon.tasks.PayPalHistoryData;
import org.bravovan.mobilecommon.tasks.PayPalHistoryListTask;
import org.bravovan.mobilecommon.ui.PayPalHistoryDetailsView;
import org.bravovan.mobilecommon30minus.R;

public class PayPalHistoryListView extends org.bravovan.mobilecommon.ui.BaseListView
		implements View.OnClickListener, MenuItem.OnMenuItemClickListener,
		PayPalHistoryListTask.OnPayPalHistoryTaskCompleteListener {

	/**
	 * Static, so it outlives this instance. It is saved on configuration change and restored
	 * whenever data is bound; a negative value is clamped to 0.
	 */
	private static int yScroll = 0;
	private PayPalHistoryListTask _listTask = null;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so 0 gives "January" and 11 gives
	 * "December".
	 */
	private String[] months = {"January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December"};
	/**
	 * Month and year currently shown, with a zero-based month. They change only when data arrives
	 * in onPayPalHistoryTaskComplete, so onClick always steps from the last month actually
	 * displayed.
	 */
	private int _tMonth = 0;
	private int _tYear = 0;
	/**
	 * Month and year the screen opened on. The Next button is disabled when the shown month equals
	 * this one, so it is the upper bound for navigation.
	 */
	private int _startMonth = 0;
	private int _startYear = 0;
	private ImageButton btnPreviousTransactions = null;
	private ImageButton btnNextTransactions = null;
	private TextView txtTransactionRangeDisplay = null;
	private RelativeLayout paymentTitleBar = null;
	/**
	 * Set when a history fetch starts and checked in onMFACodeCheckComplete to decide whether to
	 * resend that fetch.
	 */
	private String ActiveTaskName;
	/**
	 * The request last handed to a fetch task, kept so it can be sent again after the code check.
	 */
	private PayPalHistoryData _pendingHistoryData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypalpaymentslistview);

		// The zone comes from the webservice_ServerTimeZone string resource, so the starting month
		// follows that zone rather than the device default.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(
				getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
		_tMonth = calendar.get(Calendar.MONTH);
		_tYear = calendar.get(Calendar.YEAR);
		_startMonth = _tMonth;
		_startYear = _tYear;

		SetupView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// The position is captured before the layout is replaced so it can be restored once
		// SetupView rebinds data.
		yScroll = getListView().getLastVisiblePosition();
		setContentView(R.layout.transactionlistview);

		// A running fetch is cancelled because SetupView below requests the same month again,
		// either from the cache or with a new task.
		if (_listTask != null) {
			if (_listTask.getStatus() == AsyncTask.Status.RUNNING) {
				_listTask.cancel(true);
			}

		}

		SetupView();
	}

	/**
	 * Binds the views, wires both buttons, and requests the month in _tMonth/_tYear. It runs on
	 * create, on configuration change and after result 7, so every call finds the views again.
	 */
	@SuppressWarnings("deprecation")
	protected void SetupView() {

		paymentTitleBar = (RelativeLayout) findViewById(R.id.TransactionTitleBar);
		btnNextTransactions = (ImageButton) findViewById(R.id.btnNextTransactions);
		btnPreviousTransactions = (ImageButton) findViewById(R.id.btnPreviousTransactions);
		txtTransactionRangeDisplay = (TextView) findViewById(R.id.txtTransactionRangeDisplay);

		btnPreviousTransactions.setOnClickListener(this);
		btnNextTransactions.setOnClickListener(this);

		if (!HasSessionTimedOut()) {

			PayPalHistoryData hd = new PayPalHistoryData();
			hd.setTransactionMonth(_tMonth);
			hd.setTransactionYear(_tYear);

			ShowHistory(hd);
		}
		else {
			onSessionTimeout();
		}
	}

	/**
	 * Shared completion path for network results and cache hits. With null data, nothing is bound;
	 * only the title bar is shown and the scroll position is restored.
	 */
	public void onPayPalHistoryTaskComplete(final PayPalHistoryData data) {

		if (data != null) {

			_tMonth = data.getTransactionMonth();
			_tYear = data.getTransactionYear();

			// Previous is always enabled once data arrives, but Next is disabled at the starting
			// month, so the user cannot step past it.
			if ((_tMonth == _startMonth) && (_tYear == _startYear)) {
				btnNextTransactions.setEnabled(false);
			}
			else {
				btnNextTransactions.setEnabled(true);
			}

			btnPreviousTransactions.setEnabled(true);

			// cache this month's history
			String transactionHistoryData = PayPalUtility.SerializePayPalHistoryData(data);
			// The key is a fixed prefix, "_", the month index and then the year digits; a shown
			// month of 11 gives "_11" followed by the year. The entry lives for
			// LoginUtility.GetTimeOut(), and it is rewritten even when the data came from the
			// cache.
			DataCache.set("mobilecommon" + "PayPalHistory" + "_" + String.valueOf(_tMonth) + String.valueOf(_tYear),
					transactionHistoryData, LoginUtility.GetTimeOut());

			PayPalListItemAdapter adapter = new PayPalListItemAdapter(this,
					R.layout.paypalhistoryviewitem, data.getHistory());
			adapter.setJustificationType("Right");

			// sorting list, newest first
			adapter.sort(new Comparator<IAdapter>() {

				// Newest first. Non-null items sort before nulls, and date strings that are equal
				// ignoring case give 0 without parsing. Otherwise both dates are normalized to
				// yyyy-MM-dd and compared as java.sql.Date. Each item is cast to PayPalPayment.
				public int compare(IAdapter arg0, IAdapter arg1) {

					String lhsDate;
					String rhsDate;
					Date currentDate;
					Date comparisonDate;
					Integer diff = 0;

					if ((arg0 == null) && (arg1 == null)) {
						return diff;
					}
					else if ((arg0 != null) && (arg1 == null)) {
						diff = -1;
						return diff;
					}
					else if ((arg1 != null) && (arg0 == null)) {
						diff = 1;
						return diff;
					}
					else {

						lhsDate = ((PayPalPayment) arg0).getDate();
						rhsDate = ((PayPalPayment) arg1).getDate();

						if (!lhsDate.equalsIgnoreCase(rhsDate)) {

							currentDate = Date.valueOf(Formatters.FormatDate(lhsDate, "yyyy-MM-dd", "yyyy-MM-dd"));
							comparisonDate = Date.valueOf(Formatters.FormatDate(rhsDate, "yyyy-MM-dd", "yyyy-MM-dd"));
							int result = currentDate.compareTo(comparisonDate);
							// Negating the comparison reverses the order: when lhs is later,
							// compareTo is positive, diff becomes negative, and lhs sorts first.
							diff = -1 * result;
						}

						return diff;
					}
				}
			});

			this.setListAdapter(adapter);

			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(
					getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
			// The day is set to 1 before the month, so a current day such as 31 cannot roll a
			// short month like February over into the next month when the fields are resolved.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, data.getTransactionMonth());
			calendar.set(Calendar.YEAR, data.getTransactionYear());
			txtTransactionRangeDisplay.setText(months[calendar.get(Calendar.MONTH)]
			                                          + " " + String.valueOf(calendar.get(Calendar.YEAR)));

			if (data != null) {

				if (data.getHistory() != null) {

					// An empty list is still bound as an empty adapter, and a dialog with
					// ui_NoTransactionsAvailable is shown as well.
					if (data.getHistory().size() < 1) {
						DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoTransactionsAvailable));
					}
				}
			}
		}

		paymentTitleBar.setVisibility(View.VISIBLE);
		getListView().setSelection(yScroll >= 0 ? yScroll : 0);
	}

	/**
	 * The neighbouring month wraps the year: month 0 minus one becomes 11 of the previous year,
	 * and 11 plus one becomes 0 of the next year. A cache hit completes at once; a miss goes
	 * through ShowHistory.
	 */
	public void onClick(View v) {

		PayPalHistoryData hd;
		String historyData;

		if (!HasSessionTimedOut()) {

			if (v.getId() == R.id.btnPreviousTransactions) {

				int month = _tMonth - 1;
				int year = _tYear;
				if (month < 0) {
					month = 11;
					year = _tYear - 1;
				}

				// check to see if this item is already cached
				historyData = (String) DataCache.get("mobilecommon" + "PayPalHistory" + "_" + String.valueOf(month) + String.valueOf(year));

				if (historyData != null) {

					hd = PayPalUtility.DeserializePayPalHistoryData(historyData);
					onPayPalHistoryTaskComplete(hd);

				}
				else {

					hd = new PayPalHistoryData();
					hd.setTransactionMonth(month);
					hd.setTransactionYear(year);

					ShowHistory(hd);

				}
			}
			else if (v.getId() == R.id.btnNextTransactions) {

				int month = _tMonth + 1;
				int year = _tYear;
				if (month > 11) {
					month = 0;
					year = _tYear + 1;
				}

				// check to see if this item is already cached
				historyData = (String) DataCache.get("mobilecommon" + "PayPalHistory" + "_" + String.valueOf(month) + String.valueOf(year));

				if (historyData != null) {

					hd = PayPalUtility.DeserializePayPalHistoryData(historyData);
					onPayPalHistoryTaskComplete(hd);

				}
				else {

					hd = new PayPalHistoryData();
					hd.setTransactionMonth(month);
					hd.setTransactionYear(year);

					ShowHistory(hd);
				}
			}
		}
		else {
			onSessionTimeout();
		}
	}

	/**
	 * Checks the cache first and, on a hit, completes synchronously. On a miss, it records the
	 * request and task name so onMFACodeCheckComplete can repeat the fetch, then starts the task.
	 */
	private void ShowHistory(PayPalHistoryData hd) {

		// check to see if this item is already cached
		String historyData = (String) DataCache.get("mobilecommon" + "PayPalHistory" + "_" + String.valueOf(hd.getTransactionMonth()) + String.valueOf(hd.getTransactionYear()));

		if (!HasSessionTimedOut()) {

			if (historyData != null) {

				hd = new PayPalHistoryData();
				hd = PayPalUtility.DeserializePayPalHistoryData(historyData);
				onPayPalHistoryTaskComplete(hd);

			}
			else {

				if (!HasSessionTimedOut()) {
					_listTask = (PayPalHistoryListTask) new PayPalHistoryListTask(this);
					this.ActiveTaskName = PayPalHistoryListTask.class.getName();
					_pendingHistoryData = hd;
					_listTask.execute(hd);
				}
				else {
					onSessionTimeout();
				}
			}
		}
		else {
			onSessionTimeout();
		}
	}

	@Override
	public void onSessionTimeout() {

		// Every timeout path in this class reports result 201 before closing.
		setResult(201);
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serializes the tapped payment into an intent extra for the detail screen. Its result comes
	 * back through onActivityResult with request code 0. Any exception shows the standard error
	 * dialog with "FINISH".
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		String paymentInfo;

		if (!HasSessionTimedOut()) {
			try {
				PayPalPayment p = (PayPalPayment) l.getItemAtPosition(position);
				paymentInfo = PayPalUtility.SerializePayPalInfo(p);

				Intent in = new Intent(this, PayPalHistoryDetailsView.class);
				in.putExtra("org.bravovan.ibranch.PayPalHistoryItem", paymentInfo);

				startActivityForResult(in, 0);
			}
			catch (Exception ex) {
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage), "FINISH");
			}
		}
		else {
			onSessionTimeout();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemClick(MenuItem item) {

		// Returning false leaves the menu click unconsumed.
		return false;
	}

	public void onMFACodeCheckComplete(boolean passFail, String verifyCode) {

		// Reruns the saved request only when the last started task was the history list task.
		if (this.ActiveTaskName == PayPalHistoryListTask.class.getName()) {

			new PayPalHistoryListTask(this).execute(_pendingHistoryData);
		}
	}

	// Activity Results Handler
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Result 7 clears only the starting month's cache entry; SetupView then reloads whichever
		// month _tMonth/_tYear currently hold.
		if (resultCode == 7) {
			// clear the cached history for the starting month and reload
			DataCache.clear("mobilecommon" + "PayPalHistory" + "_" + String.valueOf(_startMonth) + String.valueOf(_startYear));

			SetupView();
		}
	}

}
