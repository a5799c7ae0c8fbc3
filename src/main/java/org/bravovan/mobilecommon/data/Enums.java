/*
 * Look-up tables of code strings, each kept in a static singleton per nested class that holds a
 * string array taken from Android resources or passed in by a caller. Most arrays hold entries of
 * the form key_value, split at the first underscore. A lookup walks the array in order and returns
 * the first match. It falls back to an empty string, or to true for the two account-type checks,
 * when nothing matches, the table is unset or an exception is thrown. BillPayCodes, Transfer and
 * Login load their array lazily on the first lookup; the others give the fallback until their
 * InitializeCodes or InitializeAccountTypes method has run once.
 */
package org.bravovan.mobilecommon.data;

import android.content.Context;

import org.bravovan.mobilecommon.R;

public class Enums {
	/**
	 * Flag that reads true until Initialize has been called once; after that getIsNull returns
	 * false, since nothing in this class sets the field back to null.
	 */
	public static class NullChecker {
		private static String isNull = null;
		
		public static boolean getIsNull() {
			return ((isNull == null));
		}
		
		public static void Initialize() {
			isNull = "Not Null";
		}
	}
	
	public static class BillPayCodes {
		/**
		 * Built on the first GetBillPayCode call and reused afterwards, so the Context passed to
		 * later calls is not used.
		 */
		private static BillPayCodes BillPayCodesEnum = null;
		private String[] _billpaycodes = null;
		/**
		 * Query keys for GetBillPayCode; they are compared, ignoring case, with the part of each
		 * resource entry before its first underscore.
		 */
		public static class Code {
			public final static String AddPaymentSucceeded = "AddPaymentSucceeded";
			public final static String AddPaymentFailed = "AddPaymentFailed";
		}
		
	    protected BillPayCodes(Context context) { 
	    	_billpaycodes = context.getResources().getStringArray(R.array.billpaycodes);
	    }
	    protected String[] GetBillPayCodes() { return _billpaycodes; }
	    
	    /**
	     * Splits each entry at its first underscore and returns the text after it for the first
	     * entry whose front part equals query, ignoring case. For example "ABC_Paid_in_full" with
	     * query "abc" gives "Paid_in_full", because later underscores stay in the value. No match,
	     * a null query or any exception gives an empty string.
	     */
	    public static String GetBillPayCode(Context context, String query) {
	    	String billpaycode = "";
	    	
	    	try {
	    		if (BillPayCodesEnum == null)
	    			BillPayCodesEnum = new BillPayCodes(context);
	    		
	    		for (int n = 0; n < BillPayCodesEnum.GetBillPayCodes().length; n++) {
	    			// An entry with no underscore makes indexOf return -1 and substring throw,
	    			// which ends the whole lookup in the catch with an empty result even if a
	    			// later entry would have matched.
	    			String query_key = BillPayCodesEnum.GetBillPayCodes()[n].substring(0, BillPayCodesEnum.GetBillPayCodes()[n].indexOf("_"));
	    			billpaycode = BillPayCodesEnum.GetBillPayCodes()[n].substring(BillPayCodesEnum.GetBillPayCodes()[n].indexOf("_") + 1);
	    			if (query_key.equalsIgnoreCase(query))
	    				return billpaycode;
	    		}
	    		// Needed because billpaycode still holds the value of the last entry tried, which
	    		// would otherwise be returned on a miss.
	    		billpaycode = "";
	    	} catch (Exception ex) { billpaycode = ""; }
	    	return billpaycode;
	    }

	}
	
	
	public static class BillPayFrequencies {
		public final static String Once = "ONETIME";
		public final static String Weekly = "WEEKLY";
		public final static String BiWeekly = "BIWEEKLY";
		public final static String FourWeeks = "FOURWEEKS";
		public final static String Monthly = "MONTHLY";
		public final static String Quarterly = "QUARTERLY";
		public final static String SemiAnnually = "SEMIANNUALLY";
		public final static String Annually = "ANNUALLY";
		public final static String BiMonthly = "BIMONTHLY";
	}
	
	public static class ActionCodesToIgnore {
		/**
		 * Stays null until InitializeCodes runs; only the first InitializeCodes call takes effect
		 * and later arrays are ignored.
		 */
		private static ActionCodesToIgnore actionCodesToIgnoreEnum = null;
		private String[] _actioncodestoignore = null;
	    protected ActionCodesToIgnore(String[] actioncodestoignore) { 
	    	_actioncodestoignore = actioncodestoignore;
	    }
	    protected String[] SourceCodes() { return _actioncodestoignore; }

