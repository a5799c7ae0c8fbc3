package org.bravovan.mobilecommon.shared;

/**
 * Defines key values used in Intent and Shared Preferences
 */
public class KeysAndCodes {

	/**
	 * All keys used in org.bravovan.ibranch.activity.ActivityResult request codes
	 */
	public class RequestCodes {
		/** Request code used in call to Login Activity */
		public static final int LoginRequest = 0;
		/** Request code used in call to FromAccountsList Activity with exclusions */
		public static final int FromAccountListRequest = 1;
		/** Request code used in call to ToAccountsList Activity with exclusions */
		public static final int ToAccountListRequest = 2;		
		/** Request code used in call to Transfer Activity */
		public static final int TransferRequest = 3;
		/** Request code used in call to FromAccountsList Activity without exclusions */
		public static final int FromAccountListRequestNoExclude = 4;
		/** Request code used in call to ToAccountsList Activity without exclusions */
		public static final int ToAccountListRequestNoExclude = 8;
		/** Request code used for logout */
		public static final int LogoutRequest = 9;
		
		/** Request code used in call to AddAmount Activity */
		public static final int AddPaymentRequest = 10;		
		/**Request code used in call to Geezeo Activity */
		public static final int GeezeoRequest = 11;
		/**Request code used in call to MFAChannelSelect Activity */
		public static final int MFAChannelSelect = 12;
		/**Request code used in call to MFACodeCheck Activity */
		public static final int MFACodeCheck = 13;
		/**Request code used in call to Twitter Login Activity */
		public static final int TwitterLogin = 14;
		

		/**Request code used in call to Contact Picker */
		public static final int ContactsPick = 1337;
		/**Request code used in call to Address Picker */
		public static final int AddressPick = 1338;
		/**Request code used in call to Location Finder Picker */
		public static final int LocationPick = 1339;
		/**Request code used in call to Phone Picker */
		public static final int PhonePick = 1340;
		/**Request code used in call to Email Picker */
		public static final int EmailPick = 1341;
		


	}

	/**
	 * All keys used in org.bravovan.ibranch.activity.ActivityResult result codes
	 */
	public class ResultCodes {
		
		/** Result code if timeout */
		public static final int SessionExpired = 201;
		/**Result code used in FromAccountList Activity. This forces a reloading of the accountlist from the webservice */
		public static final int DataRefresh = 7;
		/** default Result code. Do you really need this */
		public static final int LoginFailed = 5;		
		/** Result code used in Login, FromAccountList, and Transfer. Forces Application Close */
		public static final int LoginCanceled = 6;		
		/** Result code used in Login Activity */
		public static final int LoginSuccess = 4;
		/** Result code used in FromAccountList, ToAccountList, and Transfer */
		public static final int GoHomeResult = 3;
		/** Result code used in FromAccountList, ToAccountList, and Transfer */
		public static final int LogOutResult = 2;

		/** This is the true login error code */
		public static final String FailedLogin = "FAILEDLOGIN";
		/** This is the true login passed code */
		public static final String PassedLogin = "PASSEDLOGIN";
		/** This is the true login error code */
		public static final String BadUsername = "BADUSERNAME";
		/** This is the true login error code */
		public static final String AccountLocked = "ACCOUNTLOCKED";
		/** This is the true login error code */
		public static final String TokenExpired = "EXPIREDTOKEN";
		/** Multi Factor Authentication is Required. Secondary Login */
		public static final String MFARequired = "MFAREQUIRED";

		/**
		 * Transfer outcome values, kept as strings beside the login status strings above. Being
		 * strings, they cannot serve as an Activity result code, which is an int.
		 */
		public static final String TransferFailed = "FAILURE";
		public static final String TransaferSucceeded = "SUCCESS";
	}

	/**
	 * All keys used in org.bravovan.ibranch.activity.ActivityResult bundle keys
	 */
	public class BundleKeys {
		/**
		 * Used in Login Successful Result. This must the serialized form of Login Object
		 */
		public static final String Login = "Login";
		
		/**
		 * Key Used for the Title in Fragments, so we don't have to use static string in resource fiels
		 */
		public static final String FragmentTitle = "Title";
		/**
		 * Used in Messages for title
		 */
		public static final String MessageInfo = "Info";
		
		/**
		 * Used in Messages for the body message
		 */
		public static final String MessageResult = "Result";
		/**
		 * Used for a url
		 */
		public static final String Url = "Url";

	}

	/**
	 * All keys used in Intent Extras
	 */
	public class IntentKeys {

