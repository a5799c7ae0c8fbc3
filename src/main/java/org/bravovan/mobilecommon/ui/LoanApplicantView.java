/*
 * Lets the user review and edit a loan applicant's personal details, then hands them back to the
 * calling activity. onCreate loads loan reference data from DataCache and takes its applicant
 * record. SetupView binds each widget, fills it from that record and wires the save button. On
 * save, onClick runs CheckFields, copies every widget back into the same ApplicantInfo,
 * re-encrypts the SSN and returns the serialized applicant as a RESULT_OK extra on the launching
 * intent.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.ApplicantInfo;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.shared.Crypto;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoanInfoUtility;

public class LoanApplicantView extends BaseView implements View.OnClickListener
{
	/**
	 * Applicant record taken from loanRefInfo; edits are written into this same object before it
	 * is serialized.
	 */
	private ApplicantInfo appInfo;
	/**
	 * Reference data deserialized in onCreate; it also supplies the comma-separated option lists
	 * for the marital status and address type spinners.
	 */
	private LoanReferenceInfo loanRefInfo;
	
	private EditText firstName;
	private EditText middleName;
	private EditText lastName;
	private EditText streetAddress;
	private EditText state;
	private EditText city;
	private EditText zip;
	private EditText months;
	private EditText SSN;
	private EditText email;
	private EditText homePhone;
	private EditText mobilePhone;
	private EditText workPhone;
	private DatePicker date;
	private Spinner maritalStatus;
	private Spinner preferredContact;
	private Spinner addressType;
	
	private Button btnSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String loanRefInfoData = (String) DataCache.get("mobilecommonLoanReferenceInfo");
		loanRefInfo = LoanInfoUtility.DeserializeLoanReferenceInfo(loanRefInfoData);
		// Without reference data there is no applicant to show, so the activity closes before
		// SetupView, which dereferences appInfo.
		if (loanRefInfo == null)
		{
			finish();
			return;
		}
		
		appInfo = loanRefInfo.getApplicantInfo();
		
		SetupView();
	}
	
	private void SetupView()
	{
		// The layout must be set before the findViewById lookups below, which return views from
		// it.
		setContentView(R.layout.loanapplicantview);
		
		firstName = (EditText) findViewById(R.id.txtFirstName);
		middleName = (EditText) findViewById(R.id.txtMiddleName);
		lastName = (EditText) findViewById(R.id.txtLastName);
		streetAddress = (EditText) findViewById(R.id.txtStreetAddress);
		state = (EditText) findViewById(R.id.txtState);
		city = (EditText) findViewById(R.id.txtCity);
		zip = (EditText) findViewById(R.id.txtZip);
		months = (EditText) findViewById(R.id.txtMonthsAtCurrentAddress);
		SSN = (EditText) findViewById(R.id.txtSSN);
		email = (EditText) findViewById(R.id.txtEmail);
		homePhone = (EditText) findViewById(R.id.txtHomePhone);
		mobilePhone = (EditText) findViewById(R.id.txtMobilePhone);
		workPhone = (EditText) findViewById(R.id.txtWorkPhone);
		date = (DatePicker) findViewById(R.id.dtDOB);
		maritalStatus = (Spinner) findViewById(R.id.spinnerMaritalStatus);
		preferredContact = (Spinner) findViewById(R.id.spinnerPreferredContact);
		addressType = (Spinner) findViewById(R.id.spinnerAddressType);
		
		
		btnSave = (Button) findViewById(R.id.btnLoanApplicantSave);
		
		firstName.setText(appInfo.getFirstName());
		middleName.setText(appInfo.getMiddleName());
		lastName.setText(appInfo.getLastName());
		streetAddress.setText(appInfo.getAddress().streetAdress);
		state.setText(appInfo.getAddress().state);
		city.setText(appInfo.getAddress().city);
		zip.setText(appInfo.getAddress().zipCode);
		months.setText(Integer.toString(appInfo.getAddress().monthsAtAdress));
		
		// The formatted string is read as MM/dd/yyyy: characters 6 on give the year, 0-1 the month
		// and 3-4 the day. DatePicker months are zero-based, so one is subtracted; "07/04/1985"
		// sets year 1985, month index 6, day 4.
		String tempDate = Formatters.FormatDate(appInfo.getDateOfBirth());
		date.init((Integer.parseInt(tempDate.substring(6))),(Integer.parseInt(tempDate.substring(0,2))-1),(Integer.parseInt(tempDate.substring(3,5))), null);
		
		// Spinners are filled after the text fields; each preselects the stored value when its
		// adapter holds it.
		setupSpinners();
		
		btnSave.setOnClickListener(this);
		
		try
		{
			// The SSN is held encrypted in ApplicantInfo and decrypted only for display; if
			// decryption throws, the stack trace is printed and the field is not set.
			SSN.setText(Crypto.decrypt(appInfo.getSSN()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		email.setText(appInfo.getEmail());
		homePhone.setText(appInfo.getHomePhone());
		mobilePhone.setText(appInfo.getMobilePhone());
		workPhone.setText(appInfo.getWorkPhone());
	}
	
	/**
	 * Returns the current time in the time zone named by the webservice_ServerTimeZone string
	 * resource; TimeZone.getTimeZone falls back to GMT when the ID is not recognized.
	 */
	public static Calendar GetCurrentDate(Context context)
	{
		TimeZone tz = TimeZone.getTimeZone(context.getResources().getString(R.string.webservice_ServerTimeZone));
		Calendar date = Calendar.getInstance(tz);
		return date;
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnLoanApplicantSave)
		{
				// CheckFields returns -1 when every check passes, otherwise the string resource ID
				// of the first failing message.
				int retval = CheckFields();
				
				if (retval == -1)
				{
					appInfo.setFirstName(firstName.getText().toString());
					appInfo.setMiddleName(middleName.getText().toString());
					appInfo.setLastName(lastName.getText().toString());
					appInfo.getAddress().streetAdress = (streetAddress.getText().toString());
					appInfo.getAddress().zipCode = (zip.getText().toString());
					appInfo.getAddress().city  = (city.getText().toString());
					appInfo.getAddress().state  = (state.getText().toString());
					// CheckFields has already parsed this text and rejected an empty or negative
					// value, so the stored count is non-negative.
					appInfo.getAddress().monthsAtAdress = Integer.parseInt(months.getText().toString());
					appInfo.setEmail(email.getText().toString());
					appInfo.setMobilePhone(mobilePhone.getText().toString());
					appInfo.setWorkPhone(workPhone.getText().toString());
					appInfo.setHomePhone(homePhone.getText().toString());
					appInfo.setPreferredContact((String) preferredContact.getSelectedItem());
					appInfo.setMaritalStatus((String) maritalStatus.getSelectedItem());
					appInfo.getAddress().type = (String) addressType.getSelectedItem();
					
					// DatePicker months are zero-based, so one is added; single digits are
					// zero-padded, so March and the 5th give "03/05/1990".
					String month = Integer.toString(date.getMonth()+1);
					if(month.length()!=2)
						month = "0" + month;
					
					String day = Integer.toString(date.getDayOfMonth());
					if(day.length()!=2)
						day = "0" + day;
					
					String year = Integer.toString(date.getYear());
					
					appInfo.setDateOfBirth(Formatters.FormatDate(month + "/" + day + "/" + year));
					
					try
					{
						// If encryption throws, setSSN is skipped and appInfo keeps its previous
						// SSN value.
						appInfo.setSSN(Crypto.encrypt(SSN.getText().toString()));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// The launching intent is reused as the result, carrying the serialized
					// applicant and an IntentType tag naming the same key.
					Intent intent = getIntent();
					intent.putExtra("mobilecommonLoanApplicant", LoanInfoUtility.SerializeApplicantInfo(appInfo));
					intent.putExtra("org.bravovan.ibranch.IntentType", "mobilecommonLoanApplicant");
					
					setResult(RESULT_OK,intent);
					finish();	
				}
				else
					DialogUtility.ShowNoReturnDialog(this, getResources().getString(retval));
		}
	}
	
	/**
	 * Checks run in a fixed order and the first failure decides the message; empty fields are
	 * caught before format checks, and at least one of the three phones must be filled. Zip takes
	 * five digits plus an optional four, hyphen optional (12345, 12345-6789); phones take ten
	 * digits with optional parentheses around the area code and dash or space separators; the SSN
	 * takes 3-2-4 digits with the same separators; email must end in a two- to four-letter domain,
	 * case-insensitive.
	 */
	private int CheckFields()
	{
		// This starting value is always replaced, since every branch of the chain below assigns
		// retval.
		int retval = R.string.ui_loanAppInvalidZip;
		// For the birth-date test, year, zero-based month and day are packed as year*10000 +
		// month*100 + day, so 5 March 2024 becomes 20240205 and integer order matches date order;
		// a birth date on or after today fails.
		Calendar today = Calendar.getInstance();
		
		if(firstName.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidFirstName;
		else if(lastName.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidLastName;
		else if(streetAddress.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidStreetAddress;
		else if(zip.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidZip;
		else if(city.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidCity;
		else if(state.getText().toString().equalsIgnoreCase("") || state.getText().length()!=2)
			retval = R.string.ui_loanAppInvalidState;
		else if(months.getText().toString().equalsIgnoreCase("") || Integer.parseInt(months.getText().toString()) < 0)
			retval = R.string.ui_loanAppInvalidMonths;
		else if(mobilePhone.getText().toString().equalsIgnoreCase("") && workPhone.getText().toString().equalsIgnoreCase("") && homePhone.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidNoPhone;
		else if(email.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidEmail;
		// date of birth must lie before today
		else if(date.getYear() * 10000 + date.getMonth() * 100 + date.getDayOfMonth() >= today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH))
			retval = R.string.ui_loanAppInvalidDOB;
		else if(!zip.getText().toString().equalsIgnoreCase("") && !Pattern.compile("\\d{5}(-?\\d{4})?").matcher(zip.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidZip;
		else if(!homePhone.getText().toString().equalsIgnoreCase("") && !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(homePhone.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidHomePhone;
		else if(!workPhone.getText().toString().equalsIgnoreCase("") && !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(workPhone.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidWorkPhone;
		else if(!mobilePhone.getText().toString().equalsIgnoreCase("") && !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(mobilePhone.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidMobilePhone;
		else if(!email.getText().toString().equalsIgnoreCase("") && !Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",Pattern.CASE_INSENSITIVE).matcher(email.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidEmail;
		else if(SSN.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanAppInvalidSSN;
		else if(!Pattern.compile("^\\d{3}[- ]?\\d{2}[- ]?\\d{4}$").matcher(SSN.getText().toString()).matches())
			retval = R.string.ui_loanAppInvalidSSN;
		else
			retval = -1;
		
		return retval;
	}
	
	@SuppressWarnings("unchecked")
	private void setupSpinners()
	{
		// Each comma-separated item becomes one spinner entry, in order.
		String[] stringArray = loanRefInfo.getMaritalStatusValues().split(",");
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, stringArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maritalStatus.setAdapter(adapter);
		// A stored value is preselected only when non-empty and present; getPosition gives -1 for
		// a missing item, which the range check skips, leaving the first entry selected.
		if (appInfo.getMaritalStatus()!=null && !appInfo.getMaritalStatus().equalsIgnoreCase(""))
		{
			int spinnerPosition = adapter.getPosition(appInfo.getMaritalStatus());
			if(spinnerPosition >= 0 && spinnerPosition < adapter.getCount())
				maritalStatus.setSelection(spinnerPosition);
		}
		
		// Preferred contact options come from the contacts_array resource rather than the
		// reference data.
		adapter = ArrayAdapter.createFromResource(this,R.array.contacts_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferredContact.setAdapter(adapter);
		if (appInfo.getPreferredContact()!=null && !appInfo.getPreferredContact().equalsIgnoreCase(""))
		{
			int spinnerPosition = adapter.getPosition(appInfo.getPreferredContact());
			if(spinnerPosition >= 0 && spinnerPosition < adapter.getCount())
				preferredContact.setSelection(spinnerPosition);
		}
		
		// Address type options come from the reference data, split on commas like the marital
		// status list.
		stringArray = loanRefInfo.getAddressStatusValues().split(",");
		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, stringArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addressType.setAdapter(adapter);
		if (appInfo.getAddress().type!=null && !appInfo.getAddress().type.equalsIgnoreCase(""))
		{
			int spinnerPosition = adapter.getPosition(appInfo.getAddress().type);
			if(spinnerPosition >= 0 && spinnerPosition < adapter.getCount())
				addressType.setSelection(spinnerPosition);
		}
	}
}
