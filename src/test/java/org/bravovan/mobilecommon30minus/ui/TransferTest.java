/*
 * Drives TransferFundsView through whole transfers against the bank service of BankServiceRule.
 * transferView launches the app and logs in through StartTest and LoginTest. choose clicks a From
 * or To row and picks an account in the AccountSelectView that it starts, and confirm types the
 * amount and accepts the confirmation dialog. Results from nested select screens travel back
 * through LoginTest.returnResult. Tests read the outcome from LoginTest.lastMessage, and they wait
 * with awaitMessage for answers that come from the service.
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
import android.widget.ListView;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.ui.AccountSelectView;
import org.bravovan.mobilecommon.ui.BaseListView;
import org.bravovan.mobilecommon.ui.NewMemberAccountSelectView;
import org.bravovan.mobilecommon.ui.OtherMemberAccountSelectView;
import org.bravovan.mobilecommon30minus.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Transfers between own accounts and to another member's account. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	static TransferFundsView transferView() throws InterruptedException {
		// logIn's result is the intent that starts the transfer screen, and the screen is built
		// from it here.
		return Robolectric.buildActivity(TransferFundsView.class, LoginTest.logIn(StartTest.launch(), "transfer")).setup().get();
	}

	/** Taps the row whose account id or body is that text in a list screen, once its list is shown. */
	static void tapRow(BaseListView screen, String text) throws InterruptedException {
		// Waits until the list has an adapter, because the rows may not be there right after
		// setup.
		StartTest.await(() -> screen.getListView().getAdapter() != null);
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof AccountInfo ? text.equals(((AccountInfo) adapter.getItem(i)).getId())
					: adapter.getItem(i) instanceof IAdapter && text.equals(((IAdapter) adapter.getItem(i)).getBodyText())) {
				// No row view is passed, and the position doubles as the item id.
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(text + " is not in the list");
	}

	/** Opens the From or To row's account list and picks that account. */
	static AccountSelectView choose(TransferFundsView view, int row, String account) throws InterruptedException {
		view.findViewById(row).performClick();
		Intent started = shadowOf(view).getNextStartedActivity();
		AccountSelectView select = Robolectric.buildActivity(AccountSelectView.class, started).setup().get();
		tapRow(select, account);
		// A plain account finishes the select screen, so its result goes straight back to the
		// transfer view. A row that opens a further screen leaves the select screen open, and the
		// caller returns both results later.
		if (select.isFinishing())
			LoginTest.returnResult(select, view, started);
		return select;
	}

	static void confirm(TransferFundsView view, String amount) {
		((EditText) view.findViewById(R.id.txtAmount)).setText(amount);
		view.findViewById(R.id.btnTransfer).performClick();
		// The transfer button shows a confirmation dialog, and the transfer goes ahead from its
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void checkingToSavings(TransferFundsView view, String amount) throws InterruptedException {
		// S10 is the account that the service names Free Checking in its refusal below, and S01 is
		// the account that afterwards lists TRANSFER FROM FREE CHECKING.
		choose(view, R.id.FromRow, "S10");
		choose(view, R.id.ToRow, "S01");
		confirm(view, amount);
	}

	static String awaitMessage(String... expected) throws InterruptedException {
		// Returns the last message even when the wait runs out, so the caller's assertEquals shows
		// what did arrive.
		StartTest.await(() -> java.util.Arrays.asList(expected).contains(LoginTest.lastMessage()));
		return LoginTest.lastMessage();
	}

	@Test
	public void aTransferMovesTheMoneyAndOpensTheNewEntry() throws Exception {
		TransferFundsView view = transferView();
		checkingToSavings(view, "25.00");
		assertEquals(view.getString(R.string.ui_TransferSuccededMessage), awaitMessage(view.getString(R.string.ui_TransferSuccededMessage)));
		// Accepting the success dialog starts the destination account's transaction list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(view).getNextStartedActivity();
		TransactionListView savings = Robolectric.buildActivity(TransactionListView.class, next).setup().get();
		StartTest.await(() -> savings.getListView().getAdapter() != null);
		String entry = savings.getListView().getAdapter().getItem(AccountsTest.descriptions(savings).indexOf("TRANSFER FROM FREE CHECKING")).toString();
		// The entry's text starts with a dd/dd/dddd date and a line break, and (?s) lets .* run
		// across the rest of its lines.
		assertTrue(entry, entry.matches("(?s)\\d\\d/\\d\\d/\\d{4}\n.*"));

		AccountListView accounts = Robolectric.buildActivity(AccountListView.class).setup().get();
		StartTest.await(() -> accounts.getListView().getAdapter() != null);
		ListAdapter adapter = accounts.getListView().getAdapter();
		// Rows 1 and 3 of the account list are taken as checking and savings, and their balances
		// now include the 25.00 moved between them.
		String checking = ((AccountInfo) adapter.getItem(1)).getBodyText(), saving = ((AccountInfo) adapter.getItem(3)).getBodyText();
		assertTrue(checking, checking.contains("$817.17"));
		assertTrue(saving, saving.contains("$1,545.40"));
	}

	@Test
	public void aPaymentToALoanLowersWhatIsOwedOnly() throws Exception {
		TransferFundsView view = transferView();
		choose(view, R.id.FromRow, "S10");
		choose(view, R.id.ToRow, "L50");
		confirm(view, "250.10");
		assertEquals(view.getString(R.string.ui_TransferSuccededMessage), awaitMessage(view.getString(R.string.ui_TransferSuccededMessage)));
		JsonObject loan = bank.service.member("jsmith").getAsJsonArray("accounts").get(2).getAsJsonObject();
		// The service lowers only a loan's Balance: 250.10 taken off 9310.00 leaves 9059.90, while
		// AvailableBalance stays at 0.00.
		assertEquals("9059.90 0.00", loan.get("Balance").getAsString() + " " + loan.get("AvailableBalance").getAsString());
	}

	@Test
	public void anAmountOverTheAvailableBalanceIsRefused() throws Exception {
		TransferFundsView view = transferView();
		checkingToSavings(view, "5000");
		assertEquals("The amount is more than the available balance of Free Checking.",
				awaitMessage("The amount is more than the available balance of Free Checking."));
	}

	@Test
	public void eachCheckShowsItsMessage() throws Exception {
		TransferFundsView view = transferView();
		// Each check answers at once on the click, so the message is read without awaitMessage,
		// and filling one more field each time moves the failure on to the next check.
		view.findViewById(R.id.btnTransfer).performClick();
		assertEquals(view.getString(R.string.ui_TransferFromAccountMissingMessage), LoginTest.lastMessage());
		choose(view, R.id.FromRow, "S10");
		view.findViewById(R.id.btnTransfer).performClick();
		assertEquals(view.getString(R.string.ui_TransferToAccountMissingMessage), LoginTest.lastMessage());
		choose(view, R.id.ToRow, "S01");
		view.findViewById(R.id.btnTransfer).performClick();
		assertEquals(view.getString(R.string.ui_MissingTransferAmount), LoginTest.lastMessage());
	}

	@Test
	public void aTransferToASavedMembersAccount() throws Exception {
		TransferFundsView view = transferView();
		choose(view, R.id.FromRow, "S10");
		AccountSelectView select = choose(view, R.id.ToRow, "Sam (brother)");
		// The saved member's row opens OtherMemberAccountSelectView instead of finishing the
		// select screen.
		assertTrue(AccountsTest.rows(select.getListView().getAdapter()).contains("Other Members"));
		Intent started = shadowOf(select).getNextStartedActivity();
		OtherMemberAccountSelectView member = Robolectric.buildActivity(OtherMemberAccountSelectView.class, started).setup().get();
		tapRow(member, "S01");
		// Results go back innermost first, from the member screen to the select screen and then
		// from the select screen to the transfer view.
		LoginTest.returnResult(member, select, started);
		LoginTest.returnResult(select, view, select.getIntent());
		confirm(view, "10");
		assertEquals(view.getString(R.string.ui_TransferSuccededMessage), awaitMessage(view.getString(R.string.ui_TransferSuccededMessage)));
	}

	static void newMember(TransferFundsView view, String lastName) throws InterruptedException {
		AccountSelectView select = choose(view, R.id.ToRow, view.getString(R.string.AnyMemberLabel));
		Intent started = shadowOf(select).getNextStartedActivity();
		NewMemberAccountSelectView member = Robolectric.buildActivity(NewMemberAccountSelectView.class, started).setup().get();
		((EditText) member.findViewById(R.id.LastName)).setText(lastName);
		((EditText) member.findViewById(R.id.Account)).setText("1000456");
		((EditText) member.findViewById(R.id.ShareId)).setText("01");
		member.findViewById(R.id.btnSaveMember).performClick();
		LoginTest.returnResult(member, select, started);
		LoginTest.returnResult(select, view, select.getIntent());
	}

	@Test
	public void aTransferToANewMemberNeedsTheirLastName() throws Exception {
		TransferFundsView view = transferView();
		choose(view, R.id.FromRow, "S10");
		// Smyth is refused with the service's last-name message and Lee goes through, both entered
		// on the same transfer view, so the account entered belongs to a member named Lee.
		newMember(view, "Smyth");
		confirm(view, "10");
		assertEquals("The last name does not match the member's account.",
				awaitMessage("The last name does not match the member's account."));
		newMember(view, "Lee");
		confirm(view, "10");
		assertEquals(view.getString(R.string.ui_TransferSuccededMessage), awaitMessage(view.getString(R.string.ui_TransferSuccededMessage)));
	}
}
