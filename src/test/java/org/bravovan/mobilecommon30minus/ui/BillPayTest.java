/*
 * Drives the bill pay screens under Robolectric against the bank service that BankServiceRule
 * restarts with fresh data for each test. Robolectric only records the intents a screen starts, so
 * the helpers build each next screen by hand from the previous screen's next started intent. For
 * list rows they tap an item and hand the list's result back with LoginTest.returnResult. Screens
 * fill in their data after setup returns, so the helpers poll with StartTest.await for a condition
 * instead of sleeping. Tests that change a payment check it both on screen and in the member data
 * the service stores.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.ui.BaseListView;
import org.bravovan.mobilecommon.ui.BillPayAccountSelectView;
import org.bravovan.mobilecommon.ui.BillPayHistoryDetailsView;
import org.bravovan.mobilecommon.ui.BillPayPayeeSelectView;
import org.bravovan.mobilecommon.ui.BillPayPendingDetailsView;
import org.bravovan.mobilecommon.ui.BillPayScheduleView;
import org.bravovan.mobilecommon.webservice.methods.LoginMethods;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bill pay: enrolment, scheduling, pending payments with edit and cancel, and history. */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest {
	/**
	 * Gives each test its own running bank service and no session; tests reach the service's
	 * stored data, or stop it, through bank.service.
	 */
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/**
	 * Logs in through the launch screen's bill pay entry and builds the bill pay home from the
	 * intent LoginTest.logIn returns.
	 */
	static BillPayView billPay() throws InterruptedException {
		BillPayView view = Robolectric.buildActivity(BillPayView.class, LoginTest.logIn(StartTest.launch(), "billpay")).setup().get();
		// The home counts as ready only once a value is cached under BPTOKEN, so later steps act
		// on a loaded home.
		StartTest.await(() -> DataCache.get("BPTOKEN") != null);
		return view;
	}

	/**
	 * Taps Schedule Payment, then builds and sets up the schedule screen from the intent the home
	 * recorded.
	 */
	static BillPayScheduleView schedule(BillPayView home) {
		home.findViewById(R.id.rowSchedulePayment).performClick();
		return Robolectric.buildActivity(BillPayScheduleView.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Opens the row's list screen, taps its first item under the header and returns the result. */
	static <T extends BaseListView> T pick(Activity schedule, int row, Class<T> screen) throws InterruptedException {
		return pick(schedule, row, screen, 1);
	}

	/** Opens the row's list screen, taps the item at that position and returns the result. */
	static <T extends BaseListView> T pick(Activity schedule, int row, Class<T> screen, int position) throws InterruptedException {
		schedule.findViewById(row).performClick();
		// A one-element array lets the lambda store the intent it finds, because a lambda can
		// capture only effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the wait keeps the first
		// non-null one instead of asking for it again afterwards.
		StartTest.await(() -> (started[0] = shadowOf(schedule).getNextStartedActivity()) != null);
		T list = Robolectric.buildActivity(screen, started[0]).setup().get();
		// The tap needs rows to land on, so it waits until the list has an adapter.
		StartTest.await(() -> list.getListView().getAdapter() != null);
		// Position and id are both passed as the same index, with no row view.
		list.getListView().performItemClick(null, position, position);
		// Feeds the list's result back to the calling screen as though the list had finished,
		// which fills in that screen's row.
		LoginTest.returnResult(list, schedule, started[0]);
		return list;
	}

	/** The texts that the list's row at that position shows, in order. */
	static ArrayList<String> shown(ListView list, int position) {
		ArrayList<String> texts = new ArrayList<String>();
		// A null convertView makes the adapter build a new row view for that position, so the
		// texts come from the adapter and not from whatever is on screen.
		collect(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	private static void collect(View view, ArrayList<String> texts) {
		// Walks the tree depth first. A visible, non-empty TextView (EditText included) adds its
		// text and is not searched further. Hidden or empty TextViews are skipped, but the
		// children of a hidden ViewGroup are still searched, so texts come out in layout order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Moves the date slider that many days on from today and sets it. */
	static void withdrawIn(BillPayScheduleView schedule, int days) {
		// Tapping the withdraw date row opens the date slider, which is then the latest dialog.
		schedule.findViewById(R.id.bpWithdrawDateRow).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		// Each tap on textView2 moves the slider one day forward, so days taps land that many days
		// after today.
		for (int i = 0; i < days; i++)
			slider.findViewById(R.id.textView2).performClick();
		slider.findViewById(R.id.dateSliderOkButton).performClick();
	}

	/** Days from today to the first weekday after that many days that is not a listed non-processing date. */
	static int nextProcessingDay(int after) {
		// Counts forward in the default time zone from today plus after days, returning the first
		// day that is not a Saturday, a Sunday, 25 December or 1 January. The result is always at
		// least after + 1. For example, with after 0 on a Friday, +1 is Saturday and +2 is Sunday,
		// so it returns 3 for Monday.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, after);
		for (int days = after + 1;; days++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			// %tF gives yyyy-MM-dd, so the endsWith checks compare only month and day, for any
			// year.
			String date = String.format("%tF", day);
			if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& !date.endsWith("-12-25") && !date.endsWith("-01-01"))
				return days;
		}
	}

	/**
	 * Adds the payment, accepts the confirmation, waits for the expected message, dismisses it,
	 * and then checks that the screen ended with result code 7.
	 */
	static void confirmAndReturn(BillPayScheduleView schedule, String message) throws InterruptedException {
		schedule.findViewById(R.id.btnAddPayment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(message, TransferTest.awaitMessage(message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the screen finishes handling the dismissal before its
		// result code is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, shadowOf(schedule).getResultCode());
	}

	/** Schedules a payment to the payee at that position, from today's next processing day after that many days. */
	static void scheduleAPayment(BillPayView home, int payee, String amount, int after) throws InterruptedException {
		// Fills every field the schedule screen checks: payee, first account, amount, memo and
		// date. With after 7, the withdraw date is the first processing day at least 8 days out.
		BillPayScheduleView schedule = schedule(home);
		pick(schedule, R.id.bpPayeeRow, BillPayPayeeSelectView.class, payee);
		pick(schedule, R.id.bpAccountRow, BillPayAccountSelectView.class);
		((EditText) schedule.findViewById(R.id.txtAmount)).setText(amount);
		((EditText) schedule.findViewById(R.id.txtBillPayMemo)).setText("Crown, 2nd visit");
		withdrawIn(schedule, nextProcessingDay(after));
		confirmAndReturn(schedule, home.getString(R.string.ui_BillPayAddPaymentSuccessMessage));
	}

	/** Opens the home row's list and waits for its rows; the caller closes it. */
	static <T extends BaseListView> ActivityController<T> openList(BillPayView home, int row, Class<T> screen) throws InterruptedException {
		home.findViewById(row).performClick();
		ActivityController<T> list = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
		// The wait ends on rows arriving, the screen finishing, or a showing alert that is not a
		// ProgressDialog. ProgressDialog extends AlertDialog, so without that check a loading
		// spinner would end the wait. Because && binds tighter than ||, the showing and
		// not-progress tests form a single clause.
		StartTest.await(() -> list.get().getListView().getAdapter() != null || list.get().isFinishing()
				|| ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return list;
	}

	static void close(ActivityController<? extends Activity> screen) {
		// Marks the activity as finishing before the lifecycle runs down to destroy, so the next
		// list opened from the same home starts afresh.
		screen.get().finish();
		screen.pause().stop().destroy();
	}

	@Test
	public void aScheduledPaymentShowsAsPending() throws Exception {
		BillPayView home = billPay();
		// Payee position 1 with after 0 gives the first processing day after today.
		scheduleAPayment(home, 1, "45.00", 0);
		ActivityController<BillPayPendingListView> pending = openList(home, R.id.rowPendingPayments, BillPayPendingListView.class);
		ListAdapter rows = pending.get().getListView().getAdapter();
		assertEquals(1, rows.getCount());
		// A pending row shows only the payee name followed by the payment's body text.
		assertEquals(Arrays.asList("Electric", ((Payment) rows.getItem(0)).getBodyText()), shown(pending.get().getListView(), 0));
		assertTrue(((Payment) rows.getItem(0)).getBodyText().startsWith("$45.00"));
		close(pending);
	}

	@Test
	public void aPaymentThatCannotReachTheBankShowsTheNetworkError() throws Exception {
		BillPayView home = billPay();
		BillPayScheduleView schedule = schedule(home);
		pick(schedule, R.id.bpPayeeRow, BillPayPayeeSelectView.class, 1);
		pick(schedule, R.id.bpAccountRow, BillPayAccountSelectView.class);
		((EditText) schedule.findViewById(R.id.txtAmount)).setText("45.00");
		withdrawIn(schedule, nextProcessingDay(0));
		// Stopping the service after the lists have loaded makes only the add request fail.
		bank.service.stop();
		schedule.findViewById(R.id.btnAddPayment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String error = "A network connection error has occurred.";
		assertEquals(error, TransferTest.awaitMessage(error));
	}

	@Test
	public void aLaterPendingCheckPaymentIsChangedThenCancelled() throws Exception {
		BillPayView home = billPay();
		// The payee at position 2 is scheduled about a week out and Electric for the next
		// processing day. The rows below show Electric at row 0 and the week-out payment at row 1.
		scheduleAPayment(home, 2, "45.00", 7);
		scheduleAPayment(home, 1, "30.00", 0);
		ActivityController<BillPayPendingListView> pending = openList(home, R.id.rowPendingPayments, BillPayPendingListView.class);
		assertEquals(2, pending.get().getListView().getAdapter().getCount());
		assertEquals("Electric", shown(pending.get().getListView(), 0).get(0));
		// Calls the list's click handler directly for row 1, the week-out payment.
		pending.get().onListItemClick(pending.get().getListView(), null, 1, 1);
		Intent detailsIntent = shadowOf(pending.get()).getNextStartedActivity();
		BillPayPendingDetailsView details = Robolectric.buildActivity(BillPayPendingDetailsView.class, detailsIntent).setup().get();
		assertEquals("One time", ((TextView) details.findViewById(R.id.txtBillPayFrequency)).getText().toString());
		details.findViewById(R.id.btnUpdatePayment).performClick();
		// The update button starts the schedule screen again, now prefilled for editing the
		// payment.
		BillPayScheduleView edit = Robolectric.buildActivity(BillPayScheduleView.class, shadowOf(details).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.txtAmount)).setText("60.00");
		confirmAndReturn(edit, home.getString(R.string.ui_BillPayEditPaymentSuccessMessage));
		close(pending);
		// Reads the edited payment back from the service at index 2 of the member's bill pay
		// payments.
		JsonObject changed = bank.service.member("jsmith").getAsJsonObject("billPay").getAsJsonArray("payments").get(2).getAsJsonObject();
		// The amount changed while the memo set at scheduling time was kept.
		assertEquals("60.00 Crown, 2nd visit", changed.get("Amount").getAsString() + " " + changed.get("Memo").getAsString());

		pending = openList(home, R.id.rowPendingPayments, BillPayPendingListView.class);
		assertTrue(((Payment) pending.get().getListView().getAdapter().getItem(1)).getBodyText().startsWith("$60.00"));
		pending.get().onListItemClick(pending.get().getListView(), null, 1, 1);
		details = Robolectric.buildActivity(BillPayPendingDetailsView.class, shadowOf(pending.get()).getNextStartedActivity()).setup().get();
		assertEquals("$60.00", ((TextView) details.findViewById(R.id.txtAmount)).getText().toString());
		details.findViewById(R.id.btnCancelPayment).performClick();
		// Accepts the cancel confirmation before waiting for the success message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(home.getString(R.string.ui_BillPayCancelPaymentSuccessMessage),
				TransferTest.awaitMessage(home.getString(R.string.ui_BillPayCancelPaymentSuccessMessage)));
		close(pending);

		pending = openList(home, R.id.rowPendingPayments, BillPayPendingListView.class);
		// After the cancel, only one pending payment remains.
		assertEquals(1, pending.get().getListView().getAdapter().getCount());
		close(pending);
	}

	@Test
	public void theHistoryListsPaidPaymentsAndTheirDetails() throws Exception {
		BillPayView home = billPay();
		ActivityController<BillPayHistoryListView> history = openList(home, R.id.rowViewPaymentHistory, BillPayHistoryListView.class);
		ListAdapter rows = history.get().getListView().getAdapter();
		// The history starts with the two paid payments in the service's fresh data.
		assertEquals(2, rows.getCount());
		// A history row shows the payee name and the second alternative body text, not the pending
		// row's body text.
		assertEquals(Arrays.asList("Electric", ((Payment) rows.getItem(0)).getBodyTextAlternative2()), shown(history.get().getListView(), 0));
		history.get().onListItemClick(history.get().getListView(), null, 1, 1);
		BillPayHistoryDetailsView details = Robolectric.buildActivity(BillPayHistoryDetailsView.class,
				shadowOf(history.get()).getNextStartedActivity()).setup().get();
		assertEquals("Dentist", ((TextView) details.findViewById(R.id.txtBillPayPayee)).getText().toString());
		assertEquals("$150.00", ((TextView) details.findViewById(R.id.txtAmount)).getText().toString());
		assertEquals("Paid", ((TextView) details.findViewById(R.id.txtBillPayStatus)).getText().toString());
		// Recreating the activity must reload its rows, so the wait and count repeat on the new
		// instance.
		history.recreate();
		StartTest.await(() -> history.get().getListView().getAdapter() != null);
		assertEquals(2, history.get().getListView().getAdapter().getCount());
		close(history);
	}

	@Test
	public void anEndedSessionOnThePayeesOrTheHistoryTimesOut() throws Exception {
		BillPayView home = billPay();
		BillPayScheduleView schedule = schedule(home);
		// Ends the session on the server with the stored user token while the schedule screen
		// stays open.
		new LoginMethods(home, PreferenceUtility.GetUserToken(home)).Logout();
		schedule.findViewById(R.id.bpPayeeRow).performClick();
		StartTest.await(schedule::isFinishing);
		// The payee request fails on the ended session and the schedule screen finishes with
		// result code 201.
		assertEquals(201, shadowOf(schedule).getResultCode());
		// openList also returns when the screen finishes, which is how the timed-out history list
		// comes back.
		ActivityController<BillPayHistoryListView> history = openList(home, R.id.rowViewPaymentHistory, BillPayHistoryListView.class);
		assertEquals(201, shadowOf(history.get()).getResultCode());
		history.pause().stop().destroy();
	}

	@Test
	public void eachCheckAndARefusedWithdrawDate() throws Exception {
		// Each press of add with a field missing shows that field's message. The checks go in
		// order: account, payee, amount, then withdraw date.
		BillPayView home = billPay();
		BillPayScheduleView schedule = schedule(home);
		schedule.findViewById(R.id.btnAddPayment).performClick();
		assertEquals(home.getString(R.string.ui_BillPayNoSourceAccountSelectedMessage), LoginTest.lastMessage());
		ListView accounts = pick(schedule, R.id.bpAccountRow, BillPayAccountSelectView.class).getListView();
		// An account row shows only the first alternative body text.
		assertEquals(Arrays.asList(((AccountInfo) accounts.getAdapter().getItem(1)).getBodyTextAlternative1()), shown(accounts, 1));
		schedule.findViewById(R.id.btnAddPayment).performClick();
		assertEquals(home.getString(R.string.ui_BillPayNoPayeeSelectedMessage), LoginTest.lastMessage());
		ListView payees = pick(schedule, R.id.bpPayeeRow, BillPayPayeeSelectView.class).getListView();
		assertEquals("[Electric]", shown(payees, 1).toString());
		schedule.findViewById(R.id.btnAddPayment).performClick();
		assertEquals(home.getString(R.string.ui_BillPayNoAmountEnteredMessage), LoginTest.lastMessage());
		((EditText) schedule.findViewById(R.id.txtAmount)).setText("20");
		schedule.findViewById(R.id.btnAddPayment).performClick();
		assertEquals(home.getString(R.string.ui_BillPayNoWithdrawDateEnteredMessage), LoginTest.lastMessage());

		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this counts the days to the coming
		// Saturday in that zone. For example, on a Wednesday (4), (7 − 4 + 7) % 7 = 3. A result of
		// 0 means today is Saturday, and 7 then picks next Saturday.
		int toSaturday = (Calendar.SATURDAY - day.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		withdrawIn(schedule, toSaturday == 0 ? 7 : toSaturday);
		assertEquals(home.getString(R.string.ui_BillPayInvalidWithdrawDate), LoginTest.lastMessage());
		// The refused date leaves the withdraw date label empty.
		assertEquals("", ((TextView) schedule.findViewById(R.id.lblBillPayWithdrawDate)).getText().toString());
	}
}
