/*
 * Shows ATM or branch locations on a map around a starting point, and also handles this screen's
 * login-session and MFA re-authentication flow. A location provider feeds _myLocation, which
 * SetStartingPoint turns into _startingPoint. Searches run FindATMTask by coordinates or by typed
 * address, and onLocationsComplete caches the results in DataCache under LOCATIONSLIST and redraws
 * them through LoadLocationMarkers. The radius seek bar, the ATM/branch toggles and a contacts
 * picker feed the search inputs, and onActivityResult routes child-activity results by request
 * code. MFA challenges chain the channel-list, send-code and code-check tasks through their
 * completion callbacks.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.MFACodeCheckInfo;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.ContactAccessor;
import org.bravovan.mobilecommon.shared.ContactInfo;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LocationInfoUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.MFAUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.FindATMTask;
import org.bravovan.mobilecommon.tasks.LogoutTask;
import org.bravovan.mobilecommon.tasks.MFAChannelListTask;
import org.bravovan.mobilecommon.tasks.MFACodeCheckTask;
import org.bravovan.mobilecommon.tasks.MFASendCodeTask;
import org.bravovan.mobilecommon.ui.AddressListView;
import org.bravovan.mobilecommon.ui.MFAChannelSelectView;
import org.bravovan.mobilecommon.ui.MFACodeCheckView;
import org.bravovan.mobilecommon.ui.MenuController;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;
import org.bravovan.mobilecommon30minus.shared.LocationMarkers;

/**
 * The activity is its own listener for location updates, task completions, balloon taps and every
 * widget event, so all screen state lives in the fields below and is changed only from these
 * callbacks.
 */
public class FindATMView extends MapActivity implements LocationListener, FindATMTask.onLocationsCompleteListener, LocationMarkers.OnBallonTapListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, MenuItem.OnMenuItemClickListener, LogoutTask.OnLogoutCompleteListener, MFAChallengeRequestListener, MFACodeCheckTask.OnMFACodeCheckCompleteListener, MFASendCodeTask.OnMFASendCodeCompleteListener, MFAChannelListTask.OnMFAChannelListTaskCompleteListener, SessionTimeoutListener {

	/**
	 * Replaced each time an MFA challenge or a failed stored-code check starts a new channel-list
	 * request.
	 */
	private MFAChannelListTask _mfaChannelListTask;
	private MFACodeCheckTask _mfaCodeCheckTask;
	private MenuItem mnuLocations;
	private MenuController _menuController = null;

