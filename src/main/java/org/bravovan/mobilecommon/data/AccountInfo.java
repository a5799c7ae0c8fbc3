/*
 * Carries one account's amounts as strings along with its display flags, and turns them into
 * multi-line text for list rows through the IAdapter methods. Amount getters return "0" for an
 * empty field, so the toString methods can test amounts with Double.parseDouble before formatting
 * the raw fields with Formatters. toString picks a credit, loan or deposit layout from the account
 * type, while toString2 leads with the display name. copy, Serialize and the static GetAccountInfo
 * lookup let callers duplicate an account, encode it and find it in a list.
 */
package org.bravovan.mobilecommon.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.shared.Formatters;

@SuppressWarnings("serial")
public class AccountInfo implements IData, IAdapter {
	private String _availableBalance;
	private String _balance;
	private String _paymentAmount;
	private String _availableCredit;
	private String _displayName;
	private String _id;
	private String _type;
	private boolean _validTransSource;
	private boolean _validTransDest;
	private boolean _hasPendingTransactions;
	private boolean _showAvailableBalance;
	private boolean _showBalance;
	private boolean _showTransactions;
	private String _micr;
	/**
	 * Named without the underscore, so Gson writes it under the key "PaymentDueDate"; the
	 * constructor gives it a timestamp-shaped default that toString passes to
	 * Formatters.FormatDate.
	 */
	private String PaymentDueDate;
	private boolean _billPayEnabled;
	private boolean _remoteDepositEnabled;
	private String _remoteDepositLimit;
	private boolean _showCreditCardDueDate;

	/**
	 * When true, toString returns an empty string whatever the amounts are; toString2 ignores this
	 * flag.
	 */
	private boolean _isOtherMemberAccount;
	private MemberInfo _otherMember;
	/**
	 * Static, so one value is shared by every instance; Gson skips static fields by default, so
	 * Serialize leaves it out, and copy does not carry it.
	 */
	private static String _accountTypesShowAvailableBalance = "";

	/**
	 * Always false, so the available-balance lines in toString and toString2 depend only on
	 * _showAvailableBalance.
	 */
	private boolean isShowAvailableBalanceOverriden() {
		return false;
	}

	public void setShowAvailableBalance(boolean showAvailableBalance) {
		_showAvailableBalance = showAvailableBalance;
	}

	public boolean showAvailableBalance() {
		return _showAvailableBalance;
	}

	public void setShowBalance(boolean showBalance) {
		_showBalance = showBalance;
	}

	public boolean showBalance() {
		return _showBalance;
	}

	public void setShowTransactions(boolean showTransactions) {
		_showTransactions = showTransactions;
	}

	public boolean showTransactions() {
		return _showTransactions;
	}

	/**
	 * Strings start empty rather than null, so the null checks in toString pass and the amount
	 * getters map them to "0"; the three show flags and the card due-date flag default to true.
	 */
	public AccountInfo() {
		_availableBalance = "";
		_balance = "";
		_paymentAmount = "";
		_availableCredit = "";
		_displayName = "";
		_id = "";
		_type = "";
		_validTransSource = false;
		_validTransDest = false;
		_hasPendingTransactions = false;
		_showAvailableBalance = true;
		_showBalance = true;
		_showTransactions = true;
		_micr = "";
		PaymentDueDate = "0001-01-01T00:00:00";
		_billPayEnabled = false;
		_remoteDepositEnabled = false;
		_remoteDepositLimit = "$0.00";
		_showCreditCardDueDate = true;
		_isOtherMemberAccount = false;
	}

	public void setAvailableBalance(String availableBalance) {
		_availableBalance = availableBalance;
	}

	public String getAvailableBalance() {
		// An empty value reads as "0", so parsing gives 0; any other text, such as "12.50", is
		// returned unchanged. The other amount getters follow the same rule.
		return (_availableBalance.equalsIgnoreCase("") ? "0" : _availableBalance);
	}

	public String getBalance() {
		return (_balance.equalsIgnoreCase("") ? "0" : _balance);
	}

	public void setBalance(String balance) {
		_balance = balance;
	}

	public String getPaymentAmount() {
		return (_paymentAmount.equalsIgnoreCase("") ? "0" : _paymentAmount);
	}

	public void setPaymentAmount(String paymentAmount) {
		_paymentAmount = paymentAmount;
	}

	public String getAvailableCredit() {
		return (_availableCredit.equalsIgnoreCase("") ? "0" : _availableCredit);
	}