	    /**
	     * Matches in the reverse direction from the description lookups: it returns the text
	     * before the first underscore of the first entry whose text after the underscore contains
	     * key. For example entry "X_abc" with key "b" returns "X". Returns an empty string before
	     * initialization, for a null key, on no match, or once an entry without an underscore is
	     * reached.
	     */
	    public static String GetActionCodesToIgnore(String key) {
	    	String actioncodes = "";
	    	try {
	    		if (actionCodesToIgnoreEnum != null && key != null) {
		    		for (int n = 0; n < actionCodesToIgnoreEnum.SourceCodes().length; n++) {
		    			actioncodes = actionCodesToIgnoreEnum.SourceCodes()[n].substring(0, actionCodesToIgnoreEnum.SourceCodes()[n].indexOf("_"));
		    			String query_key = actionCodesToIgnoreEnum.SourceCodes()[n].substring(actionCodesToIgnoreEnum.SourceCodes()[n].indexOf("_") + 1);
		    			if (query_key.contains(key))
		    				return actioncodes;
		    		}
		    		// Clears the prefix left from the last entry checked, so a miss returns empty.
		    		actioncodes = "";
	    		}
	    	} catch (Exception ex) { actioncodes = ""; }
	    	return actioncodes;
	    }
	    
		public static void InitializeCodes(String[] actionCodesToIgnore) {
			if (actionCodesToIgnoreEnum == null)
				actionCodesToIgnoreEnum = new ActionCodesToIgnore(actionCodesToIgnore);
	    }
	    
	}

	public static class SourceCodesToIgnore {
		private static SourceCodesToIgnore sourceCodesToIgnoreEnum = null;
		private String[] _sourcecodestoignore = null;
	    protected SourceCodesToIgnore(String[] sourcecodestoignore) { 
	    	_sourcecodestoignore = sourcecodestoignore;
	    }
	    protected String[] SourceCodes() { return _sourcecodestoignore; }

	    /**
	     * Same rule as GetActionCodesToIgnore over its own array: returns the prefix of the first
	     * entry whose suffix contains key, else an empty string, including before InitializeCodes
	     * and for a null key.
	     */
	    public static String GetSourceCodesToIgnore(String key) {
	    	String sourcecodes = "";
	    	try {
	    		if (sourceCodesToIgnoreEnum != null && key != null) {
		    		for (int n = 0; n < sourceCodesToIgnoreEnum.SourceCodes().length; n++) {
		    			sourcecodes = sourceCodesToIgnoreEnum.SourceCodes()[n].substring(0, sourceCodesToIgnoreEnum.SourceCodes()[n].indexOf("_"));
		    			String query_key = sourceCodesToIgnoreEnum.SourceCodes()[n].substring(sourceCodesToIgnoreEnum.SourceCodes()[n].indexOf("_") + 1);
		    			if (query_key.contains(key))
		    				return sourcecodes;
		    		}
		    		sourcecodes = "";
	    		}
	    	} catch (Exception ex) { sourcecodes = ""; }
	    	return sourcecodes;
	    }
	    
		/**
		 * The first array wins; later calls leave the table unchanged.
		 */
		public static void InitializeCodes(String[] sourceCodesToIgnore) {
			if (sourceCodesToIgnoreEnum == null)
				sourceCodesToIgnoreEnum = new SourceCodesToIgnore(sourceCodesToIgnore);
	    }
	    
	}
	
	public static class AccountTypesTransactionsNotAllowedNoPopUp {
		private static AccountTypesTransactionsNotAllowedNoPopUp accountTypesTransactionNotAllowedNoPopUpEnum = null;
		private String[] _accounttypestransactionnotallowednopopup = null;
	    protected AccountTypesTransactionsNotAllowedNoPopUp(String[] accounttypestransactionnotallowednopopup) { 
	    	_accounttypestransactionnotallowednopopup = accounttypestransactionnotallowednopopup;
	    }
	    protected String[] AccountTypesNotAllowed() { return _accounttypestransactionnotallowednopopup; }

