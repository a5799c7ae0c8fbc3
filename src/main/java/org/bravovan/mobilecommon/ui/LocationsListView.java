/*
 * Lets the user find ATMs or branches near the device's current position or near an address typed
 * in or taken from a contact, and shows the results in a list. SetupView binds the widgets,
 * restores the saved radius and ATM/branch choice, starts location updates and builds the list
 * from the serialized results cached under "LOCATIONSLIST". Search turns the text field (or, when
 * it is blank, the last known device location) into coordinates and starts a FindATMTask.
 * onLocationsComplete caches the new results and calls SetupView again to rebuild the screen. The
 * searching flag stops toggle changes from starting a second search while one is pending, and
 * tapping a row returns its position to the caller.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.GeoCode;
import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.shared.ContactAccessor;
import org.bravovan.mobilecommon.shared.ContactInfo;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LocationInfoUtility;
import org.bravovan.mobilecommon.shared.NetworkUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.FindATMTask;
import org.bravovan.mobilecommon.webservice.GeoCoding;

public class LocationsListView extends BaseListView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, LocationListener, FindATMTask.onLocationsCompleteListener
{
	/**
	 * Static, so it is shared by every instance of this activity; each FindATMandBranches call
	 * replaces it with a new task.
	 */
	private static FindATMTask thread = null;
	
	// Main UI
	private ImageView imgContacts = null;
	private ToggleButton btnFindATM = null;
	private ToggleButton btnFindBranch = null;
	private SeekBar sbRadius = null;
	private TextView lblRadius = null;
	private EditText txtLocation = null;

	/**
	 * Set by Search to either the device fix (address "Current Location") or the geocoded text;
	 * only the geocoded form is also cached under "mobilecommonMyLocation".
	 */
	private LocationInfo startingLocation = null;
	
	// Location Info
	private Location myLocation = null;
	
	// Search related
	private boolean searching = false;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locationlistview);

		// Must run after setContentView, because SetupView looks up its widgets by id in that
		// layout.
		SetupView();
	}
	
	/**
	 * Loads the same layout as onCreate but binds no widgets, so the fields stay null until
	 * SetupView is called; Search and the event handlers would fail before then.
	 */
	public void CreateLocationsListView(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locationlistview);

		// The view is not set up here.
	}

	// Public methods
	public void SetupView() 
	{
		btnFindATM = (ToggleButton)findViewById(R.id.btnFindATM);
		btnFindBranch = (ToggleButton)findViewById(R.id.btnFindBranch);
		lblRadius = (TextView)findViewById(R.id.lblRadius);
		txtLocation = (EditText)findViewById(R.id.txtLocation);
		txtLocation.setImeOptions(EditorInfo.IME_ACTION_DONE);
		imgContacts = (ImageView)findViewById(R.id.imgContacts);
		imgContacts.setOnClickListener(this);
		
		btnFindATM.setOnCheckedChangeListener(this);
		btnFindBranch.setOnCheckedChangeListener(this);
		
		sbRadius = (SeekBar)findViewById(R.id.sbRadius);
		sbRadius.setOnSeekBarChangeListener(this);
		
		try
		{
			// The seek bar listener is already attached, so if the value changes this fires
			// onProgressChanged, which updates the label and writes the same radius back to
			// preferences.
			sbRadius.setProgress(PreferenceUtility.GetFindATMBranchRadius(getApplicationContext()));
			StartLocationService();
			
			// Set the radius
			lblRadius.setText(String.valueOf(sbRadius.getProgress()));
		
			// Set up the toggle button
			if (PreferenceUtility.GetFindATMBranch(getApplicationContext()).equalsIgnoreCase("ATM"))
			{
				// The listeners are attached above, so if the button was not already checked this
				// fires onCheckedChanged, which unchecks the other button and, when no search is
				// pending, starts Search.
				btnFindATM.setChecked(true);
			}
			else
			{
				btnFindBranch.setChecked(true);
			}
			
			// The list is read from the string that onLocationsComplete last cached. A null list
			// and an empty list both lead to the "none found" dialog.
			ArrayList<LocationInfo> locationList = LocationInfoUtility.DeserializeLocationInfoList((String) DataCache.get("LOCATIONSLIST"));
			if (locationList != null)
			{
				// Copied into a raw list because the adapter takes a generic item list rather than
				// LocationInfo.
				ArrayList items = new ArrayList(locationList);
		
				ListItemAdapter listItemAdapter = new ListItemAdapter(this, R.layout.listviewitem, R.id.lblItemBody, items);
				listItemAdapter.setBoldHeader(true);
				listItemAdapter.setShowHeader(true);
				setListAdapter(listItemAdapter);
				
				// GetLocationDescription returns "ATM" or "Branch", and only "ATM" is tested, so
				// every other case shows the branches message.
				if (locationList.size() < 1)
				{
					// No locations found.
					if (GetLocationDescription().equalsIgnoreCase("ATM"))
					{
						DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoATMsFound));
					}
					else
					{
						DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoBranchesFound));
					}
				}
			}
			else
			{
				// No locations found.
				if (GetLocationDescription().equalsIgnoreCase("ATM"))
				{
					DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoATMsFound));
				}
				else
				{
					DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoBranchesFound));
				}
			}
		}
		catch (Exception eSetupView)
		{
			// Any exception during setup replaces the normal dialogs with the standard error
			// message, and only this path passes the extra "FINISH" argument.
			DialogUtility.ShowNoReturnDialog(this, GetStandardErrorMessage(), "FINISH");
		}
	}
	
	/**
	 * Unlike SetupView, there is no null check here: with nothing cached under LOCATIONSLIST, the
	 * ArrayList copy constructor throws. The argument is passed straight to the adapter's
	 * more-icon visibility.
	 */
	protected void LoadLocations(int resourceVisibility)
	{
		ArrayList<LocationInfo> locationList = LocationInfoUtility.DeserializeLocationInfoList((String) DataCache.get("LOCATIONSLIST"));
		
		ArrayList items = new ArrayList(locationList);

		ListItemAdapter listItemAdapter = new ListItemAdapter(this, R.layout.listviewitem, R.id.lblItemBody, items);
		listItemAdapter.setBoldHeader(true);
		listItemAdapter.setShowHeader(true);
		listItemAdapter.setMoreIconVisibility(resourceVisibility);
		setListAdapter(listItemAdapter);
	}

    // List Methods
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
   		super.onListItemClick(l, v, position, id);

    	LocationInfo li = (LocationInfo) l.getItemAtPosition(position);
    	if (li != null)
    	{
    		// The launching intent is reused as the result, so the caller gets its own extras back
    		// plus LOCATION.
    		Intent resultIntent = getIntent();
    		// Only the row index is returned, not the LocationInfo itself.
    		resultIntent.putExtra("LOCATION", position);
    		setResult(RESULT_OK, resultIntent);
    		finish();
    	}
    }
    
    // Threading methods
	public void onLocationsComplete(ArrayList<LocationInfo> locationList)
	{
		DataCache.clear("LOCATIONSLIST");
		DataCache.set("LOCATIONSLIST", LocationInfoUtility.SerializeLocationInfoList(locationList), 0);
		
		// Cleared before SetupView, so any toggle event fired while the screen is rebuilt may
		// start a new search.
		searching = false;
		SetupView();
	}

	// Events
	public void onLocationChanged(Location location) 
	{
		// Search does not read this value; it fetches the provider's last known location itself
		// and overwrites this field.
		myLocation = location;
	}

	public void onProviderDisabled(String provider) 
	{
		
	}

	public void onProviderEnabled(String provider) 
	{
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) 
	{ 
		
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		lblRadius.setText(String.valueOf(progress));
		
		try
		{
			// Every step of the slider is saved, and a failed save is ignored.
			PreferenceUtility.SetFindATMBranchRadius(getApplicationContext(), progress);
		}
		catch (Exception eSeekBarProgress)
		{
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// Keeps the radius at 1 or more; dragging to 0 resets it to 1, which fires
		// onProgressChanged again and saves 1.
		if (seekBar.getProgress() < 1) { seekBar.setProgress(1); }
		DataCache.clear("mobilecommonLocationRadius");
		DataCache.set("mobilecommonLocationRadius", Integer.toString(seekBar.getProgress()), 0);
		
		// A search runs once per release of the slider, not during the drag, and unlike
		// onCheckedChanged it does not check the searching flag.
		Search();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if (isChecked)
		{
			if (buttonView.getId() == R.id.btnFindATM)
			{
				// Unchecking the other button fires this handler for it with isChecked false.
				// Since one button is still checked, nothing is reverted, and that nested call
				// runs Search first, so the outer call skips its own Search while that search is
				// pending.
				btnFindBranch.setChecked(false);
				
				try
				{
					PreferenceUtility.SetFindATMBranch(getApplicationContext(), "ATM");					
				}
				catch (Exception eATMBranch)
				{
				}
			} 
			else if (buttonView.getId() == R.id.btnFindBranch)
			{
				btnFindATM.setChecked(false);
				
				try
				{
					PreferenceUtility.SetFindATMBranch(getApplicationContext(), "BRANCH");					
				}
				catch (Exception eATMBranch)
				{
				}
			}
		}
		else
		{
			// make sure one is checked
			if ((!btnFindATM.isChecked()) && (!btnFindBranch.isChecked()))
			{
				// Tapping the checked button would leave both off; re-checking it fires this
				// handler again with isChecked true.
				buttonView.setChecked(true);
			}
		}

		if (!searching)
		{
			Search();
		}
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.imgContacts)
		{
			Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people")); 
			// The request code 1337 is matched in onActivityResult to handle the chosen contact.
			startActivityForResult(i, 1337); 
		}
	}
	
    // Search methods
	public void Search()
	{
		// Set first so toggle events skip searching; every exit path that does not start a task
		// resets it to false.
		searching = true;
		
		String location = txtLocation.getText().toString().trim();
		String provider = null;
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setSpeedRequired(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		
		// The true argument makes getBestProvider consider only enabled providers, so a null
		// result means no usable provider is on.
		if (locationManager != null) { provider = locationManager.getBestProvider(criteria, true); }
		
		// A blank field means searching around the device's last known position; any text is
		// geocoded instead.
		if (location.equalsIgnoreCase(""))
		{
			if (provider != null) 
			{
				// A provider with no fix yet returns null, and the search then ends silently.
				myLocation = locationManager.getLastKnownLocation(provider);
				if (myLocation != null)
				{
					startingLocation = new LocationInfo();
					startingLocation.setAddress("Current Location");
					startingLocation.setLatitude(String.valueOf(myLocation.getLatitude()));
					startingLocation.setLongitude(String.valueOf(myLocation.getLongitude()));
					
					if (!NetworkUtility.isNetworkAvailable(getApplicationContext()))
					{
						searching = false;
						DialogUtility.ShowNoReturnDialog(this, "No network available.");
					}
					else
					{
						FindATMandBranches(myLocation.getLatitude(), myLocation.getLongitude(), sbRadius.getProgress(), GetLocationType());
					}
				}
				else
				{
					searching = false;
				}
			}
			else
			{
				searching = false;
				// With no enabled provider, the user is sent to the security settings screen
				// instead of being shown a message.
				startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)); 
			}
		}
		else
		{
			// Encoded for use in the geocoding request, e.g. "12 Main St" becomes "12+Main+St".
			location = URLEncoder.encode(location);
			final GeoCoding localGeoCoding = new GeoCoding();
			// The geocoding request runs off the UI thread, and its answer is handled back on it.
			new AsyncTask<String, Void, GeoCoding.GeocodingResponse>()
			{
				@Override
				protected GeoCoding.GeocodingResponse doInBackground(String... locations)
				{
					// locations[0] is the encoded text passed to execute below.
					return localGeoCoding.GetGeoCode(locations[0]);
				}

				@Override
				protected void onPostExecute(GeoCoding.GeocodingResponse locationResponse)
				{
					if (locationResponse != null)
					{
						GeoCode locationCoords = locationResponse.getGeoCode();
						startingLocation = new LocationInfo();
						// The saved address is the field's raw text at completion time, not the
						// encoded string that was sent.
						startingLocation.setAddress(txtLocation.getText().toString().trim());
						startingLocation.setLatitude(locationCoords.getLat());
						startingLocation.setLongitude(locationCoords.getLong());
						DataCache.clear("mobilecommonMyLocation");
						DataCache.set("mobilecommonMyLocation", LocationInfoUtility.SerializelocationInfo(startingLocation), 0);
				
						if (!NetworkUtility.isNetworkAvailable(getApplicationContext()))
						{
							searching = false;
							DialogUtility.ShowNoReturnDialog(LocationsListView.this, "No network available.");
						}
						else
						{
							// The geocoder returns its coordinates as strings, which are parsed to
							// doubles here.
							FindATMandBranches(Double.parseDouble(locationCoords.getLat()), Double.parseDouble(locationCoords.getLong()), sbRadius.getProgress(), GetLocationType());
						}
					}
					else
					{
						searching = false;
						DialogUtility.ShowNoReturnDialog(LocationsListView.this, "Geo coding service did not return results.");
					}
				}
			}.execute(location);
		}
	}
	
	private void FindATMandBranches(double calculatedLatitude, double calculatedLongitude, int radius, String locationDescription)
	{
		// This activity implements the task's onLocationsCompleteListener and is passed in;
		// onLocationsComplete is where results are cached and shown.
		thread = new FindATMTask(this, calculatedLatitude, calculatedLongitude, radius, locationDescription);
		thread.execute();
	}

    // Private methods
	private String GetLocationDescription()
	{
		// "Branch" is only used to pick the empty-result message, while GetLocationType's "BRANCH"
		// is the value sent as the search type.
		if (btnFindATM.isChecked())
		{
			return "ATM";
		}
		else
		{
			return "Branch";
		}
	}
	
	private String GetLocationType()
	{
		if (btnFindATM.isChecked())
		{
			return "ATM";
		}
		else
		{
			return "BRANCH";
		}
	}
	
	// Location Methods
	private void StartLocationService()
	{
		// Get the location manager
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		// Uses the same coarse, cost-allowed criteria as Search, so both normally pick the same
		// provider. Updates are requested with a 100 ms minimum interval and 0 m minimum distance,
		// and nothing is registered when no provider is enabled.
		if (locationManager != null)
		{
			// Setup criteria
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setSpeedRequired(false);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			
			// Get best provider
			String sProvider = locationManager.getBestProvider(criteria, true);
			
			// Request location updates
			if (sProvider != null) { locationManager.requestLocationUpdates(sProvider, 100, 0, this); }
		}
	}
	
	@Override
	public void onPause()
	{
		// Paired with onResume: updates are removed while the activity is in the background and
		// requested again when it returns.
		super.onPause();
		
		// Get the location manager
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null)
		{
			try
			{
				// Updates are always removed here. Exceptions are ignored.
				locationManager.removeUpdates(this);
			}
			catch (Exception eOnPause) { }
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		StartLocationService();
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean processedResult = false;
		
		if (requestCode == 1337)
		{
			// Contact Picker return from Select Contact
			if(resultCode == RESULT_OK)
			{
				try 
				{ 
					// A missing data intent makes getData throw, which the catch below turns into
					// an empty field.
					ContactInfo contact = ContactAccessor.getInstance().loadContact(getContentResolver(), data.getData());
					
					if (contact != null)
					{
						if (contact.getAddresses() != null)
						{
							if ((contact.getAddresses().size() == 1))
							{
								// A single address fills the field but does not start a search;
								// several addresses open AddressListView, whose result comes back
								// as 1338.
								txtLocation.setText(((String) contact.getAddresses().get(0)).trim());
							}
							else if (contact.getAddresses().size() > 1)
							{
								Intent i = new Intent(LocationsListView.this, AddressListView.class);
								i.putExtra("org.bravovan.ibranch.ADDRESSLIST", contact.getAddresses());
								startActivityForResult(i, 1338);
							}
							else
							{
								txtLocation.setText("");
							}
						}
						else
						{
							txtLocation.setText("");
						}
		    		} 
		    		else
		    		{
		    			txtLocation.setText("");
		    		}
				}
				catch (Exception eContactPicker) 
				{
					txtLocation.setText("");
				}
			}
			
			// Marked handled even when the picker was cancelled, so the superclass never sees code
			// 1337.
			processedResult = true;
		}
		else if (requestCode == 1338)
		{
			// Contact Picker return from Select Address
    		if (data != null)
    		{
				try 
				{ 
					String sAddressSelectedItem = data.getStringExtra("org.bravovan.ibranch.ADDRESSSELECTEDITEM");
		    		if (sAddressSelectedItem != null)
		    		{
		    			if (!sAddressSelectedItem.equalsIgnoreCase(""))
		    			{
		    				txtLocation.setText(sAddressSelectedItem);
		    			}
		    			else
		    			{
		    				txtLocation.setText("");
		    			}
		    		} 
		    		else
		    		{
		    			txtLocation.setText("");
		    		}
				}
				catch (Exception eContactPicker) 
				{
					txtLocation.setText("");
				}
				
				// Runs whenever result data is present, even when the field was cleared; a blank
				// field then searches around the device's own position.
				Search();
			}
			
			processedResult = true;
		}
				
		// Request codes other than 1337 and 1338 are passed to the base class.
		if (!processedResult)
		{
			// Return result to parent class
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