	public void setAvailableCredit(String availableCredit) {
		_availableCredit = availableCredit;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public boolean isValidTransSource() {
		return _validTransSource;
	}

	public void setValidTransSource(boolean validTransSource) {
		_validTransSource = validTransSource;
	}

	public boolean isValidTransDestination() {
		return _validTransDest;
	}

	public void setValidTransDestination(boolean validTransDest) {
		_validTransDest = validTransDest;
	}

	public boolean hasPendingTransactions() {
		return _hasPendingTransactions;
	}

	public void setHasPendingTransactions(boolean hasPending) {
		_hasPendingTransactions = hasPending;
	}

	public String getMICR() {
		return _micr;
	}

	public void setMICR(String micr) {
		_micr = micr;
	}

	public void setPaymentDueDate(String paymentDueDate) {
		PaymentDueDate = paymentDueDate;
	}

	public String getPaymentDueDate() {
		return PaymentDueDate;
	}

	public boolean getIsOtherMemberAccount() {
		return _isOtherMemberAccount;
	}

	public void setIsOtherMemberAccount(boolean value) {
		_isOtherMemberAccount = value;
	}

	public MemberInfo getOtherMember() {
		return _otherMember;
	}

	public void setOtherMember(MemberInfo member) {
		_otherMember = member;
	}

	public void setBillPayEnabled(boolean billPayEnabled) {
		_billPayEnabled = billPayEnabled;
	}

	public boolean getBillPayEnabled() {
		return _billPayEnabled;
	}

	public void setRemoteDepositEnabled(boolean remoteDepositEnabled) {
		_remoteDepositEnabled = remoteDepositEnabled;
	}

	public boolean getRemoteDepositEnabled() {
		return _remoteDepositEnabled;
	}

	public void setRemoteDepositLimit(String remoteDepositLimit) {
		_remoteDepositLimit = remoteDepositLimit;
	}

	public String getRemoteDepositLimit() {
		return _remoteDepositLimit;
	}

	public void setShowCreditCardDueDate(boolean showThem) {
		_showCreditCardDueDate = showThem;
	}

	public boolean showCreditCardDueDate() {
		return _showCreditCardDueDate;
	}

	/**
	 * Gson writes each non-static, non-transient field under its declared name, including
	 * _otherMember as a nested object when it is non-null.
	 */
	public String Serialize() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public IData copy() {
		// Copies every field; _otherMember refers to the same MemberInfo as the original.
		AccountInfo Copy = new AccountInfo();

		Copy.setShowAvailableBalance(_showAvailableBalance);
		// The raw fields are passed, not the getter results, so an empty amount stays empty in the
		// copy instead of turning into "0".
		Copy.setAvailableBalance(_availableBalance);
		Copy.setBalance(_balance);
		Copy.setPaymentAmount(_paymentAmount);
		Copy.setAvailableCredit(_availableCredit);
		Copy.setDisplayName(_displayName);
		Copy.setId(_id);
		Copy.setType(_type);
		Copy.setValidTransSource(_validTransSource);
		Copy.setValidTransDestination(_validTransDest);
		Copy.setHasPendingTransactions(_hasPendingTransactions);
		Copy.setMICR(_micr);
		Copy.setShowBalance(_showBalance);
		Copy.setShowTransactions(_showTransactions);
		Copy.setPaymentDueDate(PaymentDueDate);
		Copy.setBillPayEnabled(_billPayEnabled);
		Copy.setRemoteDepositEnabled(_remoteDepositEnabled);
		Copy.setRemoteDepositLimit(_remoteDepositLimit);
		Copy.setShowCreditCardDueDate(_showCreditCardDueDate);
		Copy.setIsOtherMemberAccount(_isOtherMemberAccount);
		Copy.setOtherMember(_otherMember);

		return Copy;
	}

	@Override
	public String toString() {
		// Returns empty for another member's account or a null available balance. Types that miss
		// the credit layout go to the loan layout if they are listed in LoanTypes or
		// MortgageTypes, and otherwise to the deposit layout when the balance is non-null. Lines
		// are joined with "\n".
		String info = "";

		// Credit: Available Credit, Payment Due, Balance, Due Date
		if (_availableBalance != null && !_isOtherMemberAccount) {
			// The layout check reads the credit getter, but the other parses read the raw fields,
			// so an empty value (the constructor default) throws NumberFormatException there. Any type with credit above
			// zero takes the credit layout. With credit "250", a non-card type still shows credit,
			// payment due and due date.
			if (Enums.AccountType.CreditCardTypes.contains(this.getType().toUpperCase()) || Double.parseDouble(getAvailableCredit()) > 0) {
				if (!info.equalsIgnoreCase("")) {
					info += "\n";
				}

				info += "Available Credit: " + Formatters.FormatCurrency(Double.parseDouble(_availableCredit));

				if (!info.equalsIgnoreCase("")) {
					info += "\n";
				}

				info += "Payment Due: " + Formatters.FormatCurrency(Double.parseDouble(_paymentAmount));

				// In every layout the Balance line is hidden when _showBalance is false.
				if (_showBalance) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(_balance));
				}

				if (!info.equalsIgnoreCase("")) {
					info += "\n";
				}

				// The due date is skipped only for a card type whose showCreditCardDueDate is
				// false; a non-card account that entered this layout through its credit always
				// shows it.
				if (!Enums.AccountType.CreditCardTypes.contains(this.getType().toUpperCase()) || showCreditCardDueDate()) {
					info += "Due Date: " + Formatters.FormatDate(PaymentDueDate);
				}
			} else if (Enums.AccountType.LoanTypes.contains(this.getType().toUpperCase()) || Enums.AccountType.MortgageTypes.contains(this.getType().toUpperCase())) {
				// Loan and mortgage accounts show payment due, balance and due date but no
				// available credit, and their due date has no toggle.
				if (!info.equalsIgnoreCase("")) {
					info += "\n";
				}

				info += "Payment Due: " + Formatters.FormatCurrency(Double.parseDouble(_paymentAmount));

				if (_showBalance) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(_balance));
				}

