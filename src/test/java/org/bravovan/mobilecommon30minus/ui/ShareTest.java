/*
 * Shares the transaction at index 1 of the S10 list to Twitter and to Facebook. The Twitter test
 * walks the sign-in: it opens the sign-in page's URL itself without following redirects and hands
 * the callback URL to the WebView client. It then returns the login result, checks the posted
 * status, and checks that a second share posts with no new sign-in. The Facebook test checks the
 * last entry in Facebook.wall, the stored token and the toast.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;

import org.bravovan.mobilecommon.shared.FacebookUtility;
import org.bravovan.mobilecommon.shared.TwitterUtility;
import org.bravovan.mobilecommon.ui.FacebookView;
import org.bravovan.mobilecommon.ui.TwitterLoginView;
import org.bravovan.mobilecommon.ui.TwitterView;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a merchant's transaction to Twitter and to Facebook from its panel. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	@Test
	public void aTweetReachesTwitterAfterSignInAndTheStoredTokenIsReused() throws Exception {
		TransactionListView view = AccountsTest.transactions("S10");
		AccountsTest.tapRow(view, 1);
		view.findViewById(R.id.imgTransactionTwitter).performClick();
		Intent loginIntent = shadowOf(view).getNextStartedActivity();
		TwitterLoginView login = Robolectric.buildActivity(TwitterLoginView.class, loginIntent).setup().get();

		// The member's browser: the sign-in page sends it back to the callback with a verifier.
		WebView web = (WebView) login.findViewById(R.id.wv);
		// Reading the Location header without following it yields the URL that the sign-in page
		// redirects to; the part before the query must equal the configured callback URL.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertEquals(view.getString(R.string.appdata_TwitterCallbackUrl), callback.substring(0, callback.indexOf('?')));
		// Passing the callback URL to onPageFinished must make the login screen finish with
		// RESULT_OK, which is then handed back to the transaction list.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		LoginTest.returnResult(login, view, loginIntent);

		Robolectric.buildActivity(TwitterView.class, shadowOf(view).getNextStartedActivity()).setup();
		assertEquals("Great coffee at Coffee House http://localhost:18480/pages/coffee-twitter.html",
				bank.service.twitter.statuses.get(0));
		assertNotNull(TwitterUtility.GetAccessToken(view));

		// With the access token now stored, a second tap starts no activity and the status count
		// rises to two.
		view.findViewById(R.id.imgTransactionTwitter).performClick();
		assertNull(shadowOf(view).getNextStartedActivity());
		assertEquals(2, bank.service.twitter.statuses.size());
	}

	@Test
	public void aFacebookPostGoesToTheWall() throws Exception {
		TransactionListView view = AccountsTest.transactions("S10");
		AccountsTest.tapRow(view, 1);
		view.findViewById(R.id.imgTransactionFacebook).performClick();
		Robolectric.buildActivity(FacebookView.class, shadowOf(view).getNextStartedActivity()).setup();
		assertEquals("I just had coffee at Coffee House http://localhost:18480/pages/coffee-facebook.html",
				Facebook.wall.get(Facebook.wall.size() - 1));
		assertNotNull(FacebookUtility.GetAccessToken(view));
		assertEquals("Posted to Facebook: I just had coffee", ShadowToast.getTextOfLatestToast().substring(0, 37));
	}
}
