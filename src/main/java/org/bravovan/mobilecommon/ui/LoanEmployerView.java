/*
 * Lets the user edit the current-employer details of a loan application and returns the updated
 * application to the caller. onCreate deserializes the application from the launching intent's
 * extra, and SetupView fills the widgets and wires the save button only when that succeeded.
 * onClick validates with CheckFields, copies the fields back, serializes the application onto the
 * same intent and finishes with RESULT_OK.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.LoanApplication;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoanInfoUtility;

public class LoanEmployerView extends BaseView implements View.OnClickListener
{
	/**
	 * Application deserialized from the intent; when null, the widgets stay blank and the save
	 * button has no listener.
	 */
	private LoanApplication loanApp;
	
	private EditText employerName;
	private EditText position;
	private EditText monthlyIncome;
	private DatePicker startDate;
	
	private Button btnSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String loanAppData = intent.getStringExtra("mobilecommonLoanApplication");
		loanApp = LoanInfoUtility.DeserializeLoanApplication(loanAppData);
		
		SetupView();
	}
	
	private void SetupView()
	{
		setContentView(R.layout.loanemployerview);
		
		employerName = (EditText) findViewById(R.id.txtCurrentEmployerName);
		startDate = (DatePicker) findViewById(R.id.dtStartDate);
		position = (EditText) findViewById(R.id.txtCurrentEmployerPosition);
		monthlyIncome = (EditText) findViewById(R.id.txtMonthlyIncome);
		
		btnSave = (Button) findViewById(R.id.btnLoanEmployerSave);
		
		// Fields are filled and the listener attached only when an application exists, so onClick
		// never runs against a null loanApp.
		if(loanApp!=null)
		{
			employerName.setText(loanApp.getCurrentEmployerName());
			position.setText(loanApp.getCurrentEmployerPosition());
			monthlyIncome.setText(Integer.toString(loanApp.getMonthlyIncome()));
			
			// With no stored start date the picker keeps its initial date; otherwise the
			// MM/dd/yyyy string is split by position with the month less one, so "09/15/2020"
			// gives 2020, index 8, day 15.
			if(loanApp.getCurrentEmployerStartDate() != null)
			{
				String tempDate = loanApp.getCurrentEmployerStartDate();
				startDate.init((Integer.parseInt(tempDate.substring(6))),(Integer.parseInt(tempDate.substring(0,2))-1),(Integer.parseInt(tempDate.substring(3,5))), null);
			}
			
			btnSave.setOnClickListener(this);
		}
	}
	
	/**
	 * Same server time zone lookup as LoanApplicantView.GetCurrentDate.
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
		if (v.getId() == R.id.btnLoanEmployerSave)
		{
				// -1 means all checks passed; any other value is the message's string resource ID.
				int retval = CheckFields();
				
				if (retval == -1)
				{
					loanApp.setCurrentEmployerName(employerName.getText().toString());

					// The zero-based picker month gets one added and, like the day, is padded to
					// two digits.
					String month = Integer.toString(startDate.getMonth()+1);
					if(month.length()!=2)
						month = "0" + month;
					
					String day = Integer.toString(startDate.getDayOfMonth());
					if(day.length()!=2)
						day = "0" + day;
					
					String year = Integer.toString(startDate.getYear());
					
					// Stored month-first (MM/dd/yyyy), the form SetupView parses, as
					// LoanApplicantView stores the date of birth.
					loanApp.setCurrentEmployerStartDate(Formatters.FormatDate(month + "/" + day + "/" + year));
					
					loanApp.setCurrentEmployerPosition(position.getText().toString());
					// CheckFields has already parsed this text and rejected empty or negative
					// input, so the stored income is non-negative.
					loanApp.setMonthlyIncome(Integer.parseInt(monthlyIncome.getText().toString()));
					
					Intent intent = getIntent();
					intent.putExtra("mobilecommonLoanApplication", LoanInfoUtility.SerializeLoanApplication(loanApp));
					intent.putExtra("org.bravovan.ibranch.IntentType", "mobilecommonLoanApplication");
					
					setResult(RESULT_OK,intent);
					finish();	
				}
				else
					DialogUtility.ShowNoReturnDialog(this, getResources().getString(retval));
		}
	}
	
	/**
	 * Checks employer name, position, income and start date in that order and returns the first
	 * failure's message ID. The start date uses the packed year*10000 + month*100 + day
	 * comparison, so a start date of today fails.
	 */
	private int CheckFields()
	{
		int retval = -1;
		Calendar today = Calendar.getInstance();
		
		if(employerName.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanEmployerInvalidEmployerName;
		else if(position.getText().toString().equalsIgnoreCase(""))
			retval = R.string.ui_loanEmployerInvalidEmployerPosition;
		else if(monthlyIncome.getText().toString().equalsIgnoreCase("") || Integer.parseInt(monthlyIncome.getText().toString()) < 0)
			retval = R.string.ui_loanEmployerInvalidMonthlyIncome;
		// start date must lie before today
		else if(startDate.getYear() * 10000 + startDate.getMonth() * 100 + startDate.getDayOfMonth() >= today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH))
			retval = R.string.ui_loanEmployerInvalidStartDate;
		else
			retval = -1;

		return retval;
	}
}