		/**
		 * Intent extra names carry a package prefix so they cannot clash with an extra of the same
		 * short name from another app or library. A receiver finds an extra only by this exact
		 * string, so changing a value is safe only where every sender and receiver uses the
		 * constant rather than a literal.
		 */
		public static final String EmailList = "org.bravovan.ibranch.EMAILLIST";
		public static final String PhoneList = "org.bravovan.ibranch.PHONELIST";
		public static final String EmailListItem = "org.bravovan.ibranch.EMAILSELECTEDITEM";
		public static final String PhoneListItem = "org.bravovan.ibranch.PHONESELECTEDITEM";
		public static final String AddessListItem = "org.bravovan.ibranch.ADDRESSSELECTEDITEM";
		public static final String AddressList = "org.bravovan.ibranch.ADDRESSLIST";
		
		/**
		 * These three values have no package prefix, unlike their neighbours. Keep them as they
		 * stand, since a receiver matches on the exact string whatever its form.
		 */
		public static final String LoanApplicant = "mobilecommonLoanApplicant";
		public static final String LoanApplicantReference = "mobilecommonLoanApplicantReference";
		public static final String LoanApplication ="mobilecommonLoanApplication";
		/**
		 * This is a different string from CacheKeys.LoanReferenceInfo. The intent extra and the
		 * cache entry are separate keys even though the constants share a name.
		 */
		public static final String LoanReferenceInfo="org.bravovan.ibranch.LoanReferenceInfo";
		public static final String LoanTypeItem = "org.bravovan.ibranch.LoanTypeItem";
		public static final String LoanTermItem = "org.bravovan.ibranch.LoanTermItem";
		public static final String StartingLocation="org.bravovan.ibranch.STARTINGLOCATIONGEOCODE";
		public static final String AccountSelectedItem = "org.bravovan.ibranch.ACCOUNTSELECTEDITEM";
		public static final String IntentType = "org.bravovan.ibranch.IntentType";
		public static final String LoginItem = "org.bravovan.ibranch.LoginItem";
		public static final String LocationType = "org.bravovan.ibranch.LOCATIONTYPE";
		/**
		 * Its value differs from CacheKeys.Locations ("LOCATIONSLIST"), so the extra and the cache
		 * entry never collide.
		 */
		public static final String Locations = "org.bravovan.ibranch.LOCATIONS";

		/** account transactions */
		public static final String AccountTransactions = "org.bravovan.ibranch.ACCOUNTTRANSACTIONS";
		/** check image */
		public static final String CheckImage = "org.bravovan.ibranch.CHECKIMAGE";

		/** pay a friend - account transfers */
		public static final String AccountTransfer = "org.bravovan.ibranch.AccountTransfer";

		/** Bill Pay Pending Detail */
		public static final String PendingDetail = "org.bravovan.ibranch.PENDINGDETAIL";
		/** Bill Pay Payee Item */
		public static final String BillPayPayeeItem = "org.bravovan.ibranch.BillPayPayeeItem";
		/** Bill Pay Payee List */
		public static final String BillPayPayeeList = "org.bravovan.ibranch.BillPayPayeeList";
		/** Bill Pay Payment Item */
		public static final String BillPayPaymentItem = "org.bravovan.ibranch.BillPayPaymentItem";
		/** Bill PayFrequency Item */
		public static final String BillPayFrequencyItem = "org.bravovan.ibranch.BillPayFrequencyItem";
		/** Bill Pay Payment History */
		public static final String BillPayPaymentHistoryItem = "org.bravovan.ibranch.BillPayPaymentHistoryItem";

		/** PayPal Payment Type Key */
		public static final String PayPalPaymentType = "org.bravovan.ibranch.PayPalPaymentType";
		/** PayPal Quick Pay History item */
		public static final String PayPalHistoryItem = "org.bravovan.ibranch.PayPalHistoryItem";
		/** PayPal Multi Recipient details */
		public static final String PayPalPaymentToAdd = "org.bravovan.ibranch.PayPalPaymentToAdd";

		/**GeezsoActivity WebView View**/
		public static final String GeezeoWebView ="org.bravovan.ibranch.GeezeoView";
		/**
		 * Currently Active View being shown, important for on resume<br>
		 * type: int
		 */
		public static final String ActiveView = "org.bravovan.ibranch.ActiveView";
		/**
		* Key for the popup data,means contact information
		*/
		public static final String PopupData = "org.bravovan.ibranch.POPUPDATA";
		/** Selected Facebook Merchant */
		public static final String FacebookMerchantMessage="org.bravovan.ibranch.FacebookMerchantMessage";
		/** Posted Facebook Merchant URL */
		public static final String FacebookMerchantUrl="org.bravovan.ibranch.FacebookMerchantUrl";
		/** Selected Twitter Merchant */
		public static final String TwitterMerchantMessage="org.bravovan.ibranch.TwitterMerchantMessage";
		/** Posted Twitter Merchant URL */
		public static final String TwitterMerchantUrl="org.bravovan.ibranch.TwitterMerchantUrl";
		
