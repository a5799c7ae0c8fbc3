package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.DialogUtility;

/**
 * Inflates the app menu into the given menu, routes Home, Settings and LogOut clicks here and
 * hides the other items. The activity and menu are kept for the click handler and the
 * single-argument methods.
 */
public class MenuController implements MenuItem.OnMenuItemClickListener  {
	private Activity _activity = null;
	private Menu _menu = null;
	
	/**
	 * 
	 * Initialize the Menu Controller object so that onMenuItemClick actions can be handled
	 * 
	 * @param activity the activity to which the menu applies
	 * @param menu the menu to inflate
	 */
	public MenuController(Activity activity, Menu menu) {
		
		new MenuInflater(activity.getApplication()).inflate(R.menu.appmenu, menu);
		
		// R.menu.appmenu must contain Home, mnuSettings and LogOut. findItem returns null for a
		// missing id and these chained calls would throw.
		menu.findItem(R.id.Home).setOnMenuItemClickListener(this).setIcon(R.drawable.home);
		menu.findItem(R.id.mnuSettings).setOnMenuItemClickListener(this).setIcon(R.drawable.settings);

		menu.findItem(R.id.LogOut).setOnMenuItemClickListener(this).setIcon(R.drawable.logout);
		
		
		//Hide other menu items
		HideMenuItem(R.id.mnuAccounts, menu);
		// The hide calls are null-checked, so ids missing from the menu resource are ignored.
		HideMenuItem(R.id.mnuCheckImage, menu);

		HideMenuItem(R.id.mnuCheckImageZoom, menu);
		HideMenuItem(R.id.mnuCreditCard, menu);
		HideMenuItem(R.id.mnuEmailCheckImage, menu);
		HideMenuItem(R.id.mnuMoreTransactions, menu);
		HideMenuItem(R.id.mnuPrint, menu);
		HideMenuItem(R.id.mnuMainBlank2, menu);
		HideMenuItem(R.id.mnuPendingTransactions, menu);
		HideMenuItem(R.id.mnuLocations, menu);
		
		// Stored after setup; the single-argument methods do nothing while _menu is null.
		_activity = activity;
		_menu = menu;
	}
	
	/**
	 * Enable the menu item by resource ID
	 * @param aItem the resource ID of the menu item
	 * @param menu the menu to be modified
	 */
	
	public void EnableMenuItem(int aItem, Menu menu) {
		if (menu.findItem(aItem) != null) {
			menu.findItem(aItem).setEnabled(true);
		}
	}
	
	/**
	 * Disable the menu item by resource ID
	 * @param aItem the resource ID of the menu item
	 * @param menu the menu to be modified
	 */
	
	public void DisableMenuItem(int aItem, Menu menu) {
		if (menu.findItem(aItem) != null) {
			menu.findItem(aItem).setEnabled(false);
		}
	}
	
	/**
	 * Show the menu item by resource ID
	 * @param aItem the resource ID of the menu item
	 * @param menu the menu to be modified
	 */
	
	public void ShowMenuItem(int aItem, Menu menu) {
		if (menu.findItem(aItem) != null) {
			menu.findItem(aItem).setVisible(true);
		}
	}
	
	/**
	 * Hide the menu item by resource ID
	 * @param aItem the resource ID of the menu item
	 * @param menu the menu to be modified
	 */
	
	public void HideMenuItem(int aItem, Menu menu) {
		if (menu.findItem(aItem) != null) {
			menu.findItem(aItem).setVisible(false);
		}
	}
	
	
	/**
	 * Enable the menu item by resource ID, using the last associated menu from the instance constructor
	 * @param aItem the resource ID of the menu item
	 */
	
	public void EnableMenuItem(int aItem) {
		if ((_menu != null) && (_menu.findItem(aItem) != null)) {
			_menu.findItem(aItem).setEnabled(true);
		}
	}
	
	/**
	 * Disable the menu item by resource ID, using the last associated menu from the instance constructor
	 * @param aItem the resource ID of the menu item
	 */
	
	public void DisableMenuItem(int aItem) {
		if ((_menu != null) && (_menu.findItem(aItem) != null)) {
			_menu.findItem(aItem).setEnabled(false);
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == (R.id.LogOut)) {
			// Logging out is left to the dialog, keyed by the "LOGOUT" tag.
			DialogUtility.ShowNoReturnDialog(_activity, _activity.getResources().getString(R.string.ui_LogoutDialogText), "LOGOUT");
			
			
		} else if (item.getItemId() == (R.id.Home)) {
			// Result 3 asks the caller to go home, and this activity closes.
			_activity.setResult(3);
			_activity.finish();
		} else if (item.getItemId() == (R.id.mnuSettings)) {
			_activity.startActivity(new Intent(_activity, PreferencesView.class));
		}

		
		// Returning false leaves the click unconsumed, so normal menu handling, such as
		// onOptionsItemSelected, still runs.
		return false;
	}

}
