/*
 * Holds one payee's account, address and payment details, supplies list text through IAdapter, and
 * converts itself into a nested Field tree from the webservice package. The display methods use
 * the nickname when it is non-empty and the name otherwise, and URL-decode it; getHeaderText
 * returns that same text undecoded. toField puts address and phone values one level down with
 * prefix "e", while payee-level values use "d".
 */
package org.bravovan.mobilecommon.data;

import java.net.URLDecoder;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.webservice.Field;

public class Payee implements IAdapter {
	/**
	 * Strings start empty and ints at zero, so a fresh payee serializes as blanks and zeros. The
	 * display methods call equalsIgnoreCase on _nickName, _name, _accountNumber and
	 * _paymentMethod, so those must not be set to null.
	 */
	private String _accountName = "";
	private String _accountNumber = "";
	private boolean _active = false;
	private String _addressCity = "";
	private String _addressCountry = "";
	private String _addressLine1 = "";
	private String _addressLine2 = "";
	private String _addressLine3 = "";
	private String _addressState = "";
	private String _addressType = "";
	private String _addressZipCode = "";
	private String _changeReason = "";
	private int _id = 0;
	private int _minimumDaysToPay = 0;
	private String _name = "";
	private String _nickName = "";
	private String _payeeId = "";
	private String _payeeListId = "";
	private String _paymentMethod = "";
	private String _phoneNumber = "";
	private int _providerId = 0;
	private String _scope = "";

	
	
	public void setAccountName(String value) {
		_accountName = value;
	}

	public String getAccountName() {
		return _accountName;
	}

	public void setAccountNumber(String value) {
		_accountNumber = value;
	}

	public String getAccountNumber() {
		return _accountNumber;
	}

	public void setActive(boolean value) {
		_active = value;
	}

	public boolean isActive() {
		return _active;
	}

	public void setAddressCity(String value) {
		_addressCity = value;
	}

	public String getAddressCity() {
		return _addressCity;
	}

	public void setAddressCountry(String value) {
		_addressCountry = value;
	}

	public String getAddressCountry() {
		return _addressCountry;
	}

	public void setAddressLine1(String value) {
		_addressLine1 = value;
	}

	public String getAddressLine1() {
		return _addressLine1;
	}

	public void setAddressLine2(String value) {
		_addressLine2 = value;
	}

	public String getAddressLine2() {
		return _addressLine2;
	}

	public void setAddressLine3(String value) {
		_addressLine3 = value;
	}

	public String getAddressLine3() {
		return _addressLine3;
	}

	public void setAddressState(String value) {
		_addressState = value;
	}

	public String getAddressState() {
		return _addressState;
	}

	public void setAddressType(String value) {
		_addressType = value;
	}

	public String getAddressType() {
		return _addressType;
	}

	public void setAddressZipCode(String value) {
		_addressZipCode = value;
	}

	public String getAddressZipCode() {
		return _addressZipCode;
	}

	public void setChangeReason(String value) {
		_changeReason = value;
	}

	public String getChangeReason() {
		return _changeReason;
	}

	public void setId(int value) {
		_id = value;
	}

	public int getId() {
		return _id;
	}

	public void setMinimumDaysToPay(int value) {
		_minimumDaysToPay = value;
	}

	public int getMinimumDaysToPay() {
		return _minimumDaysToPay;
	}

	public void setName(String value) {
		_name = value;
	}

	public String getName() {
		return _name;
	}

	public void setNickName(String value) {
		_nickName = value;
	}

	public String getNickName() {
		return _nickName;
	}

	public void setPayeeId(String value) {
		_payeeId = value;
	}

	public String getPayeeId() {
		return _payeeId;
	}

	public void setPayeeListId(String value) {
		_payeeListId = value;
	}

	public String getPayeeListId() {
		return _payeeListId;
	}

	public void setPaymentMethod(String value) {
		_paymentMethod = value;
	}

	public String getPaymentMethod() {
		return _paymentMethod;
	}

