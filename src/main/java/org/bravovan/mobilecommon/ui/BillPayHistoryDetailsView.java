/*
 * Shows read-only details of one past bill payment, passed in as a serialized
 * "BillPayPaymentHistoryItem" extra. The from-account number must be mapped to a display name, so
 * onCreate builds the view at once only when the "ACCOUNTLIST" cache entry exists. Otherwise it
 * starts an AccountListTask, whose callback caches the list and then calls SetupView. SetupView
 * inflates the layout, applies the static Settings flags, hides the cancel and update buttons, and
 * fills each field from the payment. A successful MFA check reloads the accounts, which runs
 * SetupView again.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.tasks.AccountListTask;

public class BillPayHistoryDetailsView extends BaseView implements AccountListTask.OnAccountListTaskCompleteListener
{
	/**
	 * Started from onCreate when the cache is empty, and again after each successful MFA check.
	 */
	private AccountListTask accountsTask;
	
	private TextView txtBillPayPayee = null;
	private TextView txtBillPayAccount = null;
	private TextView txtAmount = null;
	private TextView txtBillPayWithdrawDate = null;
	private TextView txtBillPayFrequency = null;
	private TextView txtBillPayFromAccount = null;
	private TextView txtBillPayMethod = null;
	private TextView lblHistoryDetailDate = null;
	private TextView txtBillPayStatus = null;
	private TableRow rowPaymentStatus = null;
	private Button btnCancelPayment = null;
	private Button btnUpdatePayment = null;

	private ImageView imgTitle = null;

	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	public static class Settings
	{
		/**
		 * Only hides the image when true; false leaves it as the layout defines it.
		 */
		public static boolean HideImageTitle = false;
		public static boolean ShowTitleBar = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//check if we have a complete accounts list yet
		String accountCache = (String) DataCache.get("ACCOUNTLIST");

		//if the cached account list is missing then go load it, otherwise set up the view right away
		if(accountCache == null)
		{
			// No layout is inflated until the task returns, so the screen stays blank while the
			// accounts load.
			accountsTask = new AccountListTask(this);
			accountsTask.execute();
		}
		else
		{
			SetupView();
		}
	}
	
	/**
	 * Can run more than once, since each successful account load calls it. Every call inflates the
	 * layout again and rebinds all fields.
	 */
	private void SetupView()
	{
		setContentView(R.layout.billpaypendingdetails);
		
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		if(imgTitle != null)
		{
			if(Settings.HideImageTitle)
			{
				imgTitle.setVisibility(View.GONE);
			}
		}

		if(TitleBar != null)
		{
			if(Settings.ShowTitleBar)
			{
				TitleBar.setVisibility(View.VISIBLE);
			}
			else
			{
				TitleBar.setVisibility(View.GONE);
			}
		}
		
		if(btnCloseWindow != null)
		{
			btnCloseWindow.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		
		if(txtTitle != null)
		{
			if(TitleBar != null && Settings.ShowTitleBar)
			{
				//set the title
				txtTitle.setText(R.string.ui_BillPayHistoryDetailsLabel);
			}
		}

		txtBillPayPayee = (TextView) findViewById(R.id.txtBillPayPayee);
		txtBillPayAccount = (TextView) findViewById(R.id.txtBillPayAccount);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtBillPayWithdrawDate = (TextView) findViewById(R.id.txtBillPayWithdrawDate);
		txtBillPayFrequency = (TextView) findViewById(R.id.txtBillPayFrequency);
		txtBillPayFromAccount = (TextView) findViewById(R.id.txtBillPayFromAccount);
		// The layout is shared with pending details, so its date label is reused here and given
		// history text below.
		lblHistoryDetailDate = (TextView) findViewById(R.id.lblPendingDetailDate);
		txtBillPayMethod = (TextView) findViewById(R.id.txtBillPayMethod);
		txtBillPayStatus = (TextView) findViewById(R.id.txtBillPayStatus);
		// Unlike the title views, these views are used without null checks, and outside the try
		// block, so the layout must provide each of them.
		btnCancelPayment = (Button) findViewById(R.id.btnCancelPayment);
		btnUpdatePayment = (Button) findViewById(R.id.btnUpdatePayment);
		rowPaymentStatus = (TableRow) findViewById(R.id.rowPaymentStatus);

		ArrayList<AccountInfo> rawAccounts = null;
		
		// The status row starts visible and is hidden later only when the status description is
		// empty.
		rowPaymentStatus.setVisibility(View.VISIBLE);

		//history items can't be cancelled or updated
		btnCancelPayment.setVisibility(View.GONE);
		btnUpdatePayment.setVisibility(View.GONE);

		try
		{
			setTitle(getResources().getString(R.string.ui_BillPayHistoryDetailsLabel));

			Intent oIntent = getIntent();

			if(oIntent != null)
			{
				//grab the selected item and set the text value for each UI element
				Payment selectedPayment = PaymentUtility.DeserializePayment(oIntent.getStringExtra("org.bravovan.ibranch.BillPayPaymentHistoryItem"));

				// A missing payment or payee closes the screen without an error dialog.
				if(selectedPayment != null && selectedPayment.getPayee() != null)
				{
					txtBillPayPayee.setText(selectedPayment.getPayee().getDisplayName());

					txtBillPayAccount.setText(selectedPayment.getPayee().getAccountNumber());

					// The amount is stored as a string. A non-numeric value makes parseDouble
					// throw, and the catch block shows the error dialog.
					txtAmount.setText(Formatters.FormatCurrency(Double.parseDouble(selectedPayment.getAmount())));
					lblHistoryDetailDate.setText(getResources().getString(R.string.ui_BillPayHistoryDetailDateLabel));

					// Converts the processed date from yyyy-MM-dd to MM/dd/yyyy for display.
					txtBillPayWithdrawDate.setText(Formatters.FormatDate(selectedPayment.getProcessedDate(),
							"yyyy-MM-dd",
							"MM/dd/yyyy"));

					txtBillPayFrequency.setText(BillPayFrequencyUtility.GetFrequencyCodeDescription(selectedPayment.getFrequency()));
					txtBillPayStatus.setText(selectedPayment.getStatusDescription());

					// The session is checked only after the payment fields are filled. On timeout,
					// the from-account and method fields stay unset.
					if(HasSessionTimedOut())
					{
						onSessionTimeout();
					}
					else
					{
						//finish off with the 'from account' and the 'method'
						rawAccounts = AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST"));
						// Finds the cached account whose number matches the payment's source
						// account.
						AccountInfo selectedAccountInfo = AccountInfo.GetAccountInfo(rawAccounts,
								selectedPayment.getAccountNumber());

						if(selectedAccountInfo != null)
						{
							txtBillPayFromAccount.setText(selectedAccountInfo.getDisplayName());
						}
						else
						{
							//account not found, fall back to the raw account number
							txtBillPayFromAccount.setText(selectedPayment.getAccountNumber());
						}

						txtBillPayMethod.setText(selectedPayment.getPaymentMethod());

						//hide the status row when there is no status
						if(selectedPayment.getStatusDescription().equalsIgnoreCase(""))
						{
							rowPaymentStatus.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		catch(Exception ex)
		{
			// Unlike the account select screen, this path does not call finish() itself. The
			// "FINISH" argument is passed to the dialog instead.
			DialogUtility.ShowNoReturnDialog(this, GetStandardErrorMessage(), "FINISH");
		}
	}

	@Override
	public void onAccountListComplete(ArrayList<AccountInfo> rawAccounts)
	{
		//cache the account information for access later if the user wants it
		if(rawAccounts != null)
		{
			// Caches the list under the login timeout, so the next time the screen opens it skips
			// the task.
			DataCache.set("ACCOUNTLIST", AccountInfoUtility.SerializeAccountInfoList(rawAccounts), LoginUtility.GetTimeOut());
			SetupView();
		}
		else
		{
			// A null list shows the standard error rather than a session timeout, unlike the
			// account select screen.
			DialogUtility.ShowNoReturnDialog(this, GetStandardErrorMessage(), "FINISH");
		}
	}
	
	@Override
	public void onMFACodeCheckComplete(boolean isSuccess, String mfaCode)
	{
		// The base class handles the MFA result first; only a success starts a fresh account load.
		super.onMFACodeCheckComplete(isSuccess, mfaCode);
		
		if(isSuccess)
		{
			accountsTask = new AccountListTask(this);
			accountsTask.execute();
		}
	}
}
