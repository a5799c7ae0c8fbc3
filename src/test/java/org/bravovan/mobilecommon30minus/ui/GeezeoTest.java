/*
 * Checks the personal finance screen. A registered member's web view loads a sign-on URL whose
 * query is an encrypted, pipe-separated payload, and a member marked unregistered gets a message
 * instead.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.bravovan.mobilecommon.shared.Crypto;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Personal finance: the registered member's single sign-on and the unregistered member's message. */
@RunWith(RobolectricTestRunner.class)
public class GeezeoTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	@Test
	public void aRegisteredMembersPageLoadsWithTheirSignOnPayload() throws Exception {
		GeezeoWebView view = Robolectric.buildActivity(GeezeoWebView.class, LoginTest.logIn(StartTest.launch(), "geezeo")).setup().get();
		String url = shadowOf((WebView) view.findViewById(R.id.wvGeezeo)).getLastLoadedUrl();
		String prefix = "http://localhost:18480/pfm/sso?p=";
		assertTrue(url, url.startsWith(prefix));
		// split takes a regular expression, so the pipe is escaped.
		String[] payload = Crypto.decrypt(url.substring(prefix.length())).split("\\|");
		assertEquals("1000123", payload[0]);
		assertEquals("jane.smith@example.com", payload[1]);
		assertEquals("5", payload[3]);
	}

	@Test
	public void anUnregisteredMemberIsToldSo() throws Exception {
		// The change is made to the service's stored member before launch, so the login that
		// follows reads the unregistered flag.
		bank.service.member("jsmith").getAsJsonObject("config").addProperty("PFMRegistered", "false");
		MainView main = StartTest.launch();
		LoginTest.logIn(main, "geezeo");
		assertEquals(main.getString(R.string.ui_TotalFinanceNotRegisteredMessage), LoginTest.lastMessage());
	}
}
