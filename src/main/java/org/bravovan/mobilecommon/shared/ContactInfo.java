/*
 * Holds one contact's phone numbers, e-mail addresses and postal addresses in three lists that
 * start empty and are never replaced. The getters return the live lists, and ContactAccessor fills
 * them in place.
 */
package org.bravovan.mobilecommon.shared;

import java.util.ArrayList;

/**
 * The phone numbers, e-mail addresses and postal addresses of one contact.
 */
public class ContactInfo {
	private final ArrayList<String> _phoneNumbers = new ArrayList<String>();
	private final ArrayList<String> _emailAddresses = new ArrayList<String>();
	private final ArrayList<String> _addresses = new ArrayList<String>();

	public ArrayList<String> getPhoneNumbers() { return _phoneNumbers; }
	public ArrayList<String> getEmailAddresses() { return _emailAddresses; }
	public ArrayList<String> getAddresses() { return _addresses; }
}
