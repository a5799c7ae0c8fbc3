/*
 * Drives the account screens end to end under Robolectric, against the service that
 * BankServiceRule runs. Each test logs in and opens the account list or one account's transactions
 * from the intents the screens start. It then checks rows, detail panes, menus and downloaded
 * images. Helpers build each next activity from the intent the previous one started, and they wait
 * on adapters or drawables that fill in after background loads. Native graphics mode lets the
 * tests compare pixels of loaded bitmaps.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The account list, an account's transactions, pending details, print, check images and logos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
	/**
	 * Brings the test service up around each test; one test stops it to force a network failure.
	 */
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/**
	 * Logs in as "account" and asserts that login hands over to AccountListView before building
	 * that activity from the intent.
	 */
	static AccountListView accounts() throws InterruptedException {
		Intent next = LoginTest.logIn(StartTest.launch(), "account");
		assertEquals(AccountListView.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AccountListView.class, next).setup().get();
	}

	/** Opens the transactions of the account with that id and waits for the month's list. */
	static TransactionListView transactions(String accountId) throws InterruptedException {
		// Clicks each row whose AccountInfo id matches. Section header rows are not AccountInfo,
		// so they are skipped.
		AccountListView list = accounts();
		ListAdapter adapter = list.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof AccountInfo && ((AccountInfo) adapter.getItem(i)).getId().equals(accountId))
				list.onListItemClick(list.getListView(), null, i, i);
		Intent next = shadowOf(list).getNextStartedActivity();
		TransactionListView view = Robolectric.buildActivity(TransactionListView.class, next).setup().get();
		// The transaction list loads in the background, so its adapter is null until the month's
		// data arrives.
		StartTest.await(() -> view.getListView().getAdapter() != null);
		return view;
	}

	/**
	 * Assumes every item is a TransactionInfo; any other item would throw ClassCastException.
	 */
	static ArrayList<String> descriptions(TransactionListView view) {
		ArrayList<String> rows = new ArrayList<String>();
		ListAdapter adapter = view.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((TransactionInfo) adapter.getItem(i)).getDescription());
		return rows;
	}

	/** Draws the row and taps it, as the list would. */
	static View tapRow(TransactionListView view, int position) {
		ListView list = view.getListView();
		// Builds the row view through the adapter, then passes it to the click handler the way the
		// list would.
		View row = list.getAdapter().getView(position, null, list);
		view.onListItemClick(list, row, position, position);
		return row;
	}

	/**
	 * Gives the range header text for the month monthsAgo back, in Pacific time with US month
	 * names; 0 gives the current month. Starting from day 1 keeps the result on the first of the
	 * target month.
	 */
	static String month(int monthsAgo) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -monthsAgo);
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.US);
		format.setTimeZone(c.getTimeZone());
		return format.format(c.getTime());
	}

	/** The list's section headers and its accounts' names, in order. */
	static ArrayList<String> rows(ListAdapter adapter) {
		// Headers are read with toString and accounts by display name, which gives lists such as
		// [Checking Accounts, Free Checking, …].
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i) instanceof AccountInfo ? ((AccountInfo) adapter.getItem(i)).getDisplayName()
					: adapter.getItem(i).toString());
		return rows;
	}

	@Test
	public void theAccountListGroupsTheAccountsByTypeWithTheirBalances() throws Exception {
		// The list has six rows: three type headers, each followed by one account. So item 1 is
		// the checking account and item 5 is the loan.
		ListAdapter adapter = accounts().getListView().getAdapter();
		assertEquals("[Checking Accounts, Free Checking, Savings Accounts, Share Savings, Loans, Auto Loan]", rows(adapter).toString());
		String checking = ((AccountInfo) adapter.getItem(1)).getBodyText();
		assertTrue(checking, checking.contains("$802.17") && checking.contains("$842.17"));
		String loan = ((AccountInfo) adapter.getItem(5)).getBodyText();
		assertTrue(loan, loan.contains("Due Date: 01/05/2027"));
	}

	@Test
	public void aMonthOfTransactionsThenThePreviousAndNextMonth() throws Exception {
		TransactionListView view = transactions("S10");
		TextView range = (TextView) view.findViewById(R.id.txtTransactionRangeDisplay);
		// The current month shows three transactions, and Next starts out disabled.
		assertEquals(month(0), range.getText().toString());
		assertEquals(3, descriptions(view).size());
		assertFalse(view.findViewById(R.id.btnNextTransactions).isEnabled());

		// Row 1 is a debit. Tapping it opens the viewer pane showing -$4.50, and the row's amount
		// uses the negative-amount colour.
		View row = tapRow(view, 1);
		assertEquals(View.VISIBLE, view.findViewById(R.id.llTransactionViewer).getVisibility());
		assertEquals("-$4.50", ((TextView) view.findViewById(R.id.txtTransactionAmount)).getText().toString());
		assertEquals(view.getResources().getColor(R.color.transactionNegativeAmountColor),
				((TextView) row.findViewById(R.id.lblItemAmount)).getCurrentTextColor());

		view.findViewById(R.id.btnPreviousTransactions).performClick();
		// The previous month loads in the background and has two rows. Next is checked without
		// waiting, so going back to the current month must update the list at once.
		StartTest.await(() -> descriptions(view).size() == 2);
		assertEquals(month(1), range.getText().toString());
		assertEquals("[FRESH MARKET 0042, PAYROLL DEPOSIT ACME CO]", descriptions(view).toString());
		view.findViewById(R.id.btnNextTransactions).performClick();
		assertEquals(month(0), range.getText().toString());
		assertEquals(3, descriptions(view).size());
	}

	@Test
	public void aTappedPendingTransactionOpensItsDetails() throws Exception {
		TransactionListView view = transactions("S10");
		// A RoboMenu stands in for the inflated menu, so items can be found by id and passed to
		// onMenuItemClick.
		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.mnuPendingTransactions).isEnabled());
		view.onMenuItemClick(menu.findItem(R.id.mnuPendingTransactions));
		// The pending view has one transaction. Tapping it starts PendingTransactionDetailsView,
		// which is built here from that intent.
		StartTest.await(() -> descriptions(view).size() == 1);
		tapRow(view, 0);
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(PendingTransactionDetailsView.class.getName(), next.getComponent().getClassName());
		PendingTransactionDetailsView details = Robolectric.buildActivity(PendingTransactionDetailsView.class, next).setup().get();
		assertEquals("COFFEE HOUSE #12 VALLEY CA", ((TextView) details.findViewById(R.id.txtPTDDescription)).getText().toString());
		assertEquals("$3.75", ((TextView) details.findViewById(R.id.txtPTDAmount)).getText().toString());
		assertEquals(view.getString(R.string.ui_PendingElectronicTransactionDetailsScreenTitle),
				((TextView) details.findViewById(R.id.lblHeader)).getText().toString());
	}

	@Test
	public void printWritesTheMonthAsHtmlAndHandsItOn() throws Exception {
		TransactionListView view = transactions("S10");
		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		view.onMenuItemClick(menu.findItem(R.id.mnuPrint));
		Intent[] next = new Intent[1];
		// The print file is written in the background. The started intent is stored in a
		// one-element array because a lambda cannot assign a local variable.
		StartTest.await(() -> (next[0] = shadowOf(view).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("text/html", next[0].getType());
		// The data URI is a file path. The file is read back as UTF-8 to check that both
		// transactions appear in it.
		String html = new String(Files.readAllBytes(Paths.get(next[0].getData().getPath())), "UTF-8");
		assertTrue(html, html.contains("COFFEE HOUSE #12 VALLEY CA") && html.contains("PAYROLL DEPOSIT ACME CO"));
	}

	static int centre(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Masks off alpha and keeps the RGB of the centre pixel, so a solid image can be compared
		// with a plain 0xRRGGBB value.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void aChecksThumbnailOpensItsFrontAndBackToEmail() throws Exception {
		TransactionListView view = transactions("S10");
		ListView list = view.getListView();
		View row = list.getAdapter().getView(2, null, list);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.imgMore);
		// Row 2 is a check whose thumbnail loads asynchronously; its centre pixel must match the
		// front image's colour.
		StartTest.await(() -> thumbnail.getDrawable() != null);
		assertEquals(0xF5F5DC, centre(thumbnail));

		view.onListItemClick(list, row, 2, 2);
		// Tapping the row and then the transaction icon starts CheckImageView, whose bitmap is 240
		// pixels wide. The mnuCheckImage item switches to the back side, which has a different
		// colour.
		view.findViewById(R.id.imgTransactionIcon).performClick();
		Intent next = shadowOf(view).getNextStartedActivity();
		CheckImageView check = Robolectric.buildActivity(CheckImageView.class, next).setup().get();
		assertEquals(240, check.checkBitmap.getWidth());
		assertEquals(0xF5F5DC, check.checkBitmap.getPixel(10, 10) & 0xFFFFFF);
		Menu menu = new RoboMenu(check);
		check.onCreateOptionsMenu(menu);
		assertEquals(check.getString(R.string.ui_ChangeZoomModeMenuTitle), menu.findItem(R.id.mnuCheckImageZoom).getTitle());
		check.onMenuItemClick(menu.findItem(R.id.mnuCheckImage));
		assertEquals(0xDCDCF5, check.checkBitmap.getPixel(10, 10) & 0xFFFFFF);

		// Mounted storage lets the e-mail action write the image. After the dialog is confirmed
		// and the main looper runs, the started intent wraps an ACTION_SEND whose stream file is
		// not empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check.onMenuItemClick(menu.findItem(R.id.mnuEmailCheckImage));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(check).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void aCheckImageThatCannotBeFetchedShowsTheNetworkError() throws Exception {
		TransactionListView view = transactions("S10");
		ListView list = view.getListView();
		ImageView thumbnail = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imgMore);
		StartTest.await(() -> thumbnail.getDrawable() != null);
		((TransactionInfo) list.getAdapter().getItem(2)).setFrontImage("");
		// The front image is cleared and the service is stopped, so drawing row 2 again must show
		// the network error message.
		bank.service.stop();
		list.getAdapter().getView(2, null, list);
		String error = "A network connection error has occurred.";
		assertEquals(error, TransferTest.awaitMessage(error));
	}

	@Test
	public void aMerchantsLogoIsLoadedFromItsUrl() throws Exception {
		TransactionListView view = transactions("S10");
		ListView list = view.getListView();
		// Row 1's imgMore holds a merchant logo. It must be visible and, once loaded, have the
		// logo's centre colour.
		ImageView logo = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imgMore);
		assertEquals(View.VISIBLE, logo.getVisibility());
		StartTest.await(() -> logo.getDrawable() != null);
		assertNotNull(logo.getDrawable());
		assertEquals(0x6D4C41, centre(logo));
	}
}
