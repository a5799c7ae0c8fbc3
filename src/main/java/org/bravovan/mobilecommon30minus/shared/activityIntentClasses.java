/*
 * Builds a table that maps screen names to the activity classes that callers start through
 * Intents. The base views store the result in KeysAndCodes.ActivityClasses, and screens look up
 * destinations there by string, such as "TransactionListView" or "BillPayHistoryDetailsView",
 * instead of naming the class. The classes come from both the shared ui package and this variant's
 * ui package. A resource flag can leave the ATM finder out of the table, so the contents depend on
 * the Context passed in.
 */
package org.bravovan.mobilecommon30minus.shared;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.bravovan.mobilecommon.ui.AccountSelectView;
import org.bravovan.mobilecommon.ui.BillPayHistoryDetailsView;
import org.bravovan.mobilecommon.ui.BillPayPendingDetailsView;
import org.bravovan.mobilecommon.ui.BillPayScheduleView;
import org.bravovan.mobilecommon.ui.LoanApplicantView;
import org.bravovan.mobilecommon.ui.LocationsListView;
import org.bravovan.mobilecommon.ui.RemoteDepositAccountSelectView;
import org.bravovan.mobilecommon.ui.RemoteDepositCamera;
import org.bravovan.mobilecommon.ui.RemoteDepositStatusView;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.ui.AboutView;
import org.bravovan.mobilecommon30minus.ui.AccountListView;
import org.bravovan.mobilecommon30minus.ui.BillPayHistoryListView;
import org.bravovan.mobilecommon30minus.ui.BillPayPendingListView;
import org.bravovan.mobilecommon30minus.ui.BillPayView;
import org.bravovan.mobilecommon30minus.ui.CheckImageView;
import org.bravovan.mobilecommon30minus.ui.FAQsView;
import org.bravovan.mobilecommon30minus.ui.FindATMView;
import org.bravovan.mobilecommon30minus.ui.GeezeoWebView;
import org.bravovan.mobilecommon30minus.ui.LoanApplicationView;
import org.bravovan.mobilecommon30minus.ui.LoginViewDialog;
import org.bravovan.mobilecommon30minus.ui.MainView;
import org.bravovan.mobilecommon30minus.ui.PayPalHistoryListView;
import org.bravovan.mobilecommon30minus.ui.PayPalView;
import org.bravovan.mobilecommon30minus.ui.PendingTransactionDetailsView;
import org.bravovan.mobilecommon30minus.ui.RemoteDepositView;
import org.bravovan.mobilecommon30minus.ui.TransactionListView;
import org.bravovan.mobilecommon30minus.ui.TransferFundsView;
import org.bravovan.mobilecommon30minus.ui.webView;

public class activityIntentClasses {

	/**
	 * Keys are the exact strings callers pass to get(); a misspelled key makes get() return null
	 * instead of failing here.
	 */
	private Map<String, Class> classMap = new HashMap<String, Class>();
	
	/**
	 * Needs a Context only to read the resource flag below; each new instance builds a fresh map.
	 */
	public activityIntentClasses(Context ctx)
	{
		classMap.put("AccountListView", AccountListView.class);
		classMap.put("LoginViewDialog", LoginViewDialog.class);
		classMap.put("MainView", MainView.class);
		classMap.put("FAQsView", FAQsView.class);
		classMap.put("AboutView", AboutView.class);
		// When appdata_disableFindATM is true, no "FindATMView" entry is added, and any lookup of
		// that key returns null.
		if (!ctx.getResources().getBoolean(R.bool.appdata_disableFindATM)) 
			classMap.put("FindATMView", FindATMView.class);
		classMap.put("LocationsListView", LocationsListView.class);
		classMap.put("webView", webView.class);
		classMap.put("TransactionListView", TransactionListView.class);
		classMap.put("LocationsListView", LocationsListView.class);
		classMap.put("CheckImageView", CheckImageView.class);
		classMap.put("PendingTransactionDetailsView", PendingTransactionDetailsView.class);
		classMap.put("TransferFundsView", TransferFundsView.class);
		classMap.put("AccountSelectView", AccountSelectView.class);
		classMap.put("BillPayView", BillPayView.class);
		classMap.put("BillPayHistoryListView", BillPayHistoryListView.class);
		classMap.put("BillPayHistoryDetailsView", BillPayHistoryDetailsView.class);
		classMap.put("BillPayPendingListView", BillPayPendingListView.class);
		classMap.put("BillPayPendingDetailsView", BillPayPendingDetailsView.class);
		classMap.put("BillPayScheduleView", BillPayScheduleView.class);
		classMap.put("GeezeoWebView", GeezeoWebView.class);
		classMap.put("PayPalView", PayPalView.class);
		classMap.put("PayPalHistoryListView", PayPalHistoryListView.class);
		classMap.put("LoanApplicationView", LoanApplicationView.class);
		classMap.put("LoanApplicantView", LoanApplicantView.class);
		// Camera, status, deposit and account-select screens are registered together, and they mix
		// the shared ui package and this variant's ui package.
		classMap.put("RemoteDepositCamera", RemoteDepositCamera.class);
		classMap.put("RemoteDepositStatusView", RemoteDepositStatusView.class);
		classMap.put("RemoteDepositView", RemoteDepositView.class);
		classMap.put("RemoteDepositAccountSelectView", RemoteDepositAccountSelectView.class);
			
	}
	
	
	/**
	 * Returns the field itself, not a copy, so callers that keep it share this exact map.
	 */
	public Map<String, Class> getClasses(){
		return classMap;
	}
	
}
