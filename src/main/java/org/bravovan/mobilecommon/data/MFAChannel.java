/*
 * Represents one multi-factor delivery channel with a display name, id, type and value. As a list
 * item it shows the type as the header and the display name as the body. toField packs the four
 * values into a "Channel" Field with one sub-field each.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.webservice.Field;

public class MFAChannel implements IAdapter {
	private String _displayName = "", _id = "", _type = "", _value = "";
	
	public void setId(String id) { _id = id; }
	public String getId() { return _id; }
	
	public void setDisplayName(String displayName) { _displayName = displayName; }
	public String getDisplayName() { return _displayName; }
	
	public void setType(String type) { _type = type; }
	public String getType() { return _type; }
	
	public void setValue(String value) { _value = value; }
	public String getValue() { return _value; }

	public String getHeaderText() { return _type; }
	public String getBodyText() { return _displayName; }
	public String getBodyTextAlternative1() { return null; }
	public String getBodyTextAlternative2() { return null; }

	public void setIconImage(int iconImage) {
		
	}

	public int getIconImage() {
		return 0;
	}

	public int getBodyImage() {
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
		return null;
	}
	
	public Field toField() {
		Field data = new Field("Channel", "");
		// Sub-fields are set up before getSubFields() is used below to add to them.
		data.InitializeSubFields();
		
		Field displayName = new Field("DisplayName", _displayName);
		displayName.setPrefix("f");
		Field id = new Field("Id", _id );
		id.setPrefix("f");
		// Only Id is marked as allowed to be null; the other three keep the Field default.
		id.setCanBeNull(true);
		Field type = new Field("Type", _type );
		type.setPrefix("f");
		Field value = new Field("Value", _value );
		value.setPrefix("f");
		
		// Added in the order DisplayName, Id, Type, Value, each with prefix "f".
		data.getSubFields().add(displayName);
		data.getSubFields().add(id);
		data.getSubFields().add(type);
		data.getSubFields().add(value);
		return data;
	}
}