				if (!info.equalsIgnoreCase("")) {
					info += "\n";
				}

				info += "Due Date: " + Formatters.FormatDate(PaymentDueDate);
			} else if (_balance != null) {
				// Deposit layout: available balance then balance, each behind its own flag, so
				// with both flags false the result is an empty string.
				if (_showAvailableBalance || isShowAvailableBalanceOverriden()) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Available Balance: " + Formatters.FormatCurrency(Double.parseDouble(_availableBalance));
				}

				if (_showBalance) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(_balance));
				}
			}
		}

		return info;
	}

	public String toString2() {
		// Starts with the display name, then adds detail lines. Share types get only the available
		// balance; every other type gets payment due and available credit, each only when above
		// zero.
		String info = "";

		// Display name followed by balance details
		if (_displayName != null) {
			info = _displayName;
		}

		if (_availableBalance != null) {
			if (Enums.AccountType.ShareTypes.contains(this.getType().toUpperCase())) {

				if (_showAvailableBalance || isShowAvailableBalanceOverriden()) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Available Balance: " + Formatters.FormatCurrency(Double.parseDouble(_availableBalance));
				}
			} else {
				// The getter is tested, so an empty amount counts as 0 and adds no line; with
				// "125.50" the line is added and the raw field is formatted.
				if (Double.parseDouble(getPaymentAmount()) > 0) {
					info += "\n" + "Payment Due: " + Formatters.FormatCurrency(Double.parseDouble(_paymentAmount));
				}

				if (Double.parseDouble(getAvailableCredit()) > 0) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Available Credit: " + Formatters.FormatCurrency(Double.parseDouble(_availableCredit));
				}
			}

			// The Balance line follows either branch, for share and non-share types alike,
			// whenever _showBalance is true.
			if (_balance != null) {
				if (_showBalance) {
					if (!info.equalsIgnoreCase("")) {
						info += "\n";
					}

					info += "Balance: " + Formatters.FormatCurrency(Double.parseDouble(_balance));
				}
			}
		}

		return info;
	}

	/**
	 * Scans in list order and returns the first account whose id equals acctId, or "S" followed by
	 * acctId, ignoring case; for acctId "12", ids "12" and "s12" both match. Returns null when
	 * nothing matches.
	 */
	public static AccountInfo GetAccountInfo(ArrayList<AccountInfo> accounts, String acctId) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getId().equalsIgnoreCase(acctId)) {
				return accounts.get(i);
			} else {
				if (accounts.get(i).getId().equalsIgnoreCase("S" + acctId)) {
					return accounts.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * Header, body and first alternative body come from the display name, toString and toString2,
	 * so the alternative body repeats the name on its first line.
	 */
	public String getHeaderText() {
		return _displayName;
	}

	public String getBodyText() {
		return toString();
	}

	public String getBodyTextAlternative1() {
		return toString2();
	}

	public String getBodyTextAlternative2() {
		return null;
	}

	/**
	 * The image and item-id members keep no state: their setters discard the argument and their
	 * getters return 0 or null.
	 */
	public int getBodyImage() {
		return 0;
	}

	public void setIconImage(int iconImage) {
	}

	public int getIconImage() {
		return 0;
	}

	public void setAdapterItemId(String adapterItemId) {
	}

	public void setBodyImage(int mImage) {
	}

	@Override
	public String getAdapterItemId() {
		return null;
	}

	@Override
	public String getGroupName() {
		return this.getType();
	}

	public boolean equalsIgnoreCase(AccountInfo accountInfo) {
		// Matches on id, display name and type, ignoring case; balances and flags are not
		// compared, and a null argument gives false.
		return (accountInfo != null && accountInfo.getId().equalsIgnoreCase(_id)
				&& accountInfo.getDisplayName().equalsIgnoreCase(_displayName)
				&& accountInfo.getType().equalsIgnoreCase(_type));
	}

	/**
	 * Returns an empty string in place of null, so callers can use the result without a null
	 * check.
	 */
	public static String getAccountTypesShowAvailableBalance() {
		if (_accountTypesShowAvailableBalance != null) {
			return _accountTypesShowAvailableBalance;
		} else {
			return new String("");
		}
	}

	public static void setAccountTypesShowAvailableBalance(String accounts) {
		_accountTypesShowAvailableBalance = accounts;
	}
}
