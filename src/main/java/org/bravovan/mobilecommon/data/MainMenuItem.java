/*
 * A main-menu entry for list adapters: its display name is the body text, the header is null, and
 * its id doubles as the adapter item id. Serialize turns the whole object into JSON with Gson,
 * whose keys are the field names _displayName, _iconImage, _id and _bodyImage.
 */
package org.bravovan.mobilecommon.data;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class MainMenuItem implements IAdapter {
	private String	_displayName = "";
	private int _iconImage = 0;
	private String _id = "";
	private int _bodyImage = 0;
	
	public MainMenuItem() {
	}
	
	public MainMenuItem(String displayName) {
		_displayName = displayName;
	}
	
	/**
	 * The body image stays 0 with every constructor; only setBodyImage changes it.
	 */
	public MainMenuItem(String displayName, int iconImage, String id) {
		_displayName = displayName;
		_iconImage = iconImage;
		_id = id;
	}

	public String getHeaderText() {
		return null;
	}

	public String getBodyText() {
		return _displayName;
	}
	
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
	
	public void setIconImage(int iconImage) {
		_iconImage = iconImage;
	}
	
	public int getIconImage() {
		return _iconImage;
	}

	public String getBodyTextAlternative1() {
		return null;
	}

	public String getBodyTextAlternative2() {
		return null;
	}

	public void setAdapterItemId(String adapterItemId) {
		_id = adapterItemId;
	}

	public String getAdapterItemId() {
		return _id;
	}
	
	public String Serialize() {
		return new Gson().toJson(this);
	}

	public String getGroupName() {
		return null;
	}

	public int getBodyImage() {
		return _bodyImage;
	}

	public void setBodyImage(int bodyImage) {
		_bodyImage = bodyImage;
		
	}
}
