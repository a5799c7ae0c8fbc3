/*
 * Adds to the shared list-activity start-up by building the screen lookup table so list screens
 * can resolve destinations by name.
 */
package org.bravovan.mobilecommon30minus.ui;

import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;
import org.bravovan.mobilecommon30minus.shared.activityIntentClasses;

public class BaseListView extends org.bravovan.mobilecommon.ui.BaseListView {

	
	@Override
	 protected void IntializeStartUp() {
		super.IntializeStartUp();
		
		KeysAndCodes.ActivityClasses = new activityIntentClasses(getApplicationContext()).getClasses();
	}
	
}
