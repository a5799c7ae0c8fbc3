/*
 * Models a bill payment, pending or processed, with most values held as text. It supplies list
 * text through IAdapter and converts itself, together with its payee, into a nested Field tree.
 * getSortDate picks the will-process date for pending payments and the processed date otherwise,
 * and the list text pairs that date with the formatted amount. The amount is parsed with
 * Double.parseDouble, so every display method that shows it needs numeric amount text, and only
 * getBodyText recovers when it isn't.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.webservice.Field;

public class Payment implements IAdapter {
	/**
	 * Same strings as Payee.PaymentMethods; setPaymentMethod stores "notset" in any casing as the
	 * NOTSET value.
	 */
	public static class PaymentMethods {
		public static final String Electronic = "ELECTRONIC";
		public static final String Check = "CHECK";
		public static final String NOTSET = "N/A";
	}
	
	public static class PaymentTypes {
		public static final String Pending = "PENDING";
	}

	private String _accountNumber = "";
	private String _amount = "";
	private String _billReference = "";
	private String _changeReason = "";
	private String _checkNumber = "";
	/**
	 * Dates default to the text "0001-01-01T00:00:00", and toField sends that unchanged when a
	 * date is never set.
	 */
	private String _clearedDate = "0001-01-01T00:00:00";
	private String _dueDate = "0001-01-01T00:00:00";
	private String _finalAmount = "";
	private String _frequency = "";
	private String _Id = "";
	private boolean _IsPending = false;
	private String _memo = "";
	private String _nextDueDate = "0001-01-01T00:00:00";
	/**
	 * Counts are kept and sent as strings; the defaults "-1", "0" and "-1" go out as they are
	 * unless replaced.
	 */
	private String _numberOfPayments = "-1";
	private String _numberOfPaymentsProcessed = "0";
	private String _numberOfRemainingPaymnets = "-1";
	private Payee _payee = null;
	private String _payeeId = "";
	private String _paymentMethod = "";
	private String _paymentSource = "";
	private String _paymentType = "";
	private String _processedDate = "0001-01-01T00:00:00";
	private String _receivedPaymentId = "";
	/**
	 * toField sends these defaults as SourceApplication and StatusCode unless the setters replace
	 * them.
	 */
	private String _sourceApplication = "Mobile-Android";
	private String _statusCode = "101";
	private String _statusDesacription = "";
	private String _willProcessDate = "0001-01-01T00:00:00";
	private String _withdrawDate = "0001-01-01T00:00:00";

	/**
	 * Leaves every field at its default and attaches no payee, so setPayee must be called before
	 * toField.
	 */
	public Payment() {
		
	}
	
	/**
	 * Each of the other two constructors sets one value and leaves the rest at defaults, so new
	 * Payment(true) has no payee.
	 */
	public Payment(Payee payee) {
		setPayee(payee);
	}
	
	public Payment(boolean isPending) {
		setIsPending(isPending);
	}
	
	public void setAccountNumber(String value) {
		_accountNumber = value;
	}

	/**
	 * Drops one leading "S" or "s", so "S00123" reads as "00123" and "00123" is unchanged. toField
	 * uses this stripped form, but getHeaderText reads the raw field.
	 */
	public String getAccountNumber() {
		return (_accountNumber.toUpperCase().startsWith("S")) ? _accountNumber.substring(1) : _accountNumber;
	}

	public void setAmount(String value) {
		_amount = value;
	}

	public String getAmount() {
		return _amount;
	}

	public void setBillReference(String value) {
		_billReference = value;
	}

	public String getBillReference() {
		return _billReference;
	}

	public void setChangeReason(String value) {
		_changeReason = value;
	}

	public String getChangeReason() {
		return _changeReason;
	}

	public void setCheckNumber(String value) {
		_checkNumber = value;
	}

	public String getCheckNumber() {
		return _checkNumber;
	}

	public void setDueDate(String value) {
		_dueDate = value;
	}

	public String getDueDate() {
		return _dueDate;
	}

	public void setFinalAmount(String value) {
		_finalAmount = value;
	}

	public String getFinalAmount() {
		return _finalAmount;
	}

	public void setFrequency(String value) {
		_frequency = value;
	}

	public String getFrequency() {
		return _frequency;
	}

	public void setId(String value) {
		_Id = value;
	}

	public String getId() {
		return _Id;
	}
	
	public boolean getIsPending() {
		return _IsPending;
	}

	public void setIsPending(boolean value) {
		_IsPending = value;
	}

	public void setMemo(String value) {
		_memo = value;
	}

	public String getMemo() {
		return _memo;
	}

	public void setNextDueDate(String value) {
		_nextDueDate = value;
	}

	public String getNextDueDate() {
		return _nextDueDate;
	}

	public void setNumberOfPayments(String value) {
		_numberOfPayments = value;
	}

	public String getNumberOfPayments() {
		return _numberOfPayments;
	}

	public void setNumberOfPaymentsProcessed(String value) {
		_numberOfPaymentsProcessed = value;
	}

	public String getNumberOfPaymentsProcessed() {
		return _numberOfPaymentsProcessed;
	}

	public void setNumberOfRemainingPayments(String value) {
		_numberOfRemainingPaymnets = value;
	}

	public String getNumberOfRemainingPayments() {
		return _numberOfRemainingPaymnets;
	}

	public void setPayee(Payee value) {
		_payee = value;
	}

	public Payee getPayee() {
		return _payee;
	}

	public void setPayeeId(String value) {
		_payeeId = value;
	}

	public String getPayeeId() {
		return _payeeId;
	}

	/**
	 * Any casing of "notset" is stored as "N/A"; every other value, including the empty string, is
	 * stored unchanged. A null value throws, since toLowerCase is called on it.
	 */
	public void setPaymentMethod(String value) {
		if (value.toLowerCase().equalsIgnoreCase("notset")) {
			_paymentMethod = "N/A";
		} else {
			_paymentMethod = value;
		}
	}

	public String getPaymentMethod() {
		return _paymentMethod;
	}

	public void setPaymentSource(String value) {
		_paymentSource = value;
	}

	public String getPaymentSource() {
		return _paymentSource;
	}

	public void setPaymentType(String value) {
		_paymentType = value;
	}

	public String getPaymentType() {
		return _paymentType;
	}

	public void setProcessedDate(String value) {
		_processedDate = value;
	}

	public String getProcessedDate() {
		return _processedDate;
	}

	public void setReceivedPaymentId(String value) {
		_receivedPaymentId = value;
	}

	public String getReceivedPaymentId() {
		return _receivedPaymentId;
	}

	public void setSourceApplication(String value) {
		_sourceApplication = value;
	}

	public String getSourceApplication() {
		return _sourceApplication;
	}

	public void setStatusCode(String value) {
		_statusCode = value;
	}

	public String getStatusCode() {
		return _statusCode;
	}

	public void setStatusDescription(String value) {
		_statusDesacription = value;
	}

	public String getStatusDescription() {
		return _statusDesacription;
	}

	public void setWillProcessDate(String value) {
		_willProcessDate = value;
	}

	public String getWillProcessDate() {
		return _willProcessDate;
	}

	public void setWithdrawDate(String value) {
		_withdrawDate = value;
	}

	public String getWithdrawDate() {
		return _withdrawDate;
	}
	
	public void setClearedDate(String value) {
		_clearedDate = value;
	}
	
	public String getClearedDate() {
		return _clearedDate;
	}

	/**
	 * Joins, one per line, the payee's display name when a payee is set, the amount formatted as
	 * currency, and the sort date passed to FormatDate with patterns yyyy-MM-dd and MM/dd/yyyy.
	 * With the default empty amount, parseDouble throws NumberFormatException.
	 */
	@Override
	public String toString() {
		String result = (_payee!=null) ? _payee.getDisplayName() + "\n" : "";
		result = result + Formatters.FormatCurrency(Double.parseDouble(_amount)) + "\n";
		result += Formatters.FormatDate(getSortDate(), "yyyy-MM-dd", "MM/dd/yyyy");
		return result;
	}
	
	/**
	 * With defaults, both branches return "0001-01-01T00:00:00".
	 */
	public String getSortDate() {
		if (_IsPending) {
			return this.getWillProcessDate();
		} else {
			return this.getProcessedDate();
		}
	}

	/**
	 * When no payee is attached, returns the raw stored account number, including any leading S.
	 */
	@Override
	public String getHeaderText() {
		return (_payee!=null) ? _payee.getDisplayName() : this._accountNumber;
	}

	/**
	 * Gives the same two lines as toString without the payee. If parsing or formatting throws, it
	 * returns the raw amount and the due date instead, not the sort date, so an unset payment
	 * shows an empty line and "0001-01-01T00:00:00" rather than failing.
	 */
	@Override
	public String getBodyText() {
		try {
			String result = Formatters.FormatCurrency(Double.parseDouble(_amount)) + "\n";
			return result += Formatters.FormatDate(this.getSortDate(), "yyyy-MM-dd", "MM/dd/yyyy");
		} catch (Exception ex) {
			return _amount + "\n" + _dueDate;
		}
	}

	/**
	 * Uses the will-process date whatever the pending flag says. There is no fallback, so a
	 * non-numeric amount throws.
	 */
	@Override
	public String getBodyTextAlternative1() {
		String result = Formatters.FormatCurrency(Double.parseDouble(_amount)) + "\n";
		return result += Formatters.FormatDate(_willProcessDate, "yyyy-MM-dd", "MM/dd/yyyy");
	}

	/**
	 * Same as the previous method but uses the processed date.
	 */
	@Override
	public String getBodyTextAlternative2() {
		String result = Formatters.FormatCurrency(Double.parseDouble(_amount)) + "\n";
		return result += Formatters.FormatDate(_processedDate, "yyyy-MM-dd", "MM/dd/yyyy");
	}

	/**
	 * The image, item-id and group hooks keep no state: setters ignore their input and getters
	 * return 0 or null.
	 */
	@Override
	public void setIconImage(int image) {
	}

	@Override
	public int getIconImage() {
		return 0;
	}

	@Override
	public void setAdapterItemId(String id) {
	}

	@Override
	public String getAdapterItemId() {
		return null;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public int getBodyImage() {
		return 0;
	}

	@Override
	public void setBodyImage(int image) {
	}

	/**
	 * Builds a "Payment" Field whose sub-fields all carry prefix "d" and are appended in
	 * alphabetical order of element name. Amount and dates go out as stored text. The account
	 * number goes through getAccountNumber, so any leading S is removed.
	 */
	public Field toField() {

		Field payment = new Field("Payment", "");
		payment.InitializeSubFields();
		payment.setPrefix("d");
		
		Field sub = new Field("AccountNumber", getAccountNumber());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("Amount", getAmount());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		// The element name is BillingReference even though the getter is getBillReference, and the
		// id element below is spelled "ID".
		sub = new Field("BillingReference", getBillReference(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("ChangeReason", getChangeReason(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("CheckNumber", getCheckNumber());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("ClearedDate", getClearedDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("DueDate", getDueDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);

		sub = new Field("FinalAmount", getFinalAmount());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);

		sub = new Field("Frequency", getFrequency());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("ID", getId(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("Memo", getMemo());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("NextDueDate", getNextDueDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("NumberOfPayments", getNumberOfPayments());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("NumberOfPaymentsProcessed", getNumberOfPaymentsProcessed());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("NumberOfRemainingPayments", getNumberOfRemainingPayments());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		// Nests the full tree from Payee.toField between NumberOfRemainingPayments and PayeeId. A
		// null payee throws NullPointerException here, after the earlier sub-fields are already
		// built.
		payment.getSubFields().add(_payee.toField());

		sub = new Field("PayeeId", getPayeeId(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("PaymentMethod", getPaymentMethod());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("PaymentSource", getPaymentSource(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("PaymentType", getPaymentType());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);

		sub = new Field("ProcessedDate", getProcessedDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("ReceivedPaymentId", getReceivedPaymentId());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("SourceApplication", getSourceApplication(), true);
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("StatusCode", getStatusCode());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("StatusDescription", getStatusDescription());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("WillProcessDate", getWillProcessDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		sub = new Field("WithdrawDate", getWithdrawDate());
		sub.setPrefix("d");
		payment.getSubFields().add(sub);
		
		return payment;
	}
}
