/*
 * Drives the ATM and branch finder under Robolectric against the bank service. find grants
 * location permissions, can seed a GPS last known location, and opens the finder from the launch
 * screen without logging in. markers polls the map's first overlay until it holds items, then
 * reads their titles, with the start location marker listed after the results. Tests check the
 * markers for a device location and for a typed address, the list screen reached from the options
 * menu, and the switch to branches.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.ui.LocationsListView;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.LocationMarkers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Finding ATMs and branches on the map and as a list. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/** Opens Find ATMs from the main menu; with a location, the device reports it first. */
	static FindATMView find(Double latitude, Double longitude) throws InterruptedException {
		// Both location permissions are granted even when no location is set, so the screen may
		// ask for one.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A null latitude leaves no last known location, so the search must start from a typed
		// address.
		if (latitude != null) {
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(latitude);
			here.setLongitude(longitude);
			// The provider must be enabled as well as hold the location for the screen to use it.
			shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		}
		Intent intent = LoginTest.tap(StartTest.launch(), "find");
		return Robolectric.buildActivity(FindATMView.class, intent).setup().get();
	}

	/** The titles of the map's markers, once there are any. */
	static ArrayList<String> markers(FindATMView view) throws InterruptedException {
		// Markers appear only after the search results arrive, so the wait keeps polling until
		// there is at least one.
		StartTest.await(() -> !titles(view).isEmpty());
		return titles(view);
	}

	static ArrayList<String> titles(FindATMView view) {
		MapView map = (MapView) view.findViewById(R.id.mvLocations);
		ArrayList<String> titles = new ArrayList<String>();
		// Returns an empty list unless overlay 0 is a LocationMarkers, which keeps markers
		// waiting.
		if (!map.getOverlays().isEmpty() && map.getOverlays().get(0) instanceof LocationMarkers)
			for (int i = 0; i < ((LocationMarkers) map.getOverlays().get(0)).size(); i++)
				titles.add(((LocationMarkers) map.getOverlays().get(0)).getItem(i).getTitle());
		return titles;
	}

	@Test
	public void aSearchFromTheDevicesLocationMarksTheAtmsInTheRadius() throws Exception {
		FindATMView view = find(37.3400, -121.8900);
		assertEquals("[Main Street ATM, Oak Avenue ATM, " + view.getString(R.string.ui_FindATMStartLocationLabel) + "]",
				markers(view).toString());
	}

	@Test
	public void aSearchFromATypedAddressStartsThere() throws Exception {
		FindATMView view = find(null, null);
		((EditText) view.findViewById(R.id.txtLocationAddress)).setText("2 Pier Way, Bayside, CA");
		view.findViewById(R.id.btnSearch).performClick();
		assertEquals("[Harbor ATM, " + view.getString(R.string.ui_FindATMStartLocationLabel) + "]", markers(view).toString());
		LocationMarkers markers = (LocationMarkers) ((MapView) view.findViewById(R.id.mvLocations)).getOverlays().get(0);
		// Item 1 is the start marker, which follows the single result.
		OverlayItem start = markers.getItem(1);
		// Points are held in microdegrees, so 37000000 is 37.0 degrees and -122030000 is -122.03
		// degrees.
		assertEquals(37000000, start.getPoint().getLatitudeE6());
		assertEquals(-122030000, start.getPoint().getLongitudeE6());
	}

	@Test
	public void theListShowsEachLocationAndATappedRowOpensItsBalloon() throws Exception {
		FindATMView view = find(37.3400, -121.8900);
		markers(view);
		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		// Builds the options menu on a RoboMenu and passes its Locations item to the click
		// handler, since there is no real menu to tap.
		view.onMenuItemClick(menu.findItem(R.id.mnuLocations));
		Intent started = shadowOf(view).getNextStartedActivity();
		LocationsListView list = Robolectric.buildActivity(LocationsListView.class, started).setup().get();
		LocationInfo oak = (LocationInfo) list.getListView().getAdapter().getItem(1);
		assertTrue(oak.getBodyText(), oak.getBodyText().contains("40 Oak Ave, Valley, CA 95002") && oak.getBodyText().contains("555-0151"));
		list.getListView().performItemClick(null, 1, 1);
		// Returning the list's result to the finder opens the tapped location's balloon on the
		// map.
		LoginTest.returnResult(list, view, started);
		MapView map = (MapView) view.findViewById(R.id.mvLocations);
		assertEquals("Oak Avenue ATM", ((TextView) map.findViewById(R.id.balloon_item_title)).getText().toString());
	}

	@Test
	public void branchesInsteadOfAtms() throws Exception {
		FindATMView view = find(37.3400, -121.8900);
		markers(view);
		view.findViewById(R.id.btnFindBranch).performClick();
		view.findViewById(R.id.btnSearch).performClick();
		// The ATM markers already on the map would end the markers wait at once, so this waits for
		// the branch title before reading the markers.
		StartTest.await(() -> titles(view).contains("Main Street Branch"));
		assertEquals("[Main Street Branch, " + view.getString(R.string.ui_FindATMStartLocationLabel) + "]", markers(view).toString());
	}
}