	/**
	 * Last fix from the location provider; null until onLocationChanged fires or
	 * SetUpdatedLocation reads a last known location.
	 */
	private Location _myLocation = null;
	private MapView mvLocations = null;
	/**
	 * The most recent search task; onLocationsComplete reads its center coordinates when no
	 * starting point was known before the search.
	 */
	private FindATMTask _findATMTask = null;
	/**
	 * Origin for coordinate searches, the blue start marker and directions; null when no location
	 * is known, and cleared by an address search until its results arrive.
	 */
	private GeoPoint _startingPoint = null;
	private ToggleButton btnFindATM = null;
	private ToggleButton btnFindBranch = null;
	private TextView lblRadius = null;
	private SeekBar sbRadius = null;
	private Button btnSearch = null;
	private EditText txtLocationAddress = null;
	private ImageView imgContacts = null;
	/**
	 * Created lazily on the first result and then re-added on each later result; enabled and
	 * disabled along with onResume and onPause.
	 */
	private MyLocationOverlay myLocationOverlay = null;
	private RelativeLayout FindATMTitleBar = null;
	

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// Location updates are requested before the view is built, so SetupView's call to
		// SetStartingPoint can fall back on the provider's last known location.
		super.onCreate(savedInstanceState);
		StartLocationService();
		SetupView();
	}

	public void onStart(){
		super.onStart();
		// The analytics session is opened only when the key resource is non-empty; onStop applies
		// the same test, so start and end stay paired.
		if(!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase(""))
			FlurryAgent.onStartSession(this, getResources().getString(R.string.appdata_FlurryAPIKey));
	}

	public void onStop(){
		super.onStop();
		if(!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase(""))
			FlurryAgent.onEndSession(this);
	}

	/**
	 * txtLocationAddress is bound in SetupView, so this must not be called before that has run.
	 */
	public void setLocationText(String locationText){
		txtLocationAddress.setText(locationText);
	}

	protected void SetupView(){
		try{
			// The layout must be set before any findViewById below, or every lookup returns null.
			setContentView(R.layout.findatmview);

			mvLocations = (MapView)findViewById(R.id.mvLocations);
			btnFindATM = (ToggleButton)findViewById(R.id.btnFindATM);
			lblRadius = (TextView)findViewById(R.id.lblRadius);
			sbRadius = (SeekBar)findViewById(R.id.sbRadius);
			btnSearch = (Button)findViewById(R.id.btnSearch);
			btnFindBranch = (ToggleButton)findViewById(R.id.btnFindBranch);
			txtLocationAddress = (EditText)findViewById(R.id.txtLocationAddress);
			FindATMTitleBar = (RelativeLayout)findViewById(R.id.FindATMTitleBar);
			imgContacts = (ImageView)findViewById(R.id.imgContacts);

			//Set up events
			sbRadius.setOnSeekBarChangeListener(this);
			btnSearch.setOnClickListener(this);
			btnFindATM.setOnCheckedChangeListener(this);
			btnFindBranch.setOnCheckedChangeListener(this);
			imgContacts.setOnClickListener(this);

			//Set up view properties
			mvLocations.setBuiltInZoomControls(true);
			// The same preference check runs again below; onCheckedChanged keeps the pair
			// exclusive and writes the choice back to preferences.
			SetInitialLocationTypeToggle();

			//Set up initial values
			DataCache.set("mobilecommonLocationRadius", getResources().getString(R.string.ui_DefaultFindATMRadius), 0);
			// setProgress triggers onProgressChanged, which fills lblRadius with the restored
			// radius.
			sbRadius.setProgress(PreferenceUtility.GetFindATMBranchRadius(getApplicationContext()));
			// A null argument derives the starting point from the device location, if any, and
			// centers the map on it.
			SetStartingPoint(null);

			if(PreferenceUtility.GetFindATMBranch(getApplicationContext()).equalsIgnoreCase("ATM"))
				btnFindATM.setChecked(true);
			else
				btnFindBranch.setChecked(true);

			// Results cached by an earlier search are redrawn instead of being fetched again.
			ArrayList<LocationInfo> infos = LocationInfoUtility.DeserializeLocationInfoList((String)DataCache.get("LOCATIONSLIST"));

			//Don't call ShowLocations here unless there is not already a set of locations drawn on the map
			if(infos != null)
				LoadLocationMarkers(infos, 0);
			else if(_startingPoint != null)
				ShowLocations(_startingPoint.getLatitudeE6()/1E6, _startingPoint.getLongitudeE6()/1E6, Integer.valueOf(getResources().getString(R.string.ui_DefaultFindATMRadius)), GetLocationType());

		}catch (Exception e) {
			// A setup failure is only printed, so the activity stays up with whatever views were
			// bound before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Registers this activity for updates from the best enabled provider at medium accuracy, with
	 * a 100 ms minimum interval and no minimum distance. Nothing is registered if no provider
	 * matches.
	 */
	private void StartLocationService(){
		//Set up location manager
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(lm != null){
			Criteria crCoarseCrit = new Criteria();
			crCoarseCrit.setAltitudeRequired(false);
			crCoarseCrit.setBearingRequired(false);
			crCoarseCrit.setCostAllowed(true);
			crCoarseCrit.setSpeedRequired(false);
			crCoarseCrit.setAccuracy(Criteria.ACCURACY_MEDIUM);
			String coarseProv = lm.getBestProvider(crCoarseCrit, true);
			if(coarseProv != null)
				lm.requestLocationUpdates(coarseProv, 100, 0, this);
		}
	}

	/**
	 * Uses the same criteria as StartLocationService, but only reads the provider's cached last
	 * fix, which can be null, without waiting for a new one.
	 */
	private void SetUpdatedLocation(){
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(lm != null){
			Criteria crCoarseCrit = new Criteria();
			crCoarseCrit.setAltitudeRequired(false);
			crCoarseCrit.setBearingRequired(false);
			crCoarseCrit.setCostAllowed(true);
			crCoarseCrit.setSpeedRequired(false);
			crCoarseCrit.setAccuracy(Criteria.ACCURACY_MEDIUM);
			String coarseProv = lm.getBestProvider(crCoarseCrit, true);
			if(coarseProv != null)
				_myLocation = lm.getLastKnownLocation(coarseProv);
		}
	}

	/**
	 * A coordinate search keeps the current _startingPoint; its results arrive in
	 * onLocationsComplete.
	 */
	private void ShowLocations(double latitude, double longitude, int range, String locationType){
		_findATMTask = new FindATMTask(this, latitude, longitude, range, locationType);
		_findATMTask.execute();
	}

	private void ShowLocations(String address, int range, String locationType){
		// Clearing the starting point makes onLocationsComplete derive a new one from the task's
		// center for the geocoded address.
		_startingPoint = null;
		_findATMTask = new FindATMTask(this, address, range, locationType);
		_findATMTask.execute();
	}

	/**
	 * Rebuilds the overlays from scratch; a maxMarkersToShow of 0 or less draws every location.
	 */
	private void LoadLocationMarkers(ArrayList<LocationInfo> infos, int maxMarkersToShow){
		mvLocations.getOverlays().clear();
		mvLocations.invalidate();

		if(infos != null && infos.size() > 0){
			Drawable atmpin = getApplicationContext().getResources().getDrawable(R.drawable.redpushpin);
			// The bounds put the pin's bottom center on the point, so a 20x30 pin gets
			// (-10,-30,10,0).
			atmpin.setBounds(-atmpin.getIntrinsicWidth()/2, -atmpin.getIntrinsicHeight(), atmpin.getIntrinsicWidth()/2, 0);
			LocationMarkers lms = new LocationMarkers(atmpin, mvLocations, this);

			int currentMarker = 0;
			for(LocationInfo info : infos){
				// With a limit of 3, currentMarker is compared as 0, 1 and 2, each passes, and the
				// fourth item compares 3 != 3 and breaks, so three markers are drawn.
				if(maxMarkersToShow <= 0 || currentMarker++ != maxMarkersToShow){
					int lat_E6 = (int) (Double.valueOf(info.getLatitude()) * 1E6);
					int lon_E6 = (int) (Double.valueOf(info.getLongitude()) * 1E6);
					GeoPoint gp = new GeoPoint(lat_E6, lon_E6);

					lms.addOverlay(new OverlayItem(gp, info.getName(), info.getAddress()));
				}else
					break;
			}

			// The start marker goes into the same overlay, so it counts in the span used for
			// zooming.
			if(_startingPoint != null){
				OverlayItem startPoint = new OverlayItem(_startingPoint, getResources().getString(R.string.ui_FindATMStartLocationLabel), "");
				Drawable drwHere = getApplicationContext().getResources().getDrawable(R.drawable.bluepushpin);
				drwHere.setBounds(-drwHere.getIntrinsicWidth()/2, -drwHere.getIntrinsicHeight(), drwHere.getIntrinsicWidth()/2, 0);
				startPoint.setMarker(drwHere);

				lms.addOverlay(startPoint);
			}

			mvLocations.getOverlays().add(lms);
			if(_startingPoint != null)
				mvLocations.getController().setCenter(_startingPoint);
			// Zooms to 1.5 times the marker span to leave a margin around the outermost pins.
			mvLocations.getController().zoomToSpan((int)(lms.getLatSpanE6() * 1.5), (int)(lms.getLonSpanE6() * 1.5));
		}else{
			// With no results, the map falls back to the default zoom and a dialog names the
			// selected location type.
			if(_startingPoint != null)
				mvLocations.getController().setCenter(_startingPoint);
			mvLocations.getController().setZoom(Integer.valueOf(getResources().getString(R.string.mapdata_DefaultZoom)));
			if(btnFindATM.isChecked()) DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoATMsFound));
			else DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoBranchesFound));
		}
	}

	/**
	 * Null means use the device location; if none is available, _startingPoint and the map are
	 * left unchanged.
	 */
	private void SetStartingPoint(GeoPoint newStartingPoint){
		if(newStartingPoint == null){
			if(_myLocation == null) SetUpdatedLocation();

			if(_myLocation != null){
				// The cast truncates toward zero, so 40.71285 becomes 40712850 in E6 units.
				int lat_E6 = (int) (_myLocation.getLatitude() * 1E6);
				int lon_E6 = (int) (_myLocation.getLongitude() * 1E6);
				_startingPoint = new GeoPoint(lat_E6, lon_E6);

				mvLocations.getController().setCenter(_startingPoint);
				mvLocations.getController().setZoom(Integer.valueOf(getResources().getString(R.string.mapdata_DefaultZoom)));
			}
		}else{
			_startingPoint = newStartingPoint;
			mvLocations.getController().setCenter(_startingPoint);
			mvLocations.getController().setZoom(Integer.valueOf(getResources().getString(R.string.mapdata_DefaultZoom)));
		}
	}

	/**
	 * Any state other than ATM checked is treated as branch; onCheckedChanged keeps at least one
	 * toggle checked.
	 */
	private String GetLocationType(){
		return (btnFindATM.isChecked()) ? "ATM" : "BRANCH";
	}

	private void SetInitialLocationTypeToggle(){
		if(PreferenceUtility.GetFindATMBranch(getApplicationContext()).equalsIgnoreCase("ATM"))
			btnFindATM.setChecked(true);
		else
			btnFindBranch.setChecked(true);
	}

	/**
	 * Only stores the fix; the starting point and map move only when SetStartingPoint or a search
	 * runs.
	 */
	public void onLocationChanged(Location loc) {
		_myLocation = loc;
	}	

	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * A null list leaves both the map and the cache untouched.
	 */
	public void onLocationsComplete(ArrayList<LocationInfo> locations) {
		if(locations != null){
			// Cached so that a recreated activity, or a return from another screen, can redraw
			// without a new query.
			DataCache.set("LOCATIONSLIST", LocationInfoUtility.SerializeLocationInfoList(locations), 0);
			
			//If the starting point was not set previously, it should be set now.
			if(_startingPoint == null && _findATMTask != null){
				// The task's center is in degrees and is converted to E6 for the GeoPoint.
				GeoPoint newStart = new GeoPoint((int)(_findATMTask.getCenterLatittude() * 1E6), (int)(_findATMTask.getCenterLongitude() * 1E6));
				SetStartingPoint(newStart);
			}
			LoadLocationMarkers(locations, 0);
			try{
				if (myLocationOverlay == null){
					myLocationOverlay = new MyLocationOverlay(this, mvLocations);
					myLocationOverlay.enableMyLocation();
				}
				// Added after LoadLocationMarkers because that method clears all overlays; the
				// marker overlay therefore sits at index 0, which the 1339 result branch relies
				// on.
				mvLocations.getOverlays().add(myLocationOverlay);
				mvLocations.invalidate();
			}catch(Exception e){
				//MyLocation overlay could not be set, so don't display it
			}
		}
		//TODO: Put a message on the screen if no results
	}

	/**
	 * Builds a Google Maps directions URL from the start point to the tapped marker, such as
	 * saddr=40.7128,-74.006&daddr=40.75,-73.99, and opens it with a view intent. Without a start
	 * point, taps do nothing.
	 */
	public void onBalloonTap(int tappedIndex, OverlayItem overlayitem) {
		if(_startingPoint != null){
			GeoPoint overgpoint = overlayitem.getPoint();
			String strGoogleURL = "zoom=16&saddr="+_startingPoint.getLatitudeE6()/1E6+","+_startingPoint.getLongitudeE6()/1E6+"&daddr="+overgpoint.getLatitudeE6()/1E6+","+overgpoint.getLongitudeE6()/1E6;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?"+strGoogleURL+"&hl=en"));
			startActivity(intent);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Singular units are used for 0 or 1 and plural above that; the value and the unit are
		// formatted into the radius label resource.
		String units = (progress <= 1) ? getResources().getString(R.string.ui_MileUnitsSingular) : getResources().getString(R.string.ui_MileUnitsPlural);
		String radiusText = String.format(getResources().getString(R.string.ui_FindATMViewLabelRadius), String.valueOf(progress), units);
		lblRadius.setText(radiusText);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * Dragging down to 0 is allowed but snaps back to 1 on release, so a search after a drag uses
	 * at least one unit of radius.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar.getProgress() < 1)
			seekBar.setProgress(1);
	}

	public void onClick(View v) {
		// Focus moves to the title bar first, which takes it away from the address field.
		FindATMTitleBar.requestFocus();
		if(v.getId()==R.id.btnSearch){
			// A non-blank address takes precedence over the coordinate starting point; with
			// neither, the click does nothing.
			if(!txtLocationAddress.getText().toString().trim().equalsIgnoreCase(""))
				ShowLocations(txtLocationAddress.getText().toString(), sbRadius.getProgress(), GetLocationType());
			else if(_startingPoint != null)
				ShowLocations(_startingPoint.getLatitudeE6()/1E6, _startingPoint.getLongitudeE6()/1E6, sbRadius.getProgress(), GetLocationType());
		}else if(v.getId()==R.id.imgContacts){
			Intent intentContacts = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people"));
			// Request code 1337 identifies the contact pick in onActivityResult.
			startActivityForResult(intentContacts, 1337);
		}
	}

	/**
	 * Keeps the two toggles mutually exclusive and stores the choice. Unchecking the only checked
	 * toggle re-checks it, so at least one stays checked; the programmatic uncheck of the other
	 * toggle passes because this one is already checked.
	 */
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		buttonView.requestFocus();
		if(isChecked){
			if((buttonView.getId()==R.id.btnFindATM)){
				btnFindBranch.setChecked(false);
				PreferenceUtility.SetFindATMBranch(getApplicationContext(), "ATM");
			}else if((buttonView.getId()==R.id.btnFindBranch)){
				btnFindATM.setChecked(false);
				PreferenceUtility.SetFindATMBranch(getApplicationContext(), "BRANCH");
			}
		}else{
			if(!btnFindATM.isChecked() && !btnFindBranch.isChecked())
				buttonView.setChecked(true);
		}
	}



	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 201, 2 and 3 from any child are passed up unchanged and finish this
		// activity before request codes are examined. 201 matches onSessionTimeout and 2 matches
		// onLogoutComplete.
		if(resultCode == 201){
			setResult(201);
			finish();			
		}else if(resultCode == 2){
			setResult(2);
			finish();
		}else if(resultCode == 3){
			setResult(3);
			finish();
		}else if(requestCode == 1337) { //Contacts
			if(resultCode == RESULT_OK){
				try{
					try{
						ContactInfo info = ContactAccessor.getInstance().loadContact(getContentResolver(), data.getData());
						// One address fills the box directly, several open a picker under request
						// code 1338, and none clears the box.
						if (info.getAddresses().size() == 1) 
							txtLocationAddress.setText(info.getAddresses().get(0).trim());
						else if (info.getAddresses().size() > 1){
							Intent intent = new Intent(this, AddressListView.class);
							intent.putExtra("org.bravovan.ibranch.ADDRESSLIST", info.getAddresses());
							startActivityForResult(intent, 1338);
						}else
							txtLocationAddress.setText("");
					}catch(Exception e){
						// Any failure loading the contact clears the address box instead of
						// propagating.
						txtLocationAddress.setText("");
					}

				}catch(Throwable e){
					throw e;
				}
			}
		}else if(requestCode == 1338){ //Address List
			if(data != null){
				try{
					String addr;
					addr = data.getStringExtra("org.bravovan.ibranch.ADDRESSSELECTEDITEM");
					// A missing or empty selection clears the box, so a stale address is not
					// searched.
					if ((addr != null) && (!addr.equalsIgnoreCase("")))
						txtLocationAddress.setText(addr);
					else
						txtLocationAddress.setText("");
				}catch(Exception e){
					txtLocationAddress.setText("");
				}
			}
		}else if(requestCode == 1339){ // LocationsListView
			// The locations list screen can change the radius and starting point through
			// DataCache, so both are read back before redrawing.
			int newRadius = Integer.parseInt((String)DataCache.get("mobilecommonLocationRadius"));
			sbRadius.setProgress(newRadius);
			LocationInfo myLocation = LocationInfoUtility.DeserializelocationInfo((String)DataCache.get("mobilecommonMyLocation"));
			if(myLocation != null)
				_startingPoint = new GeoPoint((int) (Double.parseDouble(myLocation.getLatitude()) * 1E6), (int) (Double.parseDouble(myLocation.getLongitude()) * 1E6));

			// Redraws from the cached list, which also re-adds the my-location overlay.
			onLocationsComplete(LocationInfoUtility.DeserializeLocationInfoList((String)DataCache.get("LOCATIONSLIST")));

			//Look for a result coming back indicating that a location was tapped.
			if(data != null){
				// A value of -1 means the list screen returned without a selection.
				int tappedIndex = data.getIntExtra("LOCATION", -1);
				if(tappedIndex >= 0){ //Only if a location was selected, adjust the map and show the markers
					// Index 0 holds the marker overlay because onLocationsComplete adds it before
					// the my-location overlay.
					LocationMarkers overlay = (LocationMarkers)mvLocations.getOverlays().get(0);
					if(overlay != null && tappedIndex < overlay.size()){
						overlay.setFocus(overlay.getItem(tappedIndex));
						// Focusing and tapping the item opens its balloon just as a user tap
						// would.
						overlay.onTap(overlay.getItem(tappedIndex).getPoint(), mvLocations);
					}
				}
			}
		}else
			onLocationsComplete(LocationInfoUtility.DeserializeLocationInfoList((String)DataCache.get("LOCATIONSLIST")));
	}

	/**
	 * Reports to MapActivity that this map draws no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean blnReturn = super.onCreateOptionsMenu(menu);
		// Shared menu setup is delegated to MenuController before the screen-specific items are
		// shown.
		_menuController = new MenuController(this, menu);

		MenuItem blankItem1 = menu.findItem(org.bravovan.mobilecommon30minus.R.id.mnuMainBlank1);
		blankItem1.setVisible(true);

		// The locations item is wired to onMenuItemClick only when the inflated menu contains it.
		mnuLocations = menu.findItem(org.bravovan.mobilecommon30minus.R.id.mnuLocations);
		if(mnuLocations != null){
			mnuLocations.setOnMenuItemClickListener(this);
			mnuLocations.setEnabled(true);
			mnuLocations.setVisible(true);
		} 
		return blnReturn;
	}

	public MenuController getMenuController(){
		return _menuController;
	}

	public boolean onMenuItemClick(MenuItem item) {
		if(item.getItemId() == R.id.mnuLocations){
			// The target class is looked up by name in KeysAndCodes; request code 1339 routes its
			// result to the locations branch of onActivityResult.
			Intent intent = new Intent(this, KeysAndCodes.ActivityClasses.get("LocationsListView"));
			startActivityForResult(intent, 1339);
		}
		// Returning false lets the menu's normal item handling continue.
		return false;
	}



	/**
	 * Stops both location sources while the screen is hidden; onResume registers them again.
	 */
	public void onPause() {
		super.onPause();

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try{
			if(myLocationOverlay != null) myLocationOverlay.disableMyLocation();
			// removeUpdates(this) drops every update this listener was registered for.
			lm.removeUpdates(this);
		}catch(Exception e){
			//Failed to remove updates
		}

	}

	public void onResume() {
		super.onResume();
		StartLocationService();
		if(myLocationOverlay != null) myLocationOverlay.enableMyLocation();
	}

	/**
	 * Result 201 tells the parent that the session expired, the same code onActivityResult passes
	 * up from children.
	 */
	public void onSessionTimeout() {
		this.setResult(201);
		finish();
	}

	public boolean HasSessionTimedOut(){
		String authToken = PreferenceUtility.GetUserToken(getApplicationContext());
		// A missing user token also counts as a timed-out session.
		return (LoginUtility.HasSessionTimedOut() || authToken.equalsIgnoreCase(""));
	}

	/**
	 * When a code is stored, re-authentication is first tried silently with it; otherwise the
	 * channel list is fetched so a new code can be sent.
	 */
	public void onMFAChallengeRequest() {
		if(HasSessionTimedOut())
			onSessionTimeout();
		else{
			//Retrieve a stored code if it exists
			String storedCodeEncrypted = PreferenceUtility.GetStoredMFACode(getApplicationContext());
			String token = PreferenceUtility.GetUserToken(getApplicationContext());

			if(storedCodeEncrypted.equalsIgnoreCase("")){
				//If there is no code to retrieve, get the list of channels and send a code
				
				_mfaChannelListTask = new MFAChannelListTask(this, token);
				_mfaChannelListTask.execute();
			}else{
				//Attempt to reauth without having to enter in a code right away
				MFACodeCheckInfo codeCheck = new MFACodeCheckInfo(storedCodeEncrypted, token);
				_mfaCodeCheckTask = new MFACodeCheckTask(this);
				_mfaCodeCheckTask.execute(codeCheck);
			}
		}
	}

	/**
	 * Channels go to the selection screen serialized as a string under request code 12; a null or
	 * empty list shows a message instead.
	 */
	public void onMFAChannelListTaskComplete(ArrayList<MFAChannel> channels) {
		if(channels != null && channels.size() != 0){
			Intent intent = new Intent(this, MFAChannelSelectView.class);
			intent.putExtra("org.bravovan.ibranch.MFAChannelList", MFAUtility.SerializeMFAChannelList(channels));
			startActivityForResult(intent, 12);
		}else
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFAChannelListNoneMessage));
	}

	public void onMFASendCodeComplete(String response, String status) {
		// Only a status equal to success, ignoring case, opens the code entry screen under request
		// code 13; anything else, including null, shows the failure dialog.
		if(status == null || !status.toLowerCase().equalsIgnoreCase("success"))
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFASendCodeFailedMessage));
		else
			startActivityForResult(new Intent(this, MFACodeCheckView.class), 13);
	}

	/**
	 * A failed check of the stored code restarts the channel and send flow, while a failed check
	 * of a typed code reopens code entry with an error message.
	 */
	public void onMFACodeCheckComplete(boolean success, String unencryptedCode) {
		if(!success){
			//Retrieve a stored code if it exists
			String storedCodeEncrypted = PreferenceUtility.GetStoredMFACode(getApplicationContext());
			String token = PreferenceUtility.GetUserToken(getApplicationContext());
			// A failed code equal to the stored value is taken as the stored code having failed.
			if(unencryptedCode != null && storedCodeEncrypted.equalsIgnoreCase(unencryptedCode)){
				//Just get a list of channels and send the code if a stored code failed
				_mfaChannelListTask = new MFAChannelListTask(this, token);
				_mfaChannelListTask.execute();
			} else{
				Intent intent = new Intent(this, MFACodeCheckView.class);
				intent.putExtra("org.bravovan.ibranch.MFACodeCheckError", R.string.ui_MFACodeCheckFailedMessage);
				startActivityForResult(intent, 13);
			}
		}else{
			//Save a copy of the code for future reauth
			PreferenceUtility.SetStoredMFACode(getApplicationContext(), unencryptedCode);
		}

	}

	/**
	 * Result 2 is the same code that onActivityResult forwards when a child reports it.
	 */
	public void onLogoutComplete() {
		setResult(2);
		this.finish();
	}

	/**
	 * Callback for being told that a view has been inflated; the protected field below holds one
	 * and is null by default.
	 */
	public interface OnViewInflatedListener {
		public void onViewInflated(View view);
	}
	protected OnViewInflatedListener onViewInflatedListener = null;

}
