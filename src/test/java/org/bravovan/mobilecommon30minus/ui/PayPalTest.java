/*
 * Drives the PayPal screens after a jsmith login through the sendmoney menu item. agreement waits
 * for the agreement dialog, and payPal accepts it and waits until the cached configuration records
 * the acceptance. payment fills in a new payment screen, and send confirms it and checks the
 * closing result. history opens the payment list and rows turns it into "recipient amount status"
 * strings to compare with the service's data. Tests cover the accepted agreement, a session ended
 * before accepting, sending to an e-mail and to a contact's phone, cancelling an earlier month's
 * pending payment, and each field check.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.ui.BillPayAccountSelectView;
import org.bravovan.mobilecommon.ui.PayPalHistoryDetailsView;
import org.bravovan.mobilecommon.ui.PayPalHowView;
import org.bravovan.mobilecommon.ui.PayPalPaymentView;
import org.bravovan.mobilecommon.ui.PayPalTypeSelectView;
import org.bravovan.mobilecommon.webservice.methods.LoginMethods;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** PayPal: the agreement, sending money, the history and a cancel. */
@RunWith(RobolectricTestRunner.class)
public class PayPalTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/** Opens the PayPal screen and waits for the agreement that it shows. */
	static PayPalView agreement() throws InterruptedException {
		// logIn returns the intent of the screen the main view opens after login, and PayPalView
		// is built from it; the wait ends once the latest dialog is showing with the accept text
		// on its positive button.
		PayPalView view = Robolectric.buildActivity(PayPalView.class, LoginTest.logIn(StartTest.launch(), "sendmoney")).setup().get();
		StartTest.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog()
				.getButton(AlertDialog.BUTTON_POSITIVE).getText().equals(view.getString(R.string.ui_PayPalEULAAccept)));
		return view;
	}

	/** Opens the PayPal screen and accepts the agreement that it shows. */
	static PayPalView payPal() throws InterruptedException {
		PayPalView view = agreement();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the accept tap, the helper returns only once the configuration cached under
		// ConfigurationInfo, deserialized, reports the agreement as accepted.
		StartTest.await(() -> ConfigurationInfoUtility.DeserializeConfigurationInfo((String) DataCache.get("ConfigurationInfo"))
				.IsPaymentEULAAccepted());
		return view;
	}

	/** Fills the payment up to its amount; the send button answers once there is an amount. */
	static PayPalPaymentView payment(PayPalView home, String recipient, String amount) throws InterruptedException {
		// Each call opens a new payment screen from the home row. The account and then the type
		// are chosen through BillPayTest.pick, and a null recipient leaves the field empty for a
		// contact pick by the caller.
		home.findViewById(R.id.rowSendMoney).performClick();
		PayPalPaymentView pay = Robolectric.buildActivity(PayPalPaymentView.class, shadowOf(home).getNextStartedActivity()).setup().get();
		BillPayTest.pick(pay, R.id.fromAccountRow, BillPayAccountSelectView.class);
		if (recipient != null)
			((EditText) pay.findViewById(R.id.txtPayPalRecipient)).setText(recipient);
		BillPayTest.pick(pay, R.id.PayPalTypeRow, PayPalTypeSelectView.class);
		((EditText) pay.findViewById(R.id.txtAmount)).setText(amount);
		return pay;
	}

	static void send(Activity pay) throws InterruptedException {
		// Two dialogs follow the send tap: the confirm dialog, whose positive button posts the
		// payment, and then the success message. After that message's button, the main looper is
		// idled so the screen's result is set before code 7 is checked.
		pay.findViewById(R.id.btnPayPalSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String sent = pay.getString(R.string.ui_PayPalAddPaymentSuccessMessage);
		assertEquals(sent, TransferTest.awaitMessage(sent));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, shadowOf(pay).getResultCode());
	}

	static ArrayList<String> rows(PayPalHistoryListView history) {
		ArrayList<String> rows = new ArrayList<String>();
		ListAdapter adapter = history.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The entered amounts 12.50 and 30 show here as 12.5 and 30.0, because getAmount's
			// value is printed by string concatenation.
			PayPalPayment p = (PayPalPayment) adapter.getItem(i);
			rows.add(p.getRecipient() + " " + p.getAmount() + " " + p.getTransactionStatusDecription());
		}
		return rows;
	}

	static PayPalHistoryListView history(PayPalView home) throws InterruptedException {
		home.findViewById(R.id.rowHistory).performClick();
		PayPalHistoryListView history = Robolectric.buildActivity(PayPalHistoryListView.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// Callers read rows only after this wait, once the list has an adapter.
		StartTest.await(() -> history.getListView().getAdapter() != null);
		return history;
	}

	@Test
	public void theAgreementIsAcceptedAndHowItWorksOpens() throws Exception {
		PayPalView home = payPal();
		home.findViewById(R.id.rowHow).performClick();
		assertEquals(PayPalHowView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Acceptance is checked on the service side as well: jsmith's stored config must hold
		// PaymentEULAAccepted as true.
		assertEquals("true", bank.service.member("jsmith").getAsJsonObject("config").get("PaymentEULAAccepted").getAsString());
	}

	@Test
	public void acceptingAfterTheSessionHasEndedTimesOut() throws Exception {
		PayPalView view = agreement();
		// The session is ended through LoginMethods while the agreement is still showing, so the
		// later accept must make the view finish with result code 201, the same code as
		// LoginTest's expired-token case.
		new LoginMethods(view, PreferenceUtility.GetUserToken(view)).Logout();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.await(view::isFinishing);
		assertEquals(201, shadowOf(view).getResultCode());
	}

	@Test
	public void moneySentToAnEmailAndToAContactsPhoneShowsInTheHistory() throws Exception {
		PayPalView home = payPal();
		send(payment(home, "friend@example.com", "12.50"));

		// Registering ContactsProvider under the contacts authority lets the pick result's uri
		// from ContactsProvider.add resolve. The field then shows the phone as stored, while the
		// history lists only its digits, 5550107788.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		PayPalPaymentView pay = payment(home, null, "30");
		pay.findViewById(R.id.imgContacts).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsProvider.add("7", "phones", "(555) 010-7788")));
		assertEquals("(555) 010-7788", ((EditText) pay.findViewById(R.id.txtPayPalRecipient)).getText().toString());
		send(pay);

		ArrayList<String> rows = rows(history(home));
		assertTrue(rows.toString(), rows.contains("friend@example.com 12.5 Pending") && rows.contains("5550107788 30.0 Pending"));
	}

	@Test
	public void aPendingPaymentOfAnEarlierMonthIsCancelled() throws Exception {
		PayPalHistoryListView history = history(payPal());
		// The pending payment is in the previous month's list, which holds two rows once it has
		// loaded; its index there is the position given to the item click.
		history.findViewById(R.id.btnPreviousTransactions).performClick();
		StartTest.await(() -> rows(history).size() == 2);
		int pending = rows(history).indexOf("5550142233 40.0 Pending");
		history.getListView().performItemClick(null, pending, pending);
		Intent started = shadowOf(history).getNextStartedActivity();
		PayPalHistoryDetailsView details = Robolectric.buildActivity(PayPalHistoryDetailsView.class, started).setup().get();
		details.findViewById(R.id.btnPayPalCancelPayment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The cancel is confirmed by the dialog's title, not its message.
		StartTest.await(() -> details.getString(R.string.ui_BillPayCancelPaymentSuccessMessage)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The Cancelled row is awaited only after the details screen's result has reached the
		// history screen.
		LoginTest.returnResult(details, history, started);
		StartTest.await(() -> rows(history).contains("5550142233 40.0 Cancelled"));
		assertTrue(rows(history).toString(), rows(history).contains("5550142233 40.0 Cancelled"));
	}

	@Test
	public void eachCheckShowsItsMessage() throws Exception {
		PayPalView home = payPal();
		// All checks run on one screen, changing one field at a time. friend@example fails as an
		// e-mail, 555-0100 as a phone and 0.50 as too small; 999999.99 reaches the confirm prompt
		// and 1000000 is too large, so the upper limit lies between those last two amounts.
		PayPalPaymentView pay = payment(home, "friend@example", "10");
		pay.findViewById(R.id.btnPayPalSend).performClick();
		assertEquals(home.getString(R.string.ui_PayPalInvalidEmail), LoginTest.lastMessage());
		((EditText) pay.findViewById(R.id.txtPayPalRecipient)).setText("555-0100");
		pay.findViewById(R.id.btnPayPalSend).performClick();
		assertEquals(home.getString(R.string.ui_PayPalInvalidPhone), LoginTest.lastMessage());
		((EditText) pay.findViewById(R.id.txtPayPalRecipient)).setText("555-010-0100");
		((EditText) pay.findViewById(R.id.txtAmount)).setText("0.50");
		pay.findViewById(R.id.btnPayPalSend).performClick();
		assertEquals(home.getString(R.string.ui_PayPalInvalidAmountSmall), LoginTest.lastMessage());
		((EditText) pay.findViewById(R.id.txtAmount)).setText("999999.99");
		pay.findViewById(R.id.btnPayPalSend).performClick();
		assertTrue(LoginTest.lastMessage().contains(home.getString(R.string.ui_PayPalSendConfirmMessage)));
		((EditText) pay.findViewById(R.id.txtAmount)).setText("1000000");
		pay.findViewById(R.id.btnPayPalSend).performClick();
		assertEquals(home.getString(R.string.ui_PayPalInvalidAmountLarge), LoginTest.lastMessage());
	}
}
