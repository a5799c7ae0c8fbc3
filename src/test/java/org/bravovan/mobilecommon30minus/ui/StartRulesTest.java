/*
 * Checks three behaviours that the app's start-up depends on, using the real classes under
 * Robolectric. These are CSVReader's handling of quoted fields, the expiry rules of DataCache and
 * MerchantLogoCache, and MenuUtility building the main menu from the configuration held in
 * DataCache. The caches are reached through static calls, so the menu test clears DataCache before
 * it stores its own configuration.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.MainMenuItem;
import org.bravovan.mobilecommon.shared.CSVReader;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.MenuUtility;
import org.bravovan.mobilecommon.shared.MerchantLogoCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the start-up chain rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	@Test
	public void csvFieldsMayHoldQuotedCommasQuotesAndLineBreaks() throws Exception {
		// The 1 makes the reader pass over the header line, so the first readNext returns the a
		// row, which the length of 3 confirms.
		CSVReader reader = new CSVReader(new StringReader("h1,h2\na,\"b, \"\"c\"\"\nd\",e\n"), 1);
		String[] row = reader.readNext();
		assertEquals(3, row.length);
		// Each doubled quote collapses to one, and the line break stays inside the field instead
		// of ending the row.
		assertEquals("b, \"c\"\nd", row[1]);
		assertNull(reader.readNext());
	}

	@Test
	public void cachedValuesExpireAfterTheirSecondsAndZeroKeepsThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// short lives 1 second and kept gets 0, and after the sleep the first is gone while the
		// second remains, which shows that 0 means no expiry.
		DataCache.set("short", "x", 1);
		DataCache.set("kept", "y", 0);
		MerchantLogoCache.setContext(context);
		// A key that was never set counts as expired.
		assertTrue(MerchantLogoCache.keyIsExpired("logos"));
		MerchantLogoCache.set("logos", "z", 1);
		assertFalse(MerchantLogoCache.keyIsExpired("logos"));
		Thread.sleep(1100);
		assertNull(DataCache.get("short"));
		assertEquals("y", DataCache.get("kept"));
		assertTrue(MerchantLogoCache.keyIsExpired("logos"));
	}

	@Test
	public void aConfigurationWithoutPersonalFinanceHidesItsItem() {
		ConfigurationInfo config = new ConfigurationInfo();
		config.setPFMDisplayName("Money Manager");
		config.setIsPFMEnabled(false);
		// Cleared first so that entries left by the other tests cannot change the menu, and the
		// configuration is stored with no expiry.
		DataCache.clearAll();
		DataCache.set("ConfigurationInfo", ConfigurationInfoUtility.SerializeConfigurationInfo(config), 0);
		ArrayList<String> ids = new ArrayList<String>();
		for (MainMenuItem item : MenuUtility.GetMainMenu(RuntimeEnvironment.getApplication()))
			ids.add(item.getAdapterItemId());
		assertFalse(ids.contains("geezeo"));
		assertTrue(ids.contains("find"));
	}
}