		/**
		 * Twitter OAuth values passed between activities during sign-in.
		 */
		public static final String TwitterRequestToken = "org.bravovan.ibranch.TwitterRequestToken";
		public static final String TwitterOAuthToken = "org.bravovan.ibranch.TwitterOAuthToken";
		public static final String TwitterOAuthUrl = "org.bravovan.ibranch.TwitterOAuthUrl";
		public static final String TwitterVerifiedToken = "org.bravovan.ibranch.TwitterVerifiedToken";
		public static final String TwitterAuthenitcationUrl = "org.bravovan.ibranch.TwitterAuthenticationUrl";
		/**
		 * MFA list
		 */
		public static final String MFAChannelList = "org.bravovan.ibranch.MFAChannelList";
		/**
		 * MFA selected channel
		 */
		public static final String MFASelectedChannel ="org.bravovan.ibranch.MFASelectedChannel";
		/**
		 * MFA submitted code
		 */		
		public static final String MFASubmittedCode ="org.bravovan.ibranch.MFASubmittedCode";
		/**
		 * MFA submitted code wrong code
		 */
		public static final String MFACodeCheckError = "org.bravovan.ibranch.MFACodeCheckError";
		
	}

	/**
	 * All keys used in Shared Preferences
	 */
	public class PreferenceKeys {

		/**
		 * SharedPreferences key names. Saved preferences are looked up by these exact strings, so
		 * changing a value loses whatever was stored under the old one after an update.
		 */
		public static final String UserName = "USERNAME";
		public static final String SaveUserName = "SAVEUN";
		public static final String FullName = "FULLNAME";
		public static final String Email = "EMAIL";

		public static final String Token = "TOKEN";
		
		/**Radius Preference*/
		public static final String FindATMBranchRadius = "FINDATMBRANCHRADIUS";
		
		/**FindAndBranch Pick Preference*/
		public static final String FindATMSelect = "FINDATMBRANCH";
		
		/**Token from the MFA service for account validation*/
		public static final String MFACode ="MFACODE";
		
		/**Twitter keys for access*/
		public static final String TwitterAccessSecretToken="TWITTERACCESSSECRETTOKEN";
		public static final String TwitterAccessToken="TWITTERACCESSTOKEN";
		
		/**Facebook keys for access*/
		public static final String FacebookAccessToken="FACEBOOKACCESSTOKEN";
		public static final String FacebookExpireTime="FACEBOOKEXPRETIME";
		
	}

	/**
	 * All keys used in DataCache
	 */
	public class CacheKeys {
		/**
		 * DataCache keys. Every value in this class must be unique, since two constants with the
		 * same string would read and overwrite one cache entry.
		 */
		public static final String AccountList = "ACCOUNTLIST";
		public static final String Locations = "LOCATIONSLIST";
		public static final String FAQs = "FAQS";
		public static final String About = "ABOUT";
		public static final String BillPayToken = "BPTOKEN";
		public static final String NonProcessingDates = "NPDATES";
		/** Cache key for account transactions */
		public static final String AccountTransactions = "ACCOUNTTRANSACTIONS";
		/** Cache key for check image */
		public static final String CheckImage = "CHECKIMAGE";
		
		
		/**
		 * Some keys carry a mobilecommon prefix and others do not. Either form works as long as
		 * the value stays unique in this class.
		 */
		public static final String PayPalEULA ="mobilecommonPayPalEULA";
		public static final String PayPalHistory ="mobilecommonPayPalHistory";
		
		/**
		 * Holds the main menu as a JSON list of MainMenuItem, written and read by
		 * MenuUtility.GetMainMenu. While this entry exists, the menu is not rebuilt from
		 * resources, so feature flags read there take effect only after it is cleared.
		 */
		public static final String MainMenuItems ="mobilecommonMainMenuItems";
		public static final String LoanReferenceInfo = "mobilecommonLoanReferenceInfo";
		public static final String PendingTransactions = "mobilecommonPendingTransactions";
		public static final String BillPayPayeeList = "BPPAYEELIST";
		public static final String BillPayPaymentHistoryList = "BPPAYMENTHISTORYLIST";
		public static final String BillPayPendingPayments = "BPPENDINGPAYMENTS";
		public static final String MyLocation = "mobilecommonMyLocation";
		public static final String LocationRadius="mobilecommonLocationRadius";
		public static final String MerchantLogos="mobilecommonMerchantLogos";
		public static final String TotalFinance="GEEZEO";
	}

	public class LoginKeys
	{
		public static final String SelectedAccount = "SELECTEDACCOUNT";
		
	}


}
