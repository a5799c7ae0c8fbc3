/*
 * Holds one place as plain strings (name, address, coordinates, icon type, notes, distance, phone)
 * and presents it to list adapters. The header joins the name with the distance rounded to two
 * decimals, and the body is the address with the phone number on a second line. Most other adapter
 * members return null or 0 or ignore their argument, and copy returns null.
 */
package org.bravovan.mobilecommon.data;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class LocationInfo implements IAdapter, IData, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts non-null, so the equalsIgnoreCase checks in toString and getHeaderText
	 * work until a setter stores null. The distance starts at "0.0", so a fresh item's header ends
	 * in "0.00 mile(s)".
	 */
	private String _name = "", _address = "", _lat = "", _long = "", _iconType = "", _notes = "", _distance = "0.0", _phoneNumber = "";
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getName() { return _name; }
	
	public void setAddress(String address) {
		_address = address;
	}
	
	public String getAddress() { return _address; }
	
	public void setLatitude(String latitude) {
		_lat = latitude;
	}
	
	public String getLatitude() { return _lat; }
	
	public void setLongitude(String longitude) {
		_long = longitude;
	}
	
	public String getLongitude() { return _long; }

	public void setIconType(String iconType) { _iconType = iconType; }
	
	public String getIconType() { return _iconType; }
	
	public void setNotes(String notes) { _notes = notes; }
	
	public String getNotes() { return _notes; }
	
	public void setDistance(String distance) { _distance = distance; }
	
	public String getDistance() { return _distance; }

	public void setPhoneNumber(String phoneNumber) { _phoneNumber = phoneNumber; }
	
	public String getPhoneNumber() { return _phoneNumber; }
	
	@Override
	public String toString() {
		String ret = _address;
		// An empty phone leaves just the address, with no trailing newline.
		if (!_phoneNumber.equalsIgnoreCase("")) ret += "\n" + _phoneNumber;
		return ret;
	}
	
	private String FormatDistance(double distance) {
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(distance);
	}

	@Override
	public IData copy() {
		return null;
	}

	@Override
	public String getHeaderText() {
		String ret = _name;
		// The distance text must parse as a double or Double.parseDouble throws. With the "##0.00"
		// pattern, a name "Store" and distance "3.14159" give "Store : 3.14 mile(s)".
		if (!_distance.equalsIgnoreCase("")) ret += " : " + FormatDistance(Double.parseDouble(_distance)) + " mile(s)";
		return ret;
	}

	@Override
	public String getBodyText() {
		return toString();
	}

	@Override
	public String getBodyTextAlternative1() {
		return null;
	}

	@Override
	public String getBodyTextAlternative2() {
		return null;
	}

	@Override
	public void setIconImage(int iconImage) {
		
	}

	@Override
	public int getIconImage() {
		return 0;
	}

	@Override
	public void setBodyImage(int bodyImage) {
		
	}
	@Override
	public void setAdapterItemId(String adapterItemId) {
		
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

}
