/*
 * Shows the settings screen built from the preferences XML and handles taps on three keyed
 * entries: two clear the stored Twitter and Facebook access tokens, and one checkbox mirrors the
 * save-username setting. onCreate registers the activity as click listener on each entry it finds
 * and seeds the checkbox from PreferenceUtility, so the stored value shows rather than the XML
 * default.
 */
package org.bravovan.mobilecommon.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.FacebookUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.shared.TwitterUtility;

public class PreferencesView extends PreferenceActivity implements Preference.OnPreferenceClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		Preference twitterclear = (Preference)findPreference("twittertokenclear");
		Preference facebookclear = (Preference)findPreference("facebooktokenclear");
		Preference saveUN = (Preference)findPreference("saveusername");
		if (twitterclear != null) {
			twitterclear.setOnPreferenceClickListener(this);
		}	
		
		if (facebookclear != null) {
			facebookclear.setOnPreferenceClickListener(this);
		}	
		// A key missing from the XML just leaves that entry without a listener.
		if (saveUN != null) {
			saveUN.setOnPreferenceClickListener(this);
			((CheckBoxPreference)saveUN).setChecked(PreferenceUtility.GetSaveUN(this));
		}
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference != null) {
			// Keys compare case-insensitively. Only the Twitter branch returns true; any exception
			// there is swallowed, so the toast may not appear.
			if (preference.getKey().equalsIgnoreCase("twittertokenclear")) {
				try {
					TwitterUtility.ClearAccessToken(this);
					Toast.makeText(this, getResources().getString(R.string.ui_TwitterAccessTokenCleared), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					//Try to catch all errors
				}
				return true;
			} else if (preference.getKey().equalsIgnoreCase("facebooktokenclear")) {
				FacebookUtility.ClearAccessToken(this);
				Toast.makeText(this, getResources().getString(R.string.ui_FacebookAccessTokenCleared), Toast.LENGTH_LONG).show();
			} else if (preference.getKey().equalsIgnoreCase("saveusername")) {
				PreferenceUtility.SetSaveUN(this, ((CheckBoxPreference)preference).isChecked());
			}
		}
		return false;
	}
}