	    /**
	     * Returns false only when key equals one of the array's entries, ignoring case; entries
	     * are compared whole, with no underscore split. It returns true when the table is unset or
	     * nothing matches. It also returns true for a null key with a non-empty array, because the
	     * null dereference throws into the catch that sets true.
	     */
	    public static boolean TransactionsAllowed(String key) {
	    	boolean ret = true;
	    	try {
	    		if (accountTypesTransactionNotAllowedNoPopUpEnum != null) {
	    			for (int n = 0; n < accountTypesTransactionNotAllowedNoPopUpEnum.AccountTypesNotAllowed().length; n++) {
		    			String query_key = accountTypesTransactionNotAllowedNoPopUpEnum.AccountTypesNotAllowed()[n];
		    			if (key.equalsIgnoreCase(query_key)) {
		    				ret = false;
		    				break;
		    			}
		    		}
	    		}
	    	} catch (Exception ex) { ret = true; }
	    	return ret;
	    }
	    
		public static void InitializeCodes(String[] accounttypestransactionsnotallowednopop) {
			if (accountTypesTransactionNotAllowedNoPopUpEnum == null)
				accountTypesTransactionNotAllowedNoPopUpEnum = new AccountTypesTransactionsNotAllowedNoPopUp(accounttypestransactionsnotallowednopop);
	    }
	    
	}
	
	public static class AccountTypesTransactionsNotAllowed {
		private static AccountTypesTransactionsNotAllowed accountTypesTransactionNotAllowedEnum = null;
		private String[] _accounttypestransactionnotallowed = null;
	    protected AccountTypesTransactionsNotAllowed(String[] accounttypestransactionnotallowed) { 
	    	_accounttypestransactionnotallowed = accounttypestransactionnotallowed;
	    }
	    protected String[] AccountTypesNotAllowed() { return _accounttypestransactionnotallowed; }

	    /**
	     * Same whole-entry, case-insensitive check as the NoPopUp variant, but over a separately
	     * initialized array, so the two lists can hold different account types.
	     */
	    public static boolean TransactionsAllowed(String accounttypeid) {
	    	boolean ret = true;
	    	try {
	    		if (accountTypesTransactionNotAllowedEnum != null) {
	    			for (int n = 0; n < accountTypesTransactionNotAllowedEnum.AccountTypesNotAllowed().length; n++) {
		    			String query_key = accountTypesTransactionNotAllowedEnum.AccountTypesNotAllowed()[n];
		    			if (accounttypeid.equalsIgnoreCase(query_key)) {
		    				ret = false;
		    				break;
		    			}
		    		}
	    		}
	    	} catch (Exception ex) { ret = true; }
	    	return ret;
	    }
	    
		/**
		 * Only the first call stores its array.
		 */
		public static void InitializeCodes(String[] accounttypestransactionsnotallowed) {
			if (accountTypesTransactionNotAllowedEnum == null)
				accountTypesTransactionNotAllowedEnum = new AccountTypesTransactionsNotAllowed(accounttypestransactionsnotallowed);
	    }
	    
	}
	
	public static class PendingTransactionHoldType {
		private static PendingTransactionHoldType pendingTransactionHoldTypeEnum = null;
		private String[] _pendingTransactionHoldTypeCodes = null;
		
	    protected PendingTransactionHoldType(String[] code) { _pendingTransactionHoldTypeCodes = code; }
	    protected String[] PendingTransactionHoldTypes() { return _pendingTransactionHoldTypeCodes; }

	    /**
	     * Matches in the other direction from SourceCode: an entry wins when key contains its
	     * prefix, so key "A12" matches entry "1_desc" and returns "desc". The first containing
	     * entry in array order wins, so a short prefix listed earlier shadows a longer one. A null
	     * key throws into the catch and gives an empty string, as does an unset table.
	     */
	    public static String GetPendingTransactionHoldTypeDescription(String key) {
	    	String description = "";
	    	String holdTypeCode = "";
	    	
	    	try {
	    		if (pendingTransactionHoldTypeEnum != null) {
		    		for (int n = 0; n < pendingTransactionHoldTypeEnum.PendingTransactionHoldTypes().length; n++) {
		    			String query_key = pendingTransactionHoldTypeEnum.PendingTransactionHoldTypes()[n].substring(0, pendingTransactionHoldTypeEnum.PendingTransactionHoldTypes()[n].indexOf("_"));
		    			description = pendingTransactionHoldTypeEnum.PendingTransactionHoldTypes()[n].substring(pendingTransactionHoldTypeEnum.PendingTransactionHoldTypes()[n].indexOf("_") + 1);
		    			if (key.contains(query_key)) {
		    				holdTypeCode = description;
		    				return holdTypeCode;
		    			}
		    		}
		    		description = "";
	    		}
	    	} catch (Exception ex) { description = ""; }
	    	
	    	return description;
	    }
	    	    	
