/*
 * Describes a member by display, first and last name, member id and accounts. In lists it shows
 * the display name as both the body and the first alternate body text. The name, id and account
 * fields start null until set.
 */
package org.bravovan.mobilecommon.data;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class MemberInfo implements IData, IAdapter {
	private String displayName, firstName, lastName, MemberID;
	private ArrayList<AccountInfo> accounts;
	/**
	 * setType changes only this field. getGroupName returns the literal "OTHERMEMBER" whatever the
	 * type, so grouping never reflects it.
	 */
	private String _type = "OTHERMEMBER";
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setType(String type) {
		this._type = type;
	}
	
	public String getType() {
		return this._type;
	}
	
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public ArrayList<AccountInfo> getAccounts() {
		return accounts;
	}
	public void setAccounts(ArrayList<AccountInfo> accounts) {
		this.accounts = accounts;
	}

	public IData copy() {
		return null;
	}

	/**
	 * Returns an empty string rather than null, unlike getBodyTextAlternative2.
	 */
	public String getHeaderText() {
		return "";
	}

	public String getBodyText() {
		return displayName;
	}

	public String getBodyTextAlternative1() {
		return displayName;
	}

	public String getBodyTextAlternative2() {
		return null;
	}

	public void setIconImage(int iconImage) {
	}

	public int getIconImage() {
		return 0;
	}

	public void setBodyImage(int bodyImage) {
		
	}
	public void setAdapterItemId(String adapterItemId) {
		
	}

	public String getAdapterItemId() {
		return null;
	}

	public String getGroupName() {
		return "OTHERMEMBER";
	}

	public int getBodyImage() {
		return 0;
	}
}
