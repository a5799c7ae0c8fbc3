/*
 * Lets the user enter or edit one reference person for a loan application and hands the record
 * back to the launching screen as a serialized result. onCreate loads the loan configuration from
 * DataCache, closing the screen if it is missing. It then takes an existing reference from the
 * intent, or starts a blank one. SetupView binds the widgets, fills the spinners from the
 * configuration and prefills the fields. On save, CheckFields validates the optional fields; if
 * all pass, the widget values are copied into refInfo, the SSN is encrypted and the serialized
 * record is returned with RESULT_OK.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import org.bravovan.mobilecommon.shared.LoanInfoUtility;

public class LoanReferenceView extends BaseView implements View.OnClickListener {
	private EditText firstName;
	private EditText middleName;
	private EditText lastName;
	private EditText streetAddress;
	private EditText state;
	private EditText city;
	private EditText zip;
	private EditText SSN;
	private EditText email;
	private EditText mobilePhone;
	private EditText homePhone;
	private EditText workPhone;
	private Spinner preferredContact;
	private Spinner maritalStatus;
	private Spinner relationship;
	private Button btnSave;

	/**
	 * Supplies the comma-separated marital status and relationship lists; setupSpinners
	 * dereferences it, so it must be loaded first.
	 */
	private LoanReferenceInfo loanRefInfo;
	/**
	 * The reference being edited; onCreate guarantees it is non-null before SetupView or onClick
	 * run.
	 */
	private ApplicantInfo refInfo;

	/**
	 * Builds a Calendar for the current instant in the time zone whose ID is the
	 * webservice_ServerTimeZone resource; TimeZone.getTimeZone falls back to GMT for an
	 * unrecognised ID.
	 */
	public static Calendar GetCurrentDate(Context context) {
		return Calendar.getInstance(TimeZone.getTimeZone(context.getResources().getString(R.string.webservice_ServerTimeZone)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing here without a result matters because setupSpinners would otherwise
		// dereference a null configuration.
		loanRefInfo = LoanInfoUtility.DeserializeLoanReferenceInfo((String) DataCache.get("mobilecommonLoanReferenceInfo"));
		if (loanRefInfo == null) {
			finish();
			return;
		}
		// A missing or unparsable extra yields null, and a blank ApplicantInfo is used so the save
		// path can always write into refInfo.
		String strInfo = getIntent().getStringExtra("mobilecommonLoanApplicantReference");
		refInfo = LoanInfoUtility.DeserializeApplicantInfo(strInfo);
		if (refInfo == null) {
			refInfo = new ApplicantInfo();
		}
		SetupView();
	}

	private void SetupView() {
		setContentView(R.layout.loanreferenceview);
		firstName = (EditText) findViewById(R.id.txtReferenceFirstName);
		middleName = (EditText) findViewById(R.id.txtReferenceMiddleName);
		lastName = (EditText) findViewById(R.id.txtReferenceLastName);
		streetAddress = (EditText) findViewById(R.id.txtReferenceStreetAddress);
		state = (EditText) findViewById(R.id.txtReferenceState);
		city = (EditText) findViewById(R.id.txtReferenceCity);
		zip = (EditText) findViewById(R.id.txtReferenceZip);
		SSN = (EditText) findViewById(R.id.txtReferenceSSN);
		email = (EditText) findViewById(R.id.txtReferenceEmail);
		homePhone = (EditText) findViewById(R.id.txtReferenceHomePhone);
		mobilePhone = (EditText) findViewById(R.id.txtReferenceMobilePhone);
		workPhone = (EditText) findViewById(R.id.txtReferenceWorkPhone);
		maritalStatus = (Spinner) findViewById(R.id.spinnerReferenceMaritalStatus);
		preferredContact = (Spinner) findViewById(R.id.spinnerReferencePreferredContact);
		relationship = (Spinner) findViewById(R.id.spinnerReferenceType);
		btnSave = (Button) findViewById(R.id.btnLoanReferenceSave);
		btnSave.setOnClickListener(this);
		// Runs after the spinners are bound, and reads refInfo to preselect the stored values.
		setupSpinners();

		if (refInfo != null) {
			firstName.setText(refInfo.getFirstName());
			middleName.setText(refInfo.getMiddleName());
			lastName.setText(refInfo.getLastName());
			streetAddress.setText(refInfo.getAddress().streetAdress);
			state.setText(refInfo.getAddress().state);
			city.setText(refInfo.getAddress().city);
			zip.setText(refInfo.getAddress().zipCode);
			// The SSN is held encrypted and decrypted only for display; if decryption throws, the
			// trace is printed and the field stays empty.
			if (refInfo.getSSN() != null) {
				try {
					SSN.setText(Crypto.decrypt(refInfo.getSSN()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			email.setText(refInfo.getEmail());
			homePhone.setText(refInfo.getHomePhone());
			mobilePhone.setText(refInfo.getMobilePhone());
			workPhone.setText(refInfo.getWorkPhone());
		}
	}

	public void onClick(View v) {
		// The save button is the only view this listener is registered on.
		if (v.getId() == R.id.btnLoanReferenceSave) {
			int error = CheckFields();
			// A result of -1 means every check passed; any other value is a string resource id for
			// the message.
			if (error == -1) {
				refInfo.setFirstName(firstName.getText().toString());
				refInfo.setMiddleName(middleName.getText().toString());
				refInfo.setLastName(lastName.getText().toString());
				refInfo.getAddress().streetAdress = streetAddress.getText().toString();
				refInfo.getAddress().zipCode = zip.getText().toString();
				refInfo.getAddress().city = city.getText().toString();
				refInfo.getAddress().state = state.getText().toString();
				refInfo.setEmail(email.getText().toString());
				refInfo.setMobilePhone(mobilePhone.getText().toString());
				refInfo.setWorkPhone(workPhone.getText().toString());
				refInfo.setHomePhone(homePhone.getText().toString());
				// The selected items are the split strings or resource entries, so the saved text
				// matches a spinner entry and is preselected on the next edit.
				refInfo.setPreferredContact((String) preferredContact.getSelectedItem());
				refInfo.setMaritalStatus((String) maritalStatus.getSelectedItem());
				refInfo.setRelationshipToApplicant((String) relationship.getSelectedItem());
				try {
					// An empty field is encrypted too; if encryption throws, the trace is printed
					// and the previous SSN value is kept.
					refInfo.setSSN(Crypto.encrypt(SSN.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reuses the launching intent as result data, so the caller gets its original
				// extras back, with the reference replaced under the same key and an IntentType
				// tag telling which result arrived.
				Intent data = getIntent();
				data.putExtra("mobilecommonLoanApplicantReference", LoanInfoUtility.SerializeApplicantInfo(refInfo));
				data.putExtra("org.bravovan.ibranch.IntentType", "mobilecommonLoanApplicantReference");
				setResult(RESULT_OK, data);
				finish();
			} else {
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(error));
			}
		}
	}

	// Returns the message resource of the first invalid field, or -1 when all fields are valid.
	private int CheckFields() {
		int error = -1;
		if (!homePhone.getText().toString().equalsIgnoreCase("")
				&& !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(homePhone.getText().toString()).matches())
			error = R.string.ui_loanAppInvalidHomePhone;
		else if (!workPhone.getText().toString().equalsIgnoreCase("")
				&& !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(workPhone.getText().toString()).matches())
			error = R.string.ui_loanAppInvalidWorkPhone;
		else if (!mobilePhone.getText().toString().equalsIgnoreCase("")
				&& !Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$").matcher(mobilePhone.getText().toString()).matches())
			error = R.string.ui_loanAppInvalidMobilePhone;
		else if (!email.getText().toString().equalsIgnoreCase("")
				&& !Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email.getText().toString()).matches())
			error = R.string.ui_loanAppInvalidEmail;
		else if (!SSN.getText().toString().equalsIgnoreCase("")
				&& !Pattern.compile("^\\d{3}[- ]?\\d{2}[- ]?\\d{4}$").matcher(SSN.getText().toString()).matches())
			error = R.string.ui_loanAppInvalidSSN;
		else if (!state.getText().toString().equalsIgnoreCase("")
				&& !(state.getText().length() == 2))
			error = R.string.ui_loanAppInvalidState;
		return error;
	}

	private void setupSpinners() {
		// The split does not trim, so "Single, Married" yields " Married" with a leading space;
		// getPosition matches by equals, so stored values must match the entries exactly.
		String[] maritalStatusList = loanRefInfo.getMaritalStatusValues().split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maritalStatusList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maritalStatus.setAdapter(adapter);
		if ((refInfo != null) && (refInfo.getMaritalStatus() != null) && (!refInfo.getMaritalStatus().equalsIgnoreCase(""))) {
			int pos = adapter.getPosition(refInfo.getMaritalStatus());
			// getPosition returns -1 for an unknown value, and the spinner then keeps its first
			// entry.
			if ((pos >= 0) && (pos < adapter.getCount())) {
				maritalStatus.setSelection(pos);
			}
		}
		// Preferred-contact choices come from a fixed resource array rather than from the loan
		// configuration.
		ArrayAdapter<CharSequence> contactsAdapter = ArrayAdapter.createFromResource(this, R.array.contacts_array,
				android.R.layout.simple_spinner_item);
		contactsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferredContact.setAdapter(contactsAdapter);
		if ((refInfo != null) && (refInfo.getPreferredContact() != null)
				&& (!refInfo.getPreferredContact().equalsIgnoreCase(""))) {
			int pos = contactsAdapter.getPosition(refInfo.getPreferredContact());
			if ((pos >= 0) && (pos < contactsAdapter.getCount())) {
				preferredContact.setSelection(pos);
			}
		}
		String[] relationshipList = loanRefInfo.getPrimaryRelationshipValues().split(",");
		// Reuses the adapter variable; the marital status spinner keeps its own adapter instance.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationshipList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		relationship.setAdapter(adapter);
		if ((refInfo != null) && (refInfo.getRelationshipToApplicant() != null)
				&& (!refInfo.getRelationshipToApplicant().equalsIgnoreCase(""))) {
			int pos = adapter.getPosition(refInfo.getRelationshipToApplicant());
			if ((pos >= 0) && (pos < adapter.getCount())) {
				relationship.setSelection(pos);
			}
		}
	}
}
