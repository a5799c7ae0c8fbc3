/*
 * Checks the main view's own screens under Robolectric: each test launches the main view, reads
 * the intent it starts, then builds that activity and inspects it. The tests cover the About web
 * text, a web link's loaded URL, and the options menu's item states together with the Settings
 * toggle for saving the user name.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.webkit.WebView;


import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.ui.PreferencesView;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The main menu's own screens: About, the web links, the options menu and Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	@Test
	public void aboutShowsTheServicesText() throws Exception {
		MainView main = StartTest.launch();
		main.findViewById(R.id.imgAbout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		AboutView about = Robolectric.buildActivity(AboutView.class, next).setup().get();
		WebView wv = (WebView) about.findViewById(R.id.wvAbout);
		// The test polls until the WebView's shadow has recorded a loadDataWithBaseURL call, so it
		// does not depend on the text being there right after setup.
		StartTest.await(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		System.out.println("About: " + shadowOf(wv).getLastLoadDataWithBaseURL().data);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("member-owned credit union"));
	}

	@Test
	public void aWebLinkLoadsItsUrl() throws Exception {
		MainView main = StartTest.launch();
		main.findViewById(R.id.imgFacebook).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		webView page = Robolectric.buildActivity(webView.class, next).setup().get();
		// The link screen must load exactly the configured URL string from resources.
		assertEquals(main.getString(R.string.appdata_FacebookUrl),
				shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void theOptionsMenuOpensSettingsWhoseToggleSavesTheUserName() throws Exception {
		MainView main = StartTest.launch();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.Home).isEnabled());
		assertFalse(menu.findItem(R.id.mnuPrint).isVisible());
		// Every visible item must have a non-empty title; hidden items, such as print, are
		// skipped.
		for (int i = 0; i < menu.size(); i++)
			assertTrue(!menu.getItem(i).isVisible() || menu.getItem(i).getTitle().length() > 0);
		main.getMenuController().onMenuItemClick(menu.findItem(R.id.mnuSettings));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesView.class.getName(), next.getComponent().getClassName());

		PreferencesView settings = Robolectric.buildActivity(PreferencesView.class, next).setup().get();
		CheckBoxPreference save = (CheckBoxPreference) settings.findPreference("saveusername");
		// The test flips whatever value is stored, so it passes from either starting state; the
		// saved value is read back through PreferenceUtility, not from the checkbox.
		boolean before = PreferenceUtility.GetSaveUN(settings);
		save.setChecked(!before);
		settings.onPreferenceClick(save);
		assertEquals(!before, PreferenceUtility.GetSaveUN(settings));
	}
}