	public void setPhoneNumber(String value) {
		_phoneNumber = value;
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	public void setProviderId(int value) {
		_providerId = value;
	}

	public int getProviderId() {
		return _providerId;
	}

	public void setScope(String value) {
		_scope = value;
	}

	public String getScope() {
		return _scope;
	}

	/**
	 * Picks the nickname if it is non-empty, otherwise the name, then URL-decodes it: "+" becomes
	 * a space and %xx sequences become characters, so "City+Water%26Gas" shows as "City
	 * Water&Gas". A % not followed by two hex digits makes decode throw IllegalArgumentException.
	 */
	public String getDisplayName() {
		return (!_nickName.equalsIgnoreCase("")) ? URLDecoder.decode(_nickName) : URLDecoder.decode(_name);
	}

	/**
	 * Zero means no limit and defers to getDisplayName. Any other limit keeps the first maxLength
	 * characters of the decoded text, so "Electric Company" with 8 gives "Electric". maxLength
	 * must not be negative, because substring would then throw.
	 */
	public String getDisplayName(int maxLength) {
		String result;
		if (maxLength == 0) {
			result = getDisplayName();
		} else {
			result = (!_nickName.equalsIgnoreCase("")) ? URLDecoder.decode(_nickName) : URLDecoder.decode(_name);
			if (result.length() >= maxLength) {
				result = result.substring(0, maxLength);
			}
		}
		return result;
	}

	/**
	 * Builds up to three lines: the decoded display name, the decoded account number when it is
	 * non-empty, and "Electronic" or "Check" when the method matches either constant ignoring
	 * case. Any other method, including "N/A", adds no line.
	 */
	@Override
	public String toString() {
		String result = "";
		result = (!_nickName.equalsIgnoreCase("")) ? URLDecoder.decode(_nickName) : URLDecoder.decode(_name);
		if (!_accountNumber.equalsIgnoreCase("")) {
			result += "\n" + URLDecoder.decode(_accountNumber);
		}
		if (_paymentMethod.equalsIgnoreCase(PaymentMethods.Electronic)) {
			result += "\nElectronic";
		} else if (_paymentMethod.equalsIgnoreCase(PaymentMethods.Check)) {
			result += "\nCheck";
		}
		return result;
	}

	/**
	 * Makes the same nickname-or-name choice as getDisplayName but returns the stored text without
	 * URL-decoding.
	 */
	@Override
	public String getHeaderText() {
		return (!_nickName.equalsIgnoreCase("")) ? _nickName : _name;
	}

	/**
	 * Starts from the decoded account number, or from empty when there is none. An empty account
	 * with method "ELECTRONIC" therefore yields "\nElectronic" with a leading line break, while
	 * "1234" with "CHECK" yields "1234\nCheck".
	 */
	@Override
	public String getBodyText() {
		String result = "";
		if (!_accountNumber.equalsIgnoreCase("")) {
			result = URLDecoder.decode(_accountNumber);
		}
		if (_paymentMethod.equalsIgnoreCase(PaymentMethods.Electronic)) {
			result += "\nElectronic";
		} else if (_paymentMethod.equalsIgnoreCase(PaymentMethods.Check)) {
			result += "\nCheck";
		}
		return result;
	}

	/**
	 * Returns a new "Payee" Field whose sub-fields are appended in alphabetical order of element
	 * name. Stored strings go in as they are, without the decoding the display methods apply.
	 * Booleans and ints become text through String.valueOf, so an inactive payee sends "false" and
	 * a default id sends "0".
	 */
	public Field toField() {
		Field payee = new Field("Payee", "");
		payee.setPrefix("d");
		// Every container field here calls InitializeSubFields before anything is added to its
		// sub-field list.
		payee.InitializeSubFields();
		
		Field sub = new Field("AccountName", getAccountName());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("AccountNumber", getAccountNumber());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("Active", String.valueOf(isActive()));
		sub.setPrefix("d");
		payee.getSubFields().add(sub);

		// Address joins the payee before its children are added; they still reach it because the
		// same object is filled afterwards. Its children use prefix "e" rather than "d".
		Field address = new Field("Address", "");
		address.InitializeSubFields();
		address.setPrefix("d");
		payee.getSubFields().add(address);

		sub = new Field("City", getAddressCity());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("Country", getAddressCountry());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("Line1", getAddressLine1());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("Line2", getAddressLine2());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("Line3", getAddressLine3());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("State", getAddressState());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("Type", getAddressType());
		sub.setPrefix("e");
		address.getSubFields().add(sub);

		sub = new Field("ZipCode", getAddressZipCode());
		sub.setPrefix("e");
		address.getSubFields().add(sub);
		
		sub = new Field("ChangeReason", getChangeReason());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("Id", String.valueOf(getId()));
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("MinimumDaysToPay", String.valueOf(getMinimumDaysToPay()));
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("Name", getName());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("NickName", getNickName());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("PayeeId", getPayeeId());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("PayeeListId", getPayeeListId());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("PaymentMethod", getPaymentMethod());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		// Phone wraps the single phone number as a "Value" child with prefix "e", nested the same
		// way as Address.
		Field phone = new Field("Phone", "");
		phone.setPrefix("d");
		phone.InitializeSubFields();
		payee.getSubFields().add(phone);

		sub = new Field("Value", getPhoneNumber());
		sub.setPrefix("e");
		phone.getSubFields().add(sub);
		
		sub = new Field("ProviderId", String.valueOf(getProviderId()));
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		sub = new Field("Scope", getScope());
		sub.setPrefix("d");
		payee.getSubFields().add(sub);
		
		return payee;
	}
	
	/**
	 * The icon, body-image, item-id, group and alternative-text hooks keep no state: setters
	 * ignore their argument and getters return 0 or null.
	 */
	public void setIconImage(int image) {
	}

	public int getIconImage() {
		return 0;
	}

	/**
	 * toString and getBodyText compare against these codes ignoring case. They never test NotSet,
	 * so a payee with that method shows no method line.
	 */
	public static class PaymentMethods {
		public static final String Electronic = "ELECTRONIC";
		public static final String Check = "CHECK";
		public static final String NotSet = "N/A";
	}

	public void setBodyImage(int image) {
	}

	public int getBodyImage() {
		return 0;
	}

	public void setAdapterItemId(String id) {
	}

	public String getAdapterItemId() {
		return null;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public String getBodyTextAlternative1() {
		return null;
	}

	@Override
	public String getBodyTextAlternative2() {
		return null;
	}

}