	    /**
	     * Loads the hold-type array from resources on the first call only;
	     * GetPendingTransactionHoldTypeDescription returns empty until then.
	     */
	    public static void InitializeAccountTypes(Context context) {
	    	if (pendingTransactionHoldTypeEnum == null)
	    		pendingTransactionHoldTypeEnum = new PendingTransactionHoldType(context.getResources().getStringArray(R.array.PendingTransactionHoldTypes));
	    }
	}
	
	public static class AccountType {
		private static AccountType accountTypeEnum = null;
		private String[] _accountTypecodes = null;
		
	    protected AccountType(String[] code) { _accountTypecodes = code; }
	    protected String[] AccountTypes() { return _accountTypecodes; }

	    /**
	     * Uses the same contains-the-prefix rule as the pending hold types. It returns the text
	     * after the first underscore of the first entry whose prefix occurs inside key, or an
	     * empty string when the table is unset, nothing matches or key is null.
	     */
	    public static String GetAccountTypeDescription(String key) {
	    	String description = "";
	    	String accountDescription = "";
	    	
	    	try {
	    		if (accountTypeEnum != null) {
		    		for (int n = 0; n < accountTypeEnum.AccountTypes().length; n++) {
		    			String query_key = accountTypeEnum.AccountTypes()[n].substring(0, accountTypeEnum.AccountTypes()[n].indexOf("_"));
		    			accountDescription = accountTypeEnum.AccountTypes()[n].substring(accountTypeEnum.AccountTypes()[n].indexOf("_") + 1);
		    			if (key.contains(query_key)) {
		    				description = accountDescription;
		    				return description;
		    			}
		    		}
		    		accountDescription = "";
	    		}
	    	} catch (Exception ex) { description = ""; }
	    	
	    	return description;
	    }
	    
	    /**
	     * Empty until InitializeAccountTypes fills them from string resources; being public and
	     * static, any code can read or overwrite them.
	     */
	    public static String ShareTypes = "";
	    //TODO: cover all account types or make configurable!
	    public static String CreditCardTypes = "";
	    public static String LoanTypes = "";
	    public static String RetirementTypes = "";
	    public static String MortgageTypes = "";
	    public static String InvertTypes = "";
	    	
	    /**
	     * The array is loaded only once, but the six type strings are re-read on every call. A
	     * later call with another Context therefore refreshes them while the description table
	     * stays as first loaded.
	     */
	    public static void InitializeAccountTypes(Context context) {
	    	if (accountTypeEnum == null)
	    		accountTypeEnum = new AccountType(context.getResources().getStringArray(R.array.accountTypes));
	    	
	    	ShareTypes = context.getString(R.string.shareType);
	    	CreditCardTypes = context.getString(R.string.creditCardType);
	    	LoanTypes = context.getString(R.string.loanType);
	    	RetirementTypes = context.getString(R.string.retirementType);
	    	MortgageTypes = context.getString(R.string.mortgageType);
	    	InvertTypes = context.getString(R.string.invertType);
	    }
	    
	}

	public static class SourceCode {
		private static SourceCode sourceCodeEnum = null;
		private String[] _sourcecodes = null;
	    protected SourceCode(String[] sourcecode) { _sourcecodes = sourcecode; }
	    protected String[] SourceCodes() { return _sourcecodes; }

	    /**
	     * Returns the text after the first underscore of the first entry whose prefix equals key,
	     * ignoring case. A null key matches nothing and gives an empty string, as does an unset
	     * table.
	     */
	    public static String GetSourceCodeDescription(String key) {
	    	String description = "";
	    	String sourceCodeDescription = "";
	    	try {
	    		if (sourceCodeEnum != null) {
		    		for (int n = 0; n < sourceCodeEnum.SourceCodes().length; n++) {
		    			String query_key = sourceCodeEnum.SourceCodes()[n].substring(0, sourceCodeEnum.SourceCodes()[n].indexOf("_"));
		    			sourceCodeDescription = sourceCodeEnum.SourceCodes()[n].substring(sourceCodeEnum.SourceCodes()[n].indexOf("_") + 1);
		    			if (query_key.equalsIgnoreCase(key)) {
		    				description = sourceCodeDescription;
		    				return description;
		    			}
		    		}
		    		sourceCodeDescription = "";
	    		}
	    	} catch (Exception ex) { description = ""; }
	    	return description;
	    }
	    
