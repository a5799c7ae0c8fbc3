/*
 * Models one payment: transaction type, recipient, amount, message, status, date, source account
 * id and numeric id. Setting the recipient also classifies it as email, mobile or none. Display
 * helpers turn the stored date into MM/dd/yyyy, the amount into an unsigned currency string and
 * the status code into a short label. getFromAccount looks up the source account in the cached
 * account list. The adapter text and image members return null or 0.
 */
package org.bravovan.mobilecommon.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.Formatters;

public class PayPalPayment implements IAdapter, IData  {
	/**
	 * Shared by every FormatDate call and created on first use; its pattern is switched while
	 * formatting and set back afterwards.
	 */
	private static SimpleDateFormat dateFormatter = null;

	private PayPalPaymentType _transactionType = null;
	private String _recipient;
	private String _recipientType;
	private double _amount;
	private String _message;
	private String _status;
	private String _date;
	private String _accountId;
	private int _id;
	
	public PayPalPayment() {
		// The constructor goes through the setters, so the recipient rules also run on the empty
		// default.
		setTransactionType(new PayPalPaymentType("SERVICE"));
		setRecipient("");
		// setRecipient("") matches neither pattern and sets the type to NONE, so this call must
		// come after it to leave EMAIL as the default.
		setRecipientType(RecipientTypes.Email);
		setAmount(0);
		setMessage("");
		setStatus("");
		setDate("");
		setAccountId("");
		setId(0);
	}
	
	public void setTransactionType(PayPalPaymentType type) { _transactionType = type; }
	public PayPalPaymentType getTransactionType() { return _transactionType; }
	
	public void setRecipient(String recipient) {
		// Characters removed from recipients that contain no "@".
		String strNumbers = "()-";

		// Only a phone number loses its punctuation; an email address keeps its dashes.
		if (!recipient.contains("@")) {
			for (int i = 0; i < strNumbers.length(); i++) {
				recipient = recipient.replace(Character.toString(strNumbers.charAt(i)),"");
			}
		}
		_recipient = recipient;
		Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(recipient);
		if (matcher.matches()) {
			_recipientType = RecipientTypes.Email;
		} else {
		
			// Ten digits, with an optional dash or space after the third and sixth. Parentheses
			// and dashes are already gone, so "(555) 123-4567" arrives as "555 1234567" and gives
			// MOBILE. Anything else gives NONE, while the recipient is still stored.
			pattern = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$");
			matcher = pattern.matcher(recipient);
			if (matcher.matches()) {
				_recipientType = RecipientTypes.Mobile;
			} else {
				_recipientType = RecipientTypes.None;
			}
		}
	}
	
	public String getRecipient() { return _recipient; }
	
	public void setRecipientType(String type) { _recipientType = type; }
	public String getRecipientType() { return _recipientType; }
	
	public void setAmount(double amount) { _amount = amount; }
	public double getAmount() { return _amount; }
	
	public void setMessage(String message) { _message = message; }
	public String getMessage() { return _message; }
	
	public boolean isPending() { 
		// Both checks ignore case; a partially refunded payment counts as pending.
		return _status.equalsIgnoreCase("PENDING") || _status.equalsIgnoreCase("PARTIALLY_REFUNDED");
	}
	
	public boolean isCompleted() {
		return _status.equalsIgnoreCase("COMPLETED");
	}
	
	public void setDate(String date) { _date = date; }
	public String getDate() { return _date; }
	
	public void setAccountId(String accountId) { _accountId = accountId; }
	public String getAccountId() { return _accountId; }
	
	public String getFormattedDate() {
		return FormatDate( _date );
	}
	
	public AccountInfo getFromAccount() {
		return GetAccountById(_accountId);
	}
	
	public void setId(int id) { _id = id; }
	public int getId() { return _id; }
	
	/**
	 * The values setRecipient and the constructor write into _recipientType.
	 */
	public static final class RecipientTypes {
		public static final String Email = "EMAIL";
		public static final String Mobile = "MOBILE";
		public static final String None = "NONE";
	}

	public IData copy() {
		return null;
	}

	public String getHeaderText() {
		return null;
	}

	public String getBodyText() {
		return null;
	}

	public String getBodyTextAlternative1() {
		return null;
	}

	public String getBodyTextAlternative2() {
		return null;
	}

	public void setIconImage(int iconImage) {
		
	}

	public int getIconImage() {
		return 0;
	}

	public void setAdapterItemId(String adapterItemId) {
		
	}

