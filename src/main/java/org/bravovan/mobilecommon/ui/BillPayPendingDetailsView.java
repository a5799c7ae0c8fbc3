/*
 * Shows the details of one pending bill payment and lets the user edit or cancel it. The payment
 * arrives in the intent as a serialized string. onCreate first makes sure the serialized account
 * list is in DataCache. If it is not, an AccountListTask fetches it, and onAccountListComplete
 * caches it and then builds the view, so SetupView can map the paying account number to a display
 * name. Edit opens BillPayScheduleView, and its result code 7 is passed back to this screen's
 * caller. Cancel asks for confirmation, then runs BillPayCancelPaymentTask, whose completion
 * callback clears the cached payment lists.
 */
package org.bravovan.mobilecommon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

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
import org.bravovan.mobilecommon.tasks.BillPayCancelPaymentTask;

public class BillPayPendingDetailsView extends BaseView implements View.OnClickListener,
		BillPayCancelPaymentTask.onBillPayCancelListener, AccountListTask.OnAccountListTaskCompleteListener {
	private TextView txtBillPayPayee = null;
	private TextView txtBillPayAccount = null;
	private TextView txtAmount = null;
	private TextView txtBillPayWithdrawDate = null;
	private TextView txtBillPayFrequency = null;
	private TextView txtBillPayFromAccount = null;
	private TextView txtBillPayMethod = null;
	private Button btnCancelPayment = null;
	private Button btnUpdatePayment = null;

	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	/**
	 * Static flags shared by every instance. They are read in SetupView and are not reset in this
	 * class, so a value set by a caller stays in force for later launches.
	 */
	public static class Settings {
		public static boolean HideImageTitle = false;
		public static boolean ShowTitleBar = false;
	}

	/**
	 * Held only while the account list is being fetched; it calls back into onAccountListComplete.
	 */
	private AccountListTask accountsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null value means the account list is not cached. In that case no layout is set until
		// the task's callback runs SetupView.
		String data = (String) DataCache.get("ACCOUNTLIST");
		if (data == null) {
			accountsTask = new AccountListTask(this);
			accountsTask.execute();
		} else {
			SetupView();
		}
	}

	private void SetupView() {
		setContentView(R.layout.billpaypendingdetails);

		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Set title image visibility
		if (imgTitle != null && Settings.HideImageTitle)
			imgTitle.setVisibility(View.GONE);

		// Set title bar visibility
		if (TitleBar != null && Settings.ShowTitleBar)
			TitleBar.setVisibility(View.VISIBLE);
		else if (TitleBar != null)
			TitleBar.setVisibility(View.GONE);
		// The close button exists only in some layouts; when present, it ends the screen with
		// RESULT_CANCELED.
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

		// Set the custom title for the Activity
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar)
			txtTitle.setText(R.string.ui_BillPayPendingDetailsLabel);

		// Get references to GUI objects
		txtBillPayPayee = (TextView) findViewById(R.id.txtBillPayPayee);
		txtBillPayAccount = (TextView) findViewById(R.id.txtBillPayAccount);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtBillPayWithdrawDate = (TextView) findViewById(R.id.txtBillPayWithdrawDate);
		txtBillPayFrequency = (TextView) findViewById(R.id.txtBillPayFrequency);
		txtBillPayFromAccount = (TextView) findViewById(R.id.txtBillPayFromAccount);
		txtBillPayMethod = (TextView) findViewById(R.id.txtBillPayMethod);
		btnCancelPayment = (Button) findViewById(R.id.btnCancelPayment);
		btnUpdatePayment = (Button) findViewById(R.id.btnUpdatePayment);

		// Assign the button click listener
		btnCancelPayment.setOnClickListener(this);
		// Both buttons share onClick, which tells them apart by view id.
		btnUpdatePayment.setOnClickListener(this);

		try {
			// Update title
			setTitle(getResources().getString(R.string.ui_BillPayPendingDetailsLabel));

			Intent callingIntent = getIntent();
			if (callingIntent != null) {
				// A missing intent, a payment that fails to deserialize, or a payment without a
				// payee closes the screen instead of showing empty fields.
				Payment payment = PaymentUtility.DeserializePayment(callingIntent
						.getStringExtra("org.bravovan.ibranch.BillPayPaymentItem"));
				// Double.parseDouble throws on a non-numeric amount. FormatDate is given the input
				// and output patterns, so "2020-01-31" would display as "01/31/2020". Any
				// exception here reaches the catch below.
				if (payment != null && payment.getPayee() != null) {
					// Set the payee name for display
					txtBillPayPayee.setText((payment.getPayee().getDisplayName()));

					// Set the payee account number
					txtBillPayAccount.setText((payment.getPayee().getAccountNumber()));

					// Set the payment amount
					txtAmount.setText(Formatters.FormatCurrency(Double.parseDouble(payment.getAmount())));

					// Set the payment withdraw date
					txtBillPayWithdrawDate.setText(Formatters.FormatDate(payment.getWillProcessDate(),
							"yyyy-MM-dd", "MM/dd/yyyy"));

					// Set the payment frequency
					txtBillPayFrequency.setText(BillPayFrequencyUtility.GetFrequencyCodeDescription(payment
							.getFrequency()));

					// Looks up the paying account by number in the cached list. When no match is
					// found, the raw account number is shown instead.
					AccountInfo accountInfo = AccountInfo.GetAccountInfo(
							AccountInfoUtility.DeserializeAccountInfoList((String) DataCache.get("ACCOUNTLIST")),
							payment.getAccountNumber());
					if (accountInfo != null)
						txtBillPayFromAccount.setText(accountInfo.getDisplayName());
					else
						txtBillPayFromAccount.setText(payment.getAccountNumber());

					// Set the payment method
					txtBillPayMethod.setText(payment.getPaymentMethod());

				} else
					finish();
			} else
				finish();
		} catch (Exception e) {
			// Any failure while filling the fields shows the standard error message through
			// DialogUtility.
			DialogUtility.ShowNoReturnDialog(this, GetStandardErrorMessage(), "FINISH");
		}

	}

	@Override
	public void onClick(View v) {
		// The session is checked before either button acts, so a timed-out session never starts
		// the edit screen or the confirmation.
		if (this.HasSessionTimedOut())
			onSessionTimeout(); // Session has timed out
		else {
			Intent callingIntent = getIntent();
			if (callingIntent != null) {
				if (v.getId() == R.id.btnUpdatePayment) {
					// Call Edit Payment
					BillPayScheduleView.Settings.HideImageTitle = true;
					BillPayScheduleView.Settings.ShowTitleBar = true;
					Intent editPayment = new Intent(this, BillPayScheduleView.class);
					editPayment.putExtra("org.bravovan.ibranch.BillPayPaymentItem",
							(String) callingIntent.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
					// Request code 0; the result is handled in onActivityResult.
					startActivityForResult(editPayment, 0);
				} else if (v.getId() == R.id.btnCancelPayment) {
					// Confirm, then call Cancel Payment
					final Payment paymentToEdit = PaymentUtility
							.DeserializePayment((String) callingIntent
									.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.ui_BillPayConfirmCancelTitle));
					// A null listener on the negative button just dismisses the dialog.
					builder.setNegativeButton(getResources().getString(R.string.ui_ConfirmationNegativeLabel), null);
					builder.setPositiveButton(getResources().getString(R.string.ui_ConfirmationPositiveLabel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The session is checked again because the user may leave the
									// dialog open past the timeout.
									if (HasSessionTimedOut())
										onSessionTimeout();
									else
										new BillPayCancelPaymentTask(BillPayPendingDetailsView.this, paymentToEdit)
												.execute();
								}
							});
					builder.show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 7 is passed on to this screen's caller and the screen closes. Other codes go to the
		// base class.
		if (resultCode == 7) {
			setResult(resultCode);
			finish();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnBillPayCancelPaymentComplete(Message result) {
		// arg1 of 0 means the cancel failed. Any text in obj is appended on a new line after the
		// standard failure message.
		if (result.arg1 == 0) {
			String message = getResources().getString(R.string.ui_BillPayCancelPaymentFailedMessage);
			if (result.obj != null)
				message += "\n" + result.obj;
			DialogUtility.ShowNoReturnDialog(this, message);
		} else {
			// Clearing these cached lists makes the screens that use them reload without the
			// cancelled payment.
			DataCache.clear("BPPENDINGPAYMENTS");
			DataCache.clear("BPHLVFIRSTSTARTPAYMENTS");
			// The history key joins the month and year in the server's time zone with no
			// separator. Calendar months start at 0, so January contributes "0".
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(
					R.string.webservice_ServerTimeZone)));
			DataCache.clear("BPPAYMENTHISTORYLIST" + now.get(Calendar.MONTH) + now.get(Calendar.YEAR));
			// The code 7 given here is the same code that onActivityResult passes back up.
			DialogUtility.ShowDialog(this, getResources().getString(R.string.ui_BillPayCancelPaymentSuccessMessage),
					7);
		}
	}

	/**
	 * After the base class handles the check, a successful code starts the cancellation directly,
	 * without the confirmation dialog. A missing intent or payment shows the failure message
	 * instead.
	 */
	@Override
	public void onMFACodeCheckComplete(boolean result, String code) {
		super.onMFACodeCheckComplete(result, code);
		if (result) {
			String errorMsg = getResources().getString(R.string.ui_BillPayCancelPaymentFailedMessage);
			if (this.HasSessionTimedOut())
				onSessionTimeout(); // Session has timed out
			else {
				Intent callingIntent = getIntent();
				if (callingIntent != null) {
					Payment paymentToEdit = PaymentUtility.DeserializePayment((String) callingIntent
							.getSerializableExtra("org.bravovan.ibranch.BillPayPaymentItem"));
					if (paymentToEdit != null)
						// Call the asynch task
						new BillPayCancelPaymentTask(this, paymentToEdit).execute();
					else
						DialogUtility.ShowNoReturnDialog(this, errorMsg);
				} else
					DialogUtility.ShowNoReturnDialog(this, errorMsg);
			}
		}
	}

	@Override
	public void onAccountListComplete(ArrayList<AccountInfo> accountList) {
		// The list is cached with the login timeout from LoginUtility, then the view is built,
		// which reads the list back from the cache.
		DataCache.set("ACCOUNTLIST", AccountInfoUtility.SerializeAccountInfoList(accountList),
				LoginUtility.GetTimeOut());
		SetupView();
	}
}
