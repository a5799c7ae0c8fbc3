/*
 * Launches the app through its splash screen under Robolectric with native graphics and checks the
 * main menu that it reaches. launch builds SplashScreen, polls with await until the splash has
 * started its next activity, and builds MainView from that intent, while menuItems reads the rows
 * back through IAdapter. The single test then checks the menu, the pop-up and the promotion, and
 * the logos left in MerchantLogoCache, and finally draws the window into a PNG.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.shared.MerchantLogoCache;
import org.bravovan.mobilecommon.shared.MerchantLogoInfoUtility;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher runs its chain against the stand-in bank service and opens the main
 * menu. It prints what each screen shows and saves a screenshot of the main menu
 * (target/mainmenu.png); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times, idling the main looper and sleeping 50 ms each time, so it waits
		// about 15 seconds at most. It does not fail on timeout and leaves that to the caller's
		// assertions.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle runs whatever work is still queued, even when the condition held on the
		// first check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app and returns the main menu it opens. */
	static MainView launch() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.txtVersion)).getText());
		// A one-element array lets the lambda hand back the intent it found, because locals
		// captured by a lambda must be effectively final.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainView.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(MainView.class, next[0]).setup().get();
	}

	static ArrayList<String> menuItems(MainView main) {
		ArrayList<String> items = new ArrayList<String>();
		ListAdapter adapter = main.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(((IAdapter) adapter.getItem(i)).getBodyText());
		return items;
	}

	@Test
	public void launcherRunsTheChainToTheMainMenu() throws Exception {
		MainView main = launch();
		ArrayList<String> items = menuItems(main);
		System.out.println("Main menu: " + items);
		System.out.println("Pop-up: " + ((TextView) main.findViewById(R.id.txtPopupTitle)).getText());
		assertEquals("[Accounts, Transfer Funds, Bill Pay, Send Money, Deposit a Check, Apply for a Loan, "
				+ "Find ATMs and Branches, Money Manager]", items.toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llPopupViewer).getVisibility());

		// Closing the pop-up shows the promotion in its place.
		main.findViewById(R.id.btnClosePromotion).performClick();
		System.out.println("Then: " + ((TextView) main.findViewById(R.id.txtPopupTitle)).getText());
		assertEquals(main.getString(R.string.ui_PromotionTitle),
				((TextView) main.findViewById(R.id.txtPopupTitle)).getText().toString());

		// The merchant logos came from the CSV, quoted fields and all.
		ArrayList<MerchantLogoInfo> logos = MerchantLogoInfoUtility
				.DeserializeMerchantLogoInfoList(MerchantLogoCache.get("mobilecommonMerchantLogos"));
		assertEquals(2, logos.size());
		assertEquals("Groceries, \"fresh\" food", logos.get(1).getCategory());

		main.findViewById(R.id.btnClosePromotion).performClick();
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Nothing lays out the window here, so the decor view is measured and laid out at exactly
		// 480 by 800 before it is drawn into a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and its target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/mainmenu.png")) {
			// compress returns true on success, and PNG is lossless, so the quality of 100 has no
			// effect.
			assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