		/**
		 * Only the first call stores its array; later ones are ignored.
		 */
		public static void InitializeCodes(String[] sourceCodes) {
			if (sourceCodeEnum == null)
				sourceCodeEnum = new SourceCode(sourceCodes);
	    }
	    
	}

	public static class ActionCode {
		private static ActionCode actionCodeEnum = null;
		private String[] _actioncodes = null;
	    protected ActionCode(String[] actioncode) { 
	    	_actioncodes = actioncode;
	    }
	    protected String[] ActionCodes() { return _actioncodes; }

	    /**
	     * Same exact, case-insensitive prefix match as GetSourceCodeDescription, over the
	     * action-code array.
	     */
	    public static String GetActionCodeDescription(String key) {
	    	String description = "";
	    	String actionCodeDescription = "";
	    	try {
	    		if (actionCodeEnum != null) {
		    		for (int n = 0; n < actionCodeEnum.ActionCodes().length; n++) {
		    			String query_key = actionCodeEnum.ActionCodes()[n].substring(0, actionCodeEnum.ActionCodes()[n].indexOf("_"));
		    			actionCodeDescription = actionCodeEnum.ActionCodes()[n].substring(actionCodeEnum.ActionCodes()[n].indexOf("_") + 1);
		    			if (query_key.equalsIgnoreCase(key)) {
		    				description = actionCodeDescription;
		    				return description;
		    			}
		    		}
		    		actionCodeDescription = "";
	    		}
	    	} catch (Exception ex) { description = ""; }
	    	return description;
	    }
	    
		public static void InitializeCodes(String[] actionCodes) {
			if (actionCodeEnum == null) {
				actionCodeEnum = new ActionCode(actionCodes);
			}
	    }
	    
	}
	
	public static class Transfer {
		private static Transfer transferEnum = null;
		private String[] _transfercodes = null;
	    protected Transfer(Context context) { 
	    	_transfercodes = context.getResources().getStringArray(R.array.transfercodes);
	    }
	    protected String[] TransferCodes() { return _transfercodes; }

	    /**
	     * Lazily loads the transfer-code resource on first use, then matches like GetBillPayCode:
	     * the key before the first underscore is compared ignoring case, and the rest of the entry
	     * is returned, or an empty string.
	     */
	    public static String GetTransferCode(Context context, String query) {
	    	String transferCode = "";
	    	
	    	try {
	    		if (transferEnum == null)
	    			transferEnum = new Transfer(context);
	    		
		    	for (int n = 0; n < transferEnum.TransferCodes().length; n++) {
	    			String query_key = transferEnum.TransferCodes()[n].substring(0, transferEnum.TransferCodes()[n].indexOf("_"));
	    			transferCode = transferEnum.TransferCodes()[n].substring(transferEnum.TransferCodes()[n].indexOf("_") + 1);
	    			if (query_key.equalsIgnoreCase(query))
	    				return transferCode;
	    		}
		    	transferCode = "";
	    	} catch (Exception ex) { transferCode = ""; }
	    	return transferCode;
	    }
	    
	}
	
	public static class Login {
		private static Login loginEnum = null;
		private String[] _logincodes = null;
	    protected Login(Context context) {
	    	_logincodes = context.getResources().getStringArray(R.array.logincodes);
	    }
	    protected String[] LoginCodes() { return _logincodes; }

	    /**
	     * Same lazy load and key_value match as GetTransferCode, over the login-code array; the
	     * Context is read only on the first call.
	     */
	    public static String GetLoginCode(Context context, String query) {
	    	String loginCode = "";
	    	
	    	try {
	    		if (loginEnum == null)
	    			loginEnum = new Login(context);
	    		
		    	for (int n = 0; n < loginEnum.LoginCodes().length; n++) {
	    			String query_key = loginEnum.LoginCodes()[n].substring(0, loginEnum.LoginCodes()[n].indexOf("_"));
	    			loginCode = loginEnum.LoginCodes()[n].substring(loginEnum.LoginCodes()[n].indexOf("_") + 1);
	    			if (query_key.equalsIgnoreCase(query))
	    				return loginCode;
	    		}
	    		loginCode = "";
	    	} catch (Exception ex) { loginCode = ""; }
	    	return loginCode;
	    }
	    
	}

}
