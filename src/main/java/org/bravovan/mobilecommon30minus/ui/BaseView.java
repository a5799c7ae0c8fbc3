/*
 * Adds an options-menu controller, a handler that only hides the progress dialog, and a start-up
 * step that builds the screen lookup table in KeysAndCodes.ActivityClasses.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import org.bravovan.mobilecommon.ui.MenuController;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;
import org.bravovan.mobilecommon30minus.shared.activityIntentClasses;

public class BaseView extends org.bravovan.mobilecommon.ui.BaseView implements
		DialogInterface.OnCancelListener {

	private MenuController _menuController = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A new controller is made each time the menu is created.
		_menuController = new MenuController(this, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Returns null until onCreateOptionsMenu has run.
	 */
	public MenuController getMenuController() {
		return _menuController;
	}

	public Handler DefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HideProgressDialog();
		}
	};

	@Override
	protected void IntializeStartUp() {
		super.IntializeStartUp();
		KeysAndCodes.ActivityClasses = new activityIntentClasses(
				getApplicationContext()).getClasses();

	}
}