	public String getAdapterItemId() {
		return null;
	}

	public String getGroupName() {
		return null;
	}
	
	public String getStatus() { return _status; }
	public void setStatus(String status) { _status = status; }
	
	
	/**
	 * Converts a date string to MM/dd/yyyy. A value containing "T" is cut before it and its dashes
	 * become dots, so a "yyyy-MM-ddT..." form turns into "yyyy.MM.dd" before parsing. Input that
	 * can't be parsed, such as a dashed date with no "T", is returned as it stands after that
	 * trimming.
	 */
	public static String FormatDate(String date) {
		if (date.contains("T")) {
			date = date.substring(0, date.indexOf("T"));
			date = date.replace("-", ".");
		}
		if (dateFormatter == null) {
			dateFormatter = new SimpleDateFormat("yyyy.MM.dd");
		}
		try {
			Date temp = dateFormatter.parse(date);
			// The same formatter both parses and formats, so its pattern is switched to the output
			// form here.
			dateFormatter.applyPattern("MM/dd/yyyy");
			date = dateFormatter.format(temp);			
			
		} catch (ParseException e) {
		}
		// restore the input pattern for the next call
		dateFormatter.applyPattern("yyyy.MM.dd");
		return date;		
	}
	
	public String GetDisplayAmount() {
		// Math.abs drops the sign, so -12.5 and 12.5 format the same.
		return Formatters.FormatCurrency( Math.abs(_amount) );
	}
	
	 public String getTransactionStatusDecription()
     {
         // Matching ignores case. Intermediate stages map to "Processing" and failure codes to
         // "Failed". Any status not listed, including the empty default, yields "".
         return _status.equalsIgnoreCase("CREATEDINDB") ? "Processing":
                _status.equalsIgnoreCase("VALIDATION_FAILED") ? "Failed":
                _status.equalsIgnoreCase("VALIDATED") ? "Processing":
                _status.equalsIgnoreCase("GLTRANSFER_SUCCEED") ? "Processing":
                _status.equalsIgnoreCase("GLTRANSFER_FAILED") ? "Failed":
                _status.equalsIgnoreCase("FAILED") ? "Failed":
                _status.equalsIgnoreCase("CREATED") ? "Processing":
                _status.equalsIgnoreCase("CREATION_FAILED") ? "Failed":
                _status.equalsIgnoreCase("SETPAYMENTOPTINS_COMPLETED") ? "Processing":
                _status.equalsIgnoreCase("SETPAYMENTOPTIONS_FAILED") ? "Failed":
                _status.equalsIgnoreCase("EXECUTEPAYMENT_COMPLETED") ? "Processing":
                _status.equalsIgnoreCase("EXECUTEPAYMENT_FAILED") ? "Failed":
                _status.equalsIgnoreCase("COMPLETED") ? "Completed":
                _status.equalsIgnoreCase("DENIED") ? "Failed":
                _status.equalsIgnoreCase("PENDING") ? "Pending":
                _status.equalsIgnoreCase("REFUND") ? "Refund":
                _status.equalsIgnoreCase("PARTIALLY_REFUNDED") ? "Partially Refunded":
                _status.equalsIgnoreCase("REFUND_REQUEST_FAILED") ? "Failed":
                _status.equalsIgnoreCase("CLAIMED") ? "Claimed":
                _status.equalsIgnoreCase("UNKNOWN") ? "Unkown":
                _status.equalsIgnoreCase("CANCELLED") ? "Cancelled":
                _status.equalsIgnoreCase("REFUND_PENDING") ? "Refund Pending": "";
     }
	 
	/**
	 * Deserializes the list cached under "ACCOUNTLIST" on each call and returns the first account
	 * whose id equals the argument, ignoring case. Returns null when the list is null or nothing
	 * matches.
	 */
	public AccountInfo GetAccountById(String id) {
		ArrayList<AccountInfo> accounts = AccountInfoUtility.DeserializeAccountInfoList( 
				(String)DataCache.get("ACCOUNTLIST") );
		if (accounts == null) return null;
		AccountInfo ret = null;
		int index = 0;
		// The loop stops at the first match, so later accounts with the same id are never
		// returned.
		while (ret == null && index < accounts.size() )  {
			if (accounts.get(index).getId().equalsIgnoreCase(id)) {
				ret = accounts.get(index);
			}
			index++;
		}
		return ret;
	}

	public int getBodyImage() {
		return 0;
	}

	public void setBodyImage(int bodyImage) {
		
	}
}
