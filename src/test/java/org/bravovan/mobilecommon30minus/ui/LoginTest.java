/*
 * Drives the login flow through Robolectric activities against the bank service held by the rule.
 * A main-menu tap yields the login intent, and a LoginViewDialog built from that intent is filled
 * in and submitted. Its result is then handed back to the main view, which starts the screen that
 * was asked for. The static helpers tap, submit, returnResult, logIn and lastMessage are reused by
 * the other screen tests, and each flow begins with StartTest.launch producing a MainView. The
 * tests cover the field checks, a refused password, the MFA channel and SMS code path, an expired
 * token, log out and the session timeout.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.MFAChannelListTask;
import org.bravovan.mobilecommon.ui.MFAChannelSelectView;
import org.bravovan.mobilecommon.ui.MFACodeCheckView;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in from the main menu, MFA, log out and the session timeout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * JUnit builds a new test instance for each test method, so this initializer creates a new
	 * rule each time; the assertions read the service through bank.service.
	 */
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/** Taps the main menu's item of that id and returns the intent that it starts. */
	static Intent tap(MainView main, String itemId) {
		ListAdapter adapter = main.getListView().getAdapter();
		// The loop does not stop at a match: it clicks every item whose id equals itemId.
		// getNextStartedActivity then takes the next intent from the shadow's queue, or null if
		// none was queued.
		for (int i = 0; i < adapter.getCount(); i++)
			if (itemId.equals(((IAdapter) adapter.getItem(i)).getAdapterItemId()))
				main.onListItemClick(main.getListView(), null, i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Builds and sets up a new login screen from the intent, types the three fields and taps
	 * submit. It waits for nothing after the click, so a caller that needs the outcome waits
	 * itself, as aWrongPasswordIsRefused does with StartTest.await.
	 */
	static LoginViewDialog submit(Intent loginIntent, String user, String password, String pin) {
		LoginViewDialog login = Robolectric.buildActivity(LoginViewDialog.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		((EditText) login.findViewById(R.id.txtPin)).setText(pin);
		login.findViewById(R.id.btnSubmit).performClick();
		return login;
	}

	/** Hands a finished screen's result back to the one that started it. */
	static void returnResult(Activity from, Activity to, Intent started) throws InterruptedException {
		// Waiting for isFinishing first means the code and intent read below are the ones the
		// screen set before it finished; receiveResult then delivers them as the answer to the
		// intent that started it.
		StartTest.await(from::isFinishing);
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Logs jsmith in from the main menu's item and returns the intent of the screen it opens. */
	static Intent logIn(MainView main, String itemId) throws InterruptedException {
		Intent loginIntent = tap(main, itemId);
		returnResult(submit(loginIntent, "jsmith", "secret123", "1234"), main, loginIntent);
		// This read returns the screen the main view starts once it has the login result; the read
		// inside tap has already taken the login intent off the queue.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Returns null when no alert dialog has been shown yet, otherwise the newest dialog's message
	 * as a string.
	 */
	static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aLoginOpensTheTappedScreenAndRemembersTheUserName() throws Exception {
		MainView main = StartTest.launch();
		Intent loginIntent = tap(main, "transfer");
		assertEquals(LoginViewDialog.class.getName(), loginIntent.getComponent().getClassName());
		// This extra screen is built only to tap the user-name toggle; the login itself goes
		// through logIn below. The third screen, built from the same intent at the end, must show
		// jsmith already in its user-name field.
		LoginViewDialog login = Robolectric.buildActivity(LoginViewDialog.class, loginIntent).setup().get();
		login.findViewById(R.id.btnToggleUN).performClick();

		Intent next = logIn(main, "transfer");
		assertEquals(TransferFundsView.class.getName(), next.getComponent().getClassName());
		assertEquals("Jane Smith", PreferenceUtility.GetUserFullName(main));
		assertTrue(bank.service.hasSession("jsmith"));

		LoginViewDialog again = Robolectric.buildActivity(LoginViewDialog.class, loginIntent).setup().get();
		assertEquals("jsmith", ((EditText) again.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void eachFieldIsCheckedBeforeAnythingIsPosted() throws Exception {
		MainView main = StartTest.launch();
		Intent loginIntent = tap(main, "account");
		// Each submit has one bad field and two valid ones, so the message names that field;
		// finding no session for jsmith afterwards shows that none of the three submits reached
		// the service.
		submit(loginIntent, "js", "secret123", "1234");
		assertEquals(main.getString(R.string.ui_InvalidUsernameMessage), lastMessage());
		submit(loginIntent, "jsmith", "short", "1234");
		assertEquals(main.getString(R.string.ui_InvalidPasswordMessage), lastMessage());
		submit(loginIntent, "jsmith", "secret123", "12");
		assertEquals(main.getString(R.string.ui_InvalidPINMessage), lastMessage());
		assertFalse(bank.service.hasSession("jsmith"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		MainView main = StartTest.launch();
		LoginViewDialog login = submit(tap(main, "account"), "jsmith", "wrong-one", "1234");
		// The refusal appears only after the service answers, so the test waits for that message;
		// afterwards the screen must still be open and no full name stored.
		StartTest.await(() -> main.getString(R.string.ui_LoginFailedMessage).equals(lastMessage()));
		assertEquals(main.getString(R.string.ui_LoginFailedMessage), lastMessage());
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceUtility.GetUserFullName(main));
	}

	/** A GSM SMS-DELIVER PDU from that sender with the text in the default 7-bit alphabet. */
	static byte[] smsPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The length written is the sender's character count; the digits that follow take half as
		// many bytes, rounded up.
		pdu.write(sender.length());
		pdu.write(0x81);
		// The sender must consist of hex digits. An odd count is padded with F, and each pair is
		// written low digit first: sender 12345 becomes 12345F and the bytes 0x21, 0x43, 0xF5.
		String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x70, 0x00, 0x00, 0x00 }, 0, 7);
		// The length byte holds the number of characters, not the number of packed bytes: five
		// characters pack into five bytes, eight into seven.
		pdu.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Each character keeps its low 7 bits and is placed above the bits still pending in
			// acc, and each full byte is written and shifted out. For "hi", h (0x68) leaves 7 bits
			// pending; i (0x69) shifted by 7 makes acc 0x34E8, so 0xE8 is written and 0x34 stays
			// with 6 bits pending.
			acc |= (c & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8)
				pdu.write(acc & 0xff);
		}
		// Bits left over from the last character go out in one final byte padded with zeros; in
		// the "hi" example that byte is 0x34.
		if (bits > 0)
			pdu.write(acc & 0xff);
		return pdu.toByteArray();
	}

	@Test
	public void mfaSendsACodeThatTheSmsFillsInAndTheLoginGoesOn() throws Exception {
		MainView main = StartTest.launch();
		Intent loginIntent = tap(main, "account");
		LoginViewDialog login = submit(loginIntent, "mfauser", "secret456", "5678");
		Intent[] next = new Intent[1];
		// The channel screen is started from the login screen only after the service answers, so
		// the test polls for it; the one-element array lets the lambda keep the intent it found.
		StartTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MFAChannelSelectView.class.getName(), next[0].getComponent().getClassName());

		MFAChannelSelectView channels = Robolectric.buildActivity(MFAChannelSelectView.class, next[0]).setup().get();
		ListView list = channels.getListView();
		// mfauser must be offered two channels; clicking the first row's view and then accept sets
		// the choice that returnResult hands back to the login screen.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		channels.findViewById(R.id.btnAccept).performClick();
		returnResult(channels, login, next[0]);

		StartTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MFACodeCheckView.class.getName(), next[0].getComponent().getClassName());
		// Each recorded message holds the number it went to and then its text; the code field is
		// later expected to hold the last six characters of that text.
		assertEquals("5550100199", bank.service.sentMessages.get(0)[0]);
		String text = bank.service.sentMessages.get(0)[1];
		MFACodeCheckView check = Robolectric.buildActivity(MFACodeCheckView.class, next[0]).setup().get();
		// The broadcast carries the message text from the app's configured MFA sender code, and
		// the code screen's receiver fills in the code field from it.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsPdu(main.getString(R.string.appdata_MFASMSSenderCode), text) });
		check.sendBroadcast(sms);
		StartTest.await(() -> false);
		assertEquals(text.substring(text.length() - 6), ((EditText) check.findViewById(R.id.txtMFACode)).getText().toString());

		check.findViewById(R.id.btnSubmitCode).performClick();
		// Results unwind in the order the screens were opened: the code screen answers the login
		// screen, and then the login screen answers the main view, which starts the account list.
		returnResult(check, login, next[0]);
		returnResult(login, main, loginIntent);
		assertEquals(AccountListView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bank.service.hasSession("mfauser"));
	}

	@Test
	public void anExpiredTokenOnTheChannelListEndsTheLogin() throws Exception {
		MainView main = StartTest.launch();
		// No login is made in this test, so the token read from preferences was not issued for a
		// session here; the channel-list task run with it must make the login screen finish with
		// result code 201.
		LoginViewDialog login = Robolectric.buildActivity(LoginViewDialog.class, tap(main, "account")).setup().get();
		new MFAChannelListTask(login, PreferenceUtility.GetUserToken(login)).execute();
		StartTest.await(login::isFinishing);
		assertEquals(201, shadowOf(login).getResultCode());
	}

	@Test
	public void logOutPostsLogoutAndClearsTheToken() throws Exception {
		MainView main = StartTest.launch();
		logIn(main, "transfer");
		// onCreateOptionsMenu fills a RoboMenu, and its Log Out item is handed straight to the
		// menu controller; the positive button of the dialog that follows starts the logout.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.getMenuController().onMenuItemClick(menu.findItem(R.id.LogOut));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.await(() -> "You have been successfully logged out.".equals(lastMessage()));
		assertFalse(bank.service.hasSession("jsmith"));
		assertEquals("", PreferenceUtility.GetUserFullName(main));
		// After logout, the transfer item leads to the login screen again instead of straight to
		// TransferFundsView.
		assertEquals(LoginViewDialog.class.getName(), tap(main, "transfer").getComponent().getClassName());
	}

	/** LoginUtility reads System.currentTimeMillis, which follows Robolectric's clock once instrumented. */
	@Test
	@Config(instrumentedPackages = "org.bravovan.mobilecommon.shared")
	public void theSessionTimesOutAfterTheSetLength() throws Exception {
		MainView main = StartTest.launch();
		logIn(main, "transfer");
		// Robolectric's SystemClock.sleep advances the emulated clock without real waiting. At 590
		// seconds after login the transfer item still opens its screen, and at 610 it asks for a
		// login, so the session length lies between those two values.
		SystemClock.sleep(Duration.ofSeconds(590).toMillis());
		assertEquals(TransferFundsView.class.getName(), tap(main, "transfer").getComponent().getClassName());
		SystemClock.sleep(Duration.ofSeconds(20).toMillis());
		assertEquals(LoginViewDialog.class.getName(), tap(main, "transfer").getComponent().getClassName());
	}
}
