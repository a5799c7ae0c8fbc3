/*
 * Holds a payment type that is always one of two values, SERVICE or PERSONAL, with SERVICE when
 * built without an argument. The adapter members return null or 0, and copy returns null.
 */
package org.bravovan.mobilecommon.data;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class PayPalPaymentType implements IAdapter, IData {
	// Constants
	public final static String SERVICE = "SERVICE";
	public final static String PERSONAL = "PERSONAL";
	
	private String _type = null;
	
	public PayPalPaymentType() {
		_type = SERVICE;
	}
	
	public PayPalPaymentType(String type) {
		// Only the exact, case-sensitive string "SERVICE" selects SERVICE; "service", null or
		// anything else becomes PERSONAL.
		if (SERVICE.equals(type)) {
			_type = SERVICE;
		} else {
			_type = PERSONAL;
		}
	}
	
	/**
	 * Uses the same normalization as the one-argument constructor.
	 */
	public void setType(String type) {
		if (SERVICE.equals(type)) {
			_type = SERVICE;
		} else {
			_type = PERSONAL;
		}
	}
	
	public String getType() { return _type; }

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

	public int getBodyImage() {
		return 0;
	}

	public void setBodyImage(int bodyImage) {
		
	}
}
